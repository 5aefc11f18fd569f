package com.calvifen.common.smart.object;

import com.calvifen.common.object.Smart;

/**
 * The Smart ad identifiers of a screen, as the Smart activities name them.
 */
public class SmartInfo extends Smart {
}
