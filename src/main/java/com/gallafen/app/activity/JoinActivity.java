/*
 * Signs up a new user with either an email and password or a Facebook login, and closes once a
 * UserLoggedChangeEvent reports a logged-in user. Both paths end in loader 300, a SignUpLoader
 * built from either the email and password or a Facebook access token. The Facebook path first
 * asks for request 305, which starts the Facebook login. The SDK result returns through
 * onActivityResult into callbackManager and on to the callback registered in onPostCreate.
 * onLoadFinished has no success branch, so closing the screen relies on the logged-in event;
 * errors show a dialog, and a retry event reruns loader 300.
 */
package com.gallafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.fragment.AlertDialogFragment;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.exception.UnauthorisedWebServiceException;
import com.gallafen.app.task.SignUpLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.text.ErrorResetTextWatcher;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class JoinActivity extends BaseLoaderActivity {

    private EditText emailView;
    private EditText passwordView;
    /**
     * Receives the Facebook login activity result. It is created in initContentView, given the
     * callback in onPostCreate and fed from onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // An already logged-in user never sees the form.
        if(App.getSession().isUserLogged()) {
            finish();
        } else {
            setContentView(R.layout.join);

            emailView = (EditText) findViewById(R.id.join_email);
            passwordView = (EditText) findViewById(R.id.join_password);
            passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        onSignUpClick(null);
                        return true;
                    }
                    return false;
                }
            });

            TextView joinInfoView = (TextView) findViewById(R.id.join_info);
            joinInfoView.setText(Html.fromHtml(getString(R.string.join_info)));
            joinInfoView.setMovementMethod(LinkMovementMethod.getInstance());

            callbackManager = CallbackManager.Factory.create();
            // Logging out of Facebook only on a fresh start drops any earlier Facebook session.
            // Recreation from saved state, such as after rotation, leaves a login that is already
            // underway untouched.
            if(savedInstanceState == null) {
                LoginManager.getInstance().logOut();
            }

            EventBus.register(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // On success the Facebook access token, rather than an email and password, becomes the
        // argument for loader 300.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                requestActionWithInternet(300,
                        SignUpLoader.createArguments(loginResult.getAccessToken().getToken()));
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException e) {
                // Cancellations and authorization failures are silent; any other Facebook error
                // shows its message in an error dialog.
                if(e instanceof FacebookOperationCanceledException || e instanceof FacebookAuthorizationException) {
                    // do nothing
                } else {
                    AlertDialogFragment.createErrorDialog("Facebook", e.getMessage()).show(getSupportFragmentManager(), "error");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result would never reach the callback
        // registered in onPostCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuItem(menu, R.id.menu_join_login, R.string.join_menu_signin);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_join_login) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    @Override
    protected void applyWindowAnimation(boolean initiator) {
        // When initiator is true the fade is always used. Otherwise the base animation applies
        // only if a user is now logged in, and the fade is used again if not.
        if(initiator) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            if(App.getSession().isUserLogged()) {
                super.applyWindowAnimation(initiator);
            } else {
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }
    }

    @Override
    protected void onInternetAvailable(int id, Bundle args) {
        switch (id) {
            case 300:
                showPreloader();
                getSupportLoaderManager().restartLoader(id, args, this);
                break;

            case 305:
                // The login asks for the public_profile and email read permissions; its outcome
                // comes back through onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int id, Bundle args) {}

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 300:
                return new SignUpLoader(this, args);

            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        hidePreloader();
        if(!isActivityValid()) {
            return;
        }

        if(loader.getId() == 300) {
            // The loader is destroyed once its result is read, so the LoaderManager does not
            // deliver the same sign-up result again, for example after a configuration change.
            getSupportLoaderManager().destroyLoader(loader.getId());

            if(result.isError()) {
                // An unauthorised error is shown as a plain message, with the server's text under
                // the join_failed title, instead of going through processLoaderError.
                if(result.getError() instanceof UnauthorisedWebServiceException) {
                    scheduleMessageDialogTask(
                            getString(R.string.join_failed),
                            result.getErrorMessage()
                    );
                }
                else {
                    processLoaderError((WebServiceTaskLoader) loader, result);
                }
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        if(event.match(this, 300)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        // A non-null user means sign-up or login succeeded, which is the only path that closes
        // this screen after a successful load.
        if(event.user != null)
            finish();
    }

    /**
     * Mirrors onOptionsItemSelected for a menu view with the same id: it opens LoginActivity and
     * closes this screen.
     */
    public void onMenuItemClick(View v) {
        final int id = v.getId();
        if (id == R.id.menu_join_login) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    /**
     * Only requests 305; the Facebook login itself starts in onInternetAvailable.
     */
    public void onFacebookSignUpClick(View ignore) {
        requestActionWithInternet(305, null);
    }

    public void onSignUpClick(View ignore) {
        // Checks run in order and stop at the first failure, so only one field shows an error at a
        // time.
        if(emailView.getText().length() == 0) {
            showValidationError(emailView, R.string.join_email_empty);
        } else {
            String email = emailView.getText().toString();
            // Unlike the reset screen, any text that is not a full email address is rejected.
            if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                showValidationError(emailView, R.string.join_email_incorrect);
            } else {
                if(passwordView.getText().length() == 0) {
                    showValidationError(passwordView, R.string.join_password_empty);
                } else if(passwordView.getText().length() < 6) {
                    showValidationError(passwordView, R.string.join_password_incorrect);
                } else {
                    String password = passwordView.getText().toString();

                    InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Both windows are told to hide the keyboard, since either field may have had
                    // focus.
                    im.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
                    im.hideSoftInputFromWindow(emailView.getWindowToken(), 0);

                    requestActionWithInternet(300, SignUpLoader.createArguments(email, password));
                }
            }
        }
    }

    private void showValidationError(TextView textView, int messageId) {
        textView.setError(getString(messageId));
        textView.requestFocus();

        ErrorResetTextWatcher.append(textView);
    }
}
