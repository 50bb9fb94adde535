package com.telsario.chatreader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
