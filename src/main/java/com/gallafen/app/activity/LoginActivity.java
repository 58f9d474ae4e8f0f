/*
 * Sign-in screen offering two routes, a username/password form and Facebook login, both ending in
 * the same SignInLoader request. A submit first passes through requestActionWithInternet; once
 * onInternetAvailable fires, INTERNET_LOGIN restarts the loader, while INTERNET_FACEBOOK_LOGIN
 * only launches the Facebook SDK. The SDK's callback is registered in onPostCreate and fed by
 * onActivityResult. On success it sends the token back through INTERNET_LOGIN. onLoadFinished
 * handles errors only; the activity closes when a UserLoggedChangeEvent arrives on the event bus
 * carrying a user, so the bus registration made in initContentView must stay paired with the
 * unregister in onDestroy.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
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
import com.gallafen.app.task.SignInLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.text.ErrorResetTextWatcher;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

public class LoginActivity extends BaseLoaderActivity {

    /**
     * Request ids, also used as loader ids; onCreateLoader only has a loader for INTERNET_LOGIN,
     * because the Facebook id just starts the SDK login.
     */
    private static final int INTERNET_LOGIN = 200;
    private static final int INTERNET_FACEBOOK_LOGIN = 205;

    /**
     * Created in initContentView, then used by onPostCreate to register the callback and by
     * onActivityResult to route the SDK's result.
     */
    private CallbackManager callbackManager;

    private EditText usernameView;
    private EditText passwordView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // An already signed-in user never sees the form: the activity finishes and skips the rest
        // of setup.
        if (App.getSession().isUserLogged()) {
            finish();
            return;
        }

        setContentView(R.layout.login);

        usernameView = (EditText) findViewById(R.id.login_username);
        passwordView = (EditText) findViewById(R.id.login_password);
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The event is null for plain IME actions, so the Enter key check guards against
                // it; any of these submits the form just like the button.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSignInClick(null);
                    return true;
                }
                return false;
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // The previous Facebook session is cleared only on first creation, so a restart during an
        // SDK login does not log it out.
        if (savedInstanceState == null) {
            LoginManager.getInstance().logOut();
        }

        EventBus.register(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after initContentView, which has already created callbackManager.
        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // Cancellations and authorization failures are ignored without a dialog;
                        // any other SDK error is shown with its message.
                        if (!(error instanceof FacebookOperationCanceledException) && !(error instanceof FacebookAuthorizationException)) {
                            AlertDialogFragment.createErrorDialog("Facebook", error.getMessage()).show(
                                    getSupportFragmentManager(),
                                    "error"
                            );
                        }
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Facebook access token is exchanged through the same INTERNET_LOGIN
                        // loader as a password sign-in.
                        requestActionWithInternet(INTERNET_LOGIN, SignInLoader.createArguments(loginResult.getAccessToken().getToken()));
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Required for the Facebook SDK to deliver its result to the callback registered in
        // onPostCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createMenuItem(menu, R.id.menu_login_join, R.string.login_menu_signup);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_login_join) {
            startActivity(new Intent(this, JoinActivity.class));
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
    protected void onInternetAvailable(int internetRequestId, Bundle arguments) {
        switch (internetRequestId) {
            case INTERNET_LOGIN:
                showPreloader();
                // restartLoader replaces any earlier loader with this id, so a repeated attempt
                // runs with the new arguments instead of returning an old result.
                getSupportLoaderManager().restartLoader(internetRequestId, arguments, this);
                break;
            case INTERNET_FACEBOOK_LOGIN:
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int internetRequestId, Bundle arguments) {
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case INTERNET_LOGIN:
                return new SignInLoader(this, args);
            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        hidePreloader();

        // The preloader is hidden first, even when the activity is no longer valid and the result
        // is dropped.
        if (!isActivityValid()) {
            return;
        }

        // The finished loader is destroyed so its result is not delivered again, for example after
        // a configuration change.
        getSupportLoaderManager().destroyLoader(loader.getId());

        // Success needs no handling here; closing the screen is left to onUserLoggedChange.
        if (result.isError()) {
            // Rejected credentials get a dedicated "login failed" dialog with the server's
            // message; every other error goes to the base class's processLoaderError.
            if (result.getError() instanceof UnauthorisedWebServiceException) {
                scheduleMessageDialogTask(getString(R.string.login_failed), result.getErrorMessage());
            } else {
                processLoaderError((WebServiceTaskLoader)loader, result);
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Only retries matched to this activity and INTERNET_LOGIN are handled, rerunning the
        // loader with the id and arguments carried by the event.
        if (event.match(this, INTERNET_LOGIN)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        if (event.user != null) {
            finish();
        }
    }

    public void onMenuItemClick(View v) {
        if (v.getId() == R.id.menu_login_join) {
            startActivity(new Intent(this, JoinActivity.class));
        }
    }

    public void onForgotPasswordClick(View v) {
        startActivity(new Intent(this, ForgotPasswordActivity.class));
    }

    public void onSignInClick(View v) {
        // Checks run in order and only the first failure is shown. For example, "ab" fails the
        // 3-character minimum. "a@b" contains '@' and so must match the email pattern, which it
        // fails. "alice" has no '@' and is accepted as a username. The password then needs at
        // least 6 characters.
        if (usernameView.getText().length() == 0) {
            showValidationError(usernameView, R.string.login_username_empty);
        } else if (usernameView.getText().length() < 3) {
            showValidationError(usernameView, R.string.login_username_incorrect);
        } else {
            String userKey = usernameView.getText().toString();
            if (userKey.contains("@") && !Patterns.EMAIL_ADDRESS.matcher(userKey).matches()) {
                showValidationError(usernameView, R.string.login_email_incorrect);
            } else {
                if (passwordView.getText().length() == 0) {
                    showValidationError(passwordView, R.string.login_password_empty);
                } else if (passwordView.getText().length() < 6) {
                    showValidationError(passwordView, R.string.login_password_incorrect);
                } else {
                    String password = passwordView.getText().toString();

                    // Both fields' keyboards are dismissed before the request so the preloader and
                    // any dialogs are not covered.
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);

                    requestActionWithInternet(INTERNET_LOGIN, SignInLoader.createArguments(userKey, password));
                }
            }
        }
    }

    public void onFacebookSignInClick(View v) {
        // No arguments are needed because the SDK collects credentials itself.
        requestActionWithInternet(INTERNET_FACEBOOK_LOGIN, null);
    }

    /**
     * Marks the field with the message and focuses it so the user lands on the problem.
     */
    private void showValidationError(TextView view, int messageResId) {
        view.setError(getString(messageResId));
        view.requestFocus();

        ErrorResetTextWatcher.append(view);
    }
}
