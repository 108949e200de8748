package com.calvetix.bakalaurinis;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {
    /**
     * Returns the seconds from "from" to "to", both in "yyyy-MM-dd HH:mm". The result is negative
     * when "to" is earlier. If either string fails to parse, IllegalArgumentException is thrown with
     * the ParseException as its cause.
     */
    public long DateDiff(String from, String to) {
        SimpleDateFormat sdf_full_date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        Date fromDate = null;
        Date toDate = null;
        try {
            fromDate = sdf_full_date.parse(from);
            toDate = sdf_full_date.parse(to);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
        // Each time is cut to whole seconds before subtracting, e.g. 10:00 to 10:05 gives 300.
        long timeLeft = toDate.getTime() / 1000 - fromDate.getTime() / 1000;

        return timeLeft;
    }
}
