/*
 * Defines an object that stores and returns one registration ID string.
 */
package com.calvifen.common.notification;

public interface NotificationApplication {
    String getRegistrationId();
    void setRegistrationId(String registrationId);
}
