package com.talrorex.cocmap;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
