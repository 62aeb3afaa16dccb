package com.sylemex.gallery.glamour.choieunjung;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
