package com.synevia.youxiu;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
