// Stand-in for the social sign-in SDK's result router (not served here): the stand-in sign-in
// delivers its result without an activity result, so nothing is routed.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
