// Stand-in for the Facebook SDK's HttpMethod (the SDK is not to be had here).
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
