// Stand-in for the social sign-in SDK's authorization error (not served here).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
}
