package com.example.dxmarketaide.custom;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Number rules of every import. A mobile number is 11 digits starting 13..19. Texts are searched
 * run by run of digits, so numbers that run together ("1380000000113900000002") are each found,
 * while landlines and short numbers (e.g. 010-88886666, 10086) are left out.
 */
public class ValidatorUtils {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern MOBILE_START = Pattern.compile("^1[3-9]$");
    private static final Pattern EMOJI = Pattern.compile(
            "[\\x{10000}-\\x{10FFFF}\\x{D800}-\\x{DFFF}\\x{2600}-\\x{27BF}\\x{FE00}-\\x{FE0F}\\x{200D}\\x{20E3}]");
    private static final String NAME_TRIM = "^[\\s,，;；:：、|\\-]+|[\\s,，;；:：、|\\-]+$";

    /**
     * An 11-digit mainland mobile number, e.g. 13800000001.
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * The two first digits of a mobile number, "13" to "19".
     */
    public static boolean isMobileStart(String start) {
        return start != null && MOBILE_START.matcher(start).matches();
    }

    /**
     * Keeps only the digits: "138-0000 0001" -> "13800000001".
     */
    public static String getRetainFigure(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Every mobile number in the text, in order, without repeats, joined by commas.
     */
    public static String getUploadingPhone(String text) {
        Set<String> phones = new LinkedHashSet<>();
        for (int start : findMobiles(text)) {
            phones.add(text.substring(start, start + 11));
        }
        return String.join(",", phones);
    }

    /**
     * Each line is a phone with its name ("13800000001张三"). Fills map phone -> name (the rest of
     * the line, "" when none; the first line of a repeated phone wins) and returns the phones as
     * getUploadingPhone does.
     */
    public static String getUploadingNamePhone(String lines, Map<String, Object> map) {
        Set<String> phones = new LinkedHashSet<>();
        for (String line : lines.split("\r\n|\r|\n")) {
            List<Integer> starts = findMobiles(line);
            StringBuilder name = new StringBuilder();
            int from = 0;
            for (int start : starts) {
                name.append(line, from, start);
                from = start + 11;
            }
            name.append(line.substring(from));
            String nameText = name.toString().replaceAll(NAME_TRIM, "");
            for (int start : starts) {
                String phone = line.substring(start, start + 11);
                if (phones.add(phone)) {
                    map.put(phone, nameText);
                }
            }
        }
        return String.join(",", phones);
    }

    /**
     * Removes emoji (and any surrogate pair) from a name before it is stored or sent.
     */
    public static String removeEmoji(String source) {
        if (source == null) {
            return null;
        }
        return EMOJI.matcher(source).replaceAll("");
    }

    public static String getTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Start positions of the mobile numbers in the text. Inside each run of digits, from left to
     * right, every "1[3-9]" with 11 digits available is taken whole and the search goes on after it.
     */
    private static List<Integer> findMobiles(String text) {
        List<Integer> starts = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            if (!isDigit(text.charAt(i))) {
                i++;
                continue;
            }
            int end = i;
            while (end < text.length() && isDigit(text.charAt(end))) {
                end++;
            }
            int j = i;
            while (j + 11 <= end) {
                if (isMobileStart(text.substring(j, j + 2))) {
                    starts.add(j);
                    j += 11;
                } else {
                    j++;
                }
            }
            i = end;
        }
        return starts;
    }

    private static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }
}
