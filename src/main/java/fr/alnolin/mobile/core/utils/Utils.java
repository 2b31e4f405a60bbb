package fr.alnolin.mobile.core.utils;

public class Utils {

    /**
     * True for null and for "".
     */
    public static boolean isStringEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
