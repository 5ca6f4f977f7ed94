package com.drarimex.wlp.ideal.idealconnector;

/**
 * Removes the white space from a message before it is signed or verified.
 */
public class StripWhiteSpaces {

    /**
     * Removes all blanks, tabs, carriage returns and line feeds.
     */
    public static String strip(String message) {
        return message.replaceAll("[ \t\r\n]", "");
    }
}
