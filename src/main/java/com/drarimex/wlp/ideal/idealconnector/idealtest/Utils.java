package com.drarimex.wlp.ideal.idealconnector.idealtest;

public class Utils {

    /**
     * returns a unique/random string. e.g. as an Transaction/Purchase Id
     * @param length
     * @return random String
     */
    public static String getRandomString(int length) {
        // Padding keeps short values long enough: if Math.random() gives 0.5 and length is 6, the
        // result is 0.5000.
        String rand = ""+Math.random();
        rand += "000000000000000000";
        rand = rand.substring(0, length);

        return rand;
    }

}
