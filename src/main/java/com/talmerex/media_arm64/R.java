package com.talmerex.media_arm64;

public final class R {
    private R() {
    }
}
