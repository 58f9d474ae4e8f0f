/*
 * Loads the config, signs in and opens the rewards screen, which must first show its not-enrolled
 * panel and hide the enrolled one. Tapping enroll must swap the two panels. The checks then read
 * the point total, the text giving points to the next reward, the hidden pending-points row and
 * the available reward value.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.task.ConfigLoader;

import org.junit.Test;

/**
 * J16: enrolling in rewards shows the points, the points to the next tier and the reward value.
 */
public class IdeelistActivityTest extends AccountTestCase {

    @Test
    public void enrolThenPointsNextTierAndRewardValue() throws Exception {
        load(new ConfigLoader(App.getInstance(), null));
        signIn();
        IdeelistActivity rewards = launch(IdeelistActivity.class, null);
        assertEquals(View.VISIBLE, rewards.findViewById(R.id.ideelist_ne).getVisibility());
        assertEquals(View.GONE, rewards.findViewById(R.id.ideelist_e).getVisibility());

        rewards.findViewById(R.id.ideelist_ne_enroll).performClick();
        // Both views are polled together, so the assertions below never read the enrolled panel
        // before its available-rewards row is shown.
        waitFor(() -> rewards.findViewById(R.id.ideelist_e).getVisibility() == View.VISIBLE
                && rewards.findViewById(R.id.ideelist_e_rewards_available_holder).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, rewards.findViewById(R.id.ideelist_ne).getVisibility());
        assertEquals("250", ((TextView) rewards.findViewById(R.id.ideelist_e_points)).getText().toString());
        assertEquals("250 points to your next reward of $5.00", ((TextView) rewards.findViewById(R.id.ideelist_e_earn_info)).getText().toString());
        assertEquals(View.GONE, rewards.findViewById(R.id.ideelist_e_pending_points_holder).getVisibility());
        // The available value, "$5.00", matches the reward named in the earn text above.
        assertEquals("$5.00", ((TextView) rewards.findViewById(R.id.ideelist_e_rewards_available)).getText().toString());
    }
}
