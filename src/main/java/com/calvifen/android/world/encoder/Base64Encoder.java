package com.calvifen.android.world.encoder;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of a text's UTF-8 bytes, without line breaks.
 */
public class Base64Encoder {

    /**
     * UTF-8 rather than the device charset, so every device gives the same output.
     */
    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
