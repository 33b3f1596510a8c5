/*
 * Masks phone numbers for display; strings without eleven consecutive digits come back unchanged.
 */
package com.example.dxmarketaide.custom;

public class DataUtils {
    /**
     * Masks the middle four digits: 13812345678 -> 138****5678.
     */
    public static String hideMobilePhone4(String phone) {
        return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }
}
