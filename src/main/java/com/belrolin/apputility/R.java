package com.belrolin.apputility;

public final class R {
    private R() {
    }
}
