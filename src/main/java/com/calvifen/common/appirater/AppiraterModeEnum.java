package com.calvifen.common.appirater;

/**
 * The order matters because modes are saved by ordinal.
 */
public enum AppiraterModeEnum {

	///< Normal mode: Appirater will be shown only once the action has been performed enough times
	NORMAL,
	///< Always mode: Appirater will be shown each time it is checked
	ALWAYS,
	///< Never mode: Appirater will be never shown
	NEVER
}
