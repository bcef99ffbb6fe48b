package com.pelvidex.notify;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
