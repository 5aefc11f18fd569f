/*
 * Stand-in for the Facebook SDK 3.x logging behaviours.
 */
package com.facebook;

public enum LoggingBehavior {
    REQUESTS, INCLUDE_ACCESS_TOKENS, CACHE, DEVELOPER_ERRORS
}
