package com.talmerex.model;

public final class R {
    private R() {
    }
}
