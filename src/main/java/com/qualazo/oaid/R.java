package com.qualazo.oaid;

public final class R {

    private R() {
    }
}
