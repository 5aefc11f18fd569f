/*
 * Stand-in for the Facebook SDK 3.x HTTP methods.
 */
package com.facebook;

public enum HttpMethod {
    GET, POST
}
