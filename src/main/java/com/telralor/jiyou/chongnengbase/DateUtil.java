package com.telralor.jiyou.chongnengbase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Parses date with pattern (an empty date means today), moves it by dayOffset days and formats
     * it back with the same pattern.
     */
    public static String formatDate(String date, String pattern, int dayOffset) {
        SimpleDateFormat fmt = new SimpleDateFormat(pattern, Locale.CHINA);
        Calendar cal = Calendar.getInstance();
        // A null or empty date starts from the current time.
        if (date != null && date.length() != 0) {
            try {
                cal.setTime(fmt.parse(date));
            } catch (Exception e) {
                // A date that does not parse is returned unchanged, without the offset applied.
                return date;
            }
        }
        // A negative offset moves back; month and year roll over as needed.
        cal.add(Calendar.DAY_OF_MONTH, dayOffset);
        return fmt.format(cal.getTime());
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
