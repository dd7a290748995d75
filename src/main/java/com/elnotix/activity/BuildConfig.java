package com.elnotix.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
