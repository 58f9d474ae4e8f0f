// Stand-in for the social sign-in SDK's cancellation error (not served here).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
