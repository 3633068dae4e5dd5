package com.meldetor.jumpsite.lenovo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
