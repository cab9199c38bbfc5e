package com.selvovel.iphone.slide.unlock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
