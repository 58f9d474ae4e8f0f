package com.gallafen.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
