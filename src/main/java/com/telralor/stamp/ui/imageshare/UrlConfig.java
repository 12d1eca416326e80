/*
 * Holds a public static base URL that callers can reassign.
 */
package com.telralor.stamp.ui.imageshare;

public class UrlConfig {

        public static String BASE_URL = "http://www.media.example/";

}
