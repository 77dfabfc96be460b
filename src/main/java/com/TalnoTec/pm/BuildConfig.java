package com.TalnoTec.pm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
