// Stand-in for the crash-reporting SDK kit (not served): reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
