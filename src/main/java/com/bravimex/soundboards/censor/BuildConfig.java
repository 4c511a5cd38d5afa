package com.bravimex.soundboards.censor;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
