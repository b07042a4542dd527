// Stand-in for Google Play services' Status (Play services are not to be had here).
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    // public: the stand-in's sign-in (another package) makes it
    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
