package co.selrania.android.orm.type;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as the API writes them, in ISO 8601 text.
 */
public class ISO8601Date {

    public static class ISO8601 {

        /**
         * Parses "2019-06-28T18:30:00+02:00", with or without fraction of a second, with "Z" for
         * UTC, or without a zone (then local time), or a date alone.
         */
        @NonNull
        public static Calendar toCalendar(@NonNull String iso) throws ParseException {
            String text = iso.trim().replaceFirst("\\.\\d+", "");
            if (text.endsWith("Z")) {
                text = text.substring(0, text.length() - 1) + "+00:00";
            }
            String pattern;
            if (text.length() == 10) {
                pattern = "yyyy-MM-dd";
            } else if (text.length() == 19) {
                pattern = "yyyy-MM-dd'T'HH:mm:ss";
            } else {
                pattern = "yyyy-MM-dd'T'HH:mm:ssXXX";
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(text));
            return calendar;
        }
    }
}
