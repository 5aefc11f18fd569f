/*
 * Two constants, ACTIVITY and SERVICE, with no attached data.
 */
package com.calvifen.common.enums;

public enum IntentNotificationEnum {
	ACTIVITY,
	SERVICE
}
