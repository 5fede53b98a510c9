package com.belrolin.analytics;

public final class R {
    private R() {
    }
}
