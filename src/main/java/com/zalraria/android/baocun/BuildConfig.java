package com.zalraria.android.baocun;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
