/*
 * Stand-in for the ASYCUDA Swing library (so.swing.i18n.format): a date
 * format of the user's language.
 */
package so.swing.i18n.format;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Delegates formatting and parsing to one SimpleDateFormat built from the given pattern.
 */
public class DateFormatProxy extends Format {

    private final DateFormat format;

    public DateFormatProxy(String pattern) {
        format = new SimpleDateFormat(pattern);
    }

    public DateFormat getDateFormat() { return format; }

    @Override
    public StringBuffer format(Object o, StringBuffer sb, FieldPosition pos) {
        return format.format(o, sb, pos);
    }

    @Override
    public Object parseObject(String s, ParsePosition pos) {
        return format.parseObject(s, pos);
    }
}
