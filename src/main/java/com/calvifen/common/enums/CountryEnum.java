/*
 * Seven country or language code constants with no attached data.
 */
package com.calvifen.common.enums;

public enum CountryEnum {
	BDF,
	DE,
    EN,
	ES,
	FR,
	IT,
    PL
}
