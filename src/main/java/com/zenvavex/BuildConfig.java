package com.zenvavex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
