package com.mail.voicemail;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
