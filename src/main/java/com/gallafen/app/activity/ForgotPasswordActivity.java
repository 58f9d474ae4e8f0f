/*
 * Lets the user request a password reset by username or email address. The reset click validates
 * the input and then passes request id 250 to requestActionWithInternet. onInternetAvailable
 * handles that id by showing the preloader and restarting a ForgotPasswordLoader, whose result
 * arrives in onLoadFinished. Success opens message dialog 270, and closing that dialog finishes
 * the activity. Failures go to processLoaderError, and a retry event for 250 reruns the loader
 * with the event's arguments. The activity is on the EventBus from initContentView until onDestroy
 * so that these dialog events reach it.
 */
package com.gallafen.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.R;
import com.gallafen.app.task.ForgotPasswordLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.text.ErrorResetTextWatcher;
import com.squareup.otto.Subscribe;

public class ForgotPasswordActivity extends BaseLoaderActivity {

    private EditText usernameView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.forgot_password);

        usernameView = (EditText) findViewById(R.id.forgot_password_username);
        // Pressing done or enter on the keyboard clicks the reset button, so a keyboard submit
        // takes the same validation path as a tap. Any other action returns false and keeps its
        // default handling.
        usernameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    findViewById(R.id.forgot_password_reset).performClick();
                    return true;
                }
                return false;
            }
        });

        EventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);

        super.onConfigureActionBar(actionBar);
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        switch (id) {
            case 250:
                showPreloader();
                // restartLoader drops any earlier loader with id 250, so each request runs again
                // with the new username instead of redelivering an old result.
                getSupportLoaderManager().restartLoader(id, args, this);
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {}

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 250:
                return new ForgotPasswordLoader(this, args);

            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // The preloader is hidden before the validity check, so it never stays up even when the
        // result is then ignored.
        hidePreloader();
        if(!isActivityValid()) {
            return;
        }

        if(loader.getId() == 250) {
            if(result.isSuccess()) {
                scheduleMessageDialogTask(270, null, null, getString(R.string.forgot_password_success));
            } else {
                processLoaderError((WebServiceTaskLoader)loader, result);
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Only retries for this activity's reset request are rerun, and they reuse the arguments
        // carried by the event.
        if(event.match(this, 250)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        // Only the success dialog 270 ends the activity; any other dialog leaves the user on the
        // form.
        if(event.match(this, 270)) {
            finish();
        }
    }

    public void onResetPasswordClick(View ignore) {
        if(usernameView.getText().length() == 0) {
            showValidationError(usernameView, R.string.forgot_password_username_empty);
        }  else {
            String username = usernameView.getText().toString();
            // Text without "@" is sent as a plain username, and only text containing "@" must be a
            // full email address. For example, "jane" passes while "jane@" is rejected.
            if(username.contains("@") && !Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                showValidationError(usernameView, R.string.forgot_password_username_incorrect);
            } else {
                InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);

                requestActionWithInternet(250, ForgotPasswordLoader.createArguments(username));
            }
        }
    }

    private void showValidationError(TextView textView, int messageId) {
        textView.setError(getString(messageId));
        textView.requestFocus();

        ErrorResetTextWatcher.append(textView);
    }
}
