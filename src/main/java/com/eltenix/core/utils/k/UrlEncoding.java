/*
 * Wraps URLEncoder so callers get an unchecked exception instead of the checked
 * UnsupportedEncodingException.
 */
package com.eltenix.core.utils.k;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncoding {
    /**
     * URL-encodes the text in the named charset (a space becomes "+"). An unknown charset throws
     * IllegalArgumentException.
     */
    public static String encode(String text, String charset) {
        try {
            // Request never passes null here, because addParameter turns a null value into an
            // empty one and a TreeMap with natural ordering does not take null keys.
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
