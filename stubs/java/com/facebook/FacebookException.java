// Stand-in for the social sign-in SDK's error (not served here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
