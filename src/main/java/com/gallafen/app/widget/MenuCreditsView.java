/*
 * Displays the session user's store credit, formatted by EntityUtils.getDisplayPrice, in its own
 * inflated layout. It re-reads the session each time its window becomes visible, so the figure is
 * refreshed without an explicit call, and updateCredits can also be called directly.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.User;
import com.gallafen.app.util.EntityUtils;

public class MenuCreditsView extends FrameLayout {
    private TextView creditsView;

    public MenuCreditsView(Context context) {
        super(context);
        init(context);
    }

    public MenuCreditsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuCreditsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_credits, this);

        creditsView = (TextView)view.findViewById(R.id.menu_credits);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Hiding the window does nothing, so the last value shown stays until the next refresh.
        if (visibility == View.VISIBLE) {
            updateCredits();
        }
    }

    public void updateCredits () {
        User user = App.getSession().getUser();
        // With no user in the session, the text is left as it was rather than cleared.
        if (user != null)
            creditsView.setText(EntityUtils.getDisplayPrice(user.storeCredit));
    }
}
