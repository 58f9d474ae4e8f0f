/*
 * Keeps every ActivityController made through start and, after each test, pauses, stops and
 * destroys them in the order they were built, so no screen outlives its test. launch is start
 * followed by get. The message dialog helpers wait on the main looper for the fragment tagged
 * message and read views from its dialog.
 */
package com.gallafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account screens' tests: started screens are destroyed afterwards so they leave the
 * shared event bus.
 */
abstract class AccountTestCase extends AppTestCase {
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            // Pause, then stop, then destroy follows the lifecycle order; it assumes setup brought
            // each controller to resumed.
            controller.pause().stop().destroy();
        }
    }

    protected <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        return start(type, intent).get();
    }

    /** Waits for the screen's message dialog and returns its view with the given id. */
    protected static TextView messageDialogView(FragmentActivity activity, int id) {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("message") != null);
        // The fragment is looked up again after waiting, since the condition's lookup is not kept.
        return (TextView) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("message")).getDialog().findViewById(id);
    }

    protected static String messageDialogText(FragmentActivity activity) {
        return messageDialogView(activity, R.id.dialog_message_message).getText().toString();
    }
}
