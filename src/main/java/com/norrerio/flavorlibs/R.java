package com.norrerio.flavorlibs;

public final class R {
    private R() {}

}
