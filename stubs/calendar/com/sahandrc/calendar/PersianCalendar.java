/*
 * Stand-in for the PersianCalendar class of the com.sahandrc.calendar library, which no package
 * registry serves. It holds only the members the app calls: setPersianDate and
 * getPersianShortDate, beside what it inherits from GregorianCalendar. Persian (Jalali) years are
 * leap by the arithmetic 33-year rule, which matches the official calendar from 1343 to 1473.
 */
package com.sahandrc.calendar;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** 1 Farvardin 1400 fell on 21 March 2021. */
    private static final int ANCHOR_YEAR = 1400;
    private static final long ANCHOR_EPOCH_DAY = epochDay(2021, MARCH, 21);

    public PersianCalendar() {
        super();
    }

    /** Sets the date to the given Persian year, month (1-12) and day, keeping the time of day. */
    public void setPersianDate(int persianYear, int persianMonth, int persianDay) {
        long day = ANCHOR_EPOCH_DAY;
        for (int year = ANCHOR_YEAR; year < persianYear; year++) {
            day += yearLength(year);
        }
        for (int year = ANCHOR_YEAR; year > persianYear; year--) {
            day -= yearLength(year - 1);
        }
        day += daysBeforeMonth(persianMonth) + persianDay - 1;

        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(day * DAY_MILLIS);
        set(utc.get(YEAR), utc.get(MONTH), utc.get(DAY_OF_MONTH));
    }

    /** The Persian date as "yyyy/MM/dd". */
    public String getPersianShortDate() {
        long day = epochDay(get(YEAR), get(MONTH), get(DAY_OF_MONTH)) - ANCHOR_EPOCH_DAY;
        int year = ANCHOR_YEAR;
        while (day < 0) {
            year--;
            day += yearLength(year);
        }
        while (day >= yearLength(year)) {
            day -= yearLength(year);
            year++;
        }
        int month = 1;
        while (month < 12 && day >= daysBeforeMonth(month + 1)) {
            month++;
        }
        int dayOfMonth = (int) (day - daysBeforeMonth(month)) + 1;
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, dayOfMonth);
    }

    private static boolean isLeap(int persianYear) {
        return Math.floorMod(25 * persianYear + 11, 33) < 8;
    }

    private static int yearLength(int persianYear) {
        return isLeap(persianYear) ? 366 : 365;
    }

    /** The first six months have 31 days, the next five 30, Esfand 29 or 30. */
    private static int daysBeforeMonth(int persianMonth) {
        return persianMonth <= 7 ? (persianMonth - 1) * 31 : 186 + (persianMonth - 7) * 30;
    }

    private static long epochDay(int year, int month, int dayOfMonth) {
        GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, dayOfMonth);
        return Math.floorDiv(utc.getTimeInMillis(), DAY_MILLIS);
    }
}
