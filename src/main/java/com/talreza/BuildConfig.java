package com.talreza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
