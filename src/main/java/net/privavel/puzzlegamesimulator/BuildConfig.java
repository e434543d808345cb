package net.privavel.puzzlegamesimulator;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
