/*
 * Stand-in for the ASYCUDA utilities (so.util.calendar): a date value (a day).
 */
package so.util.calendar;

public class DateValue extends java.util.Date {
    public DateValue(long time) { super(time); }
}
