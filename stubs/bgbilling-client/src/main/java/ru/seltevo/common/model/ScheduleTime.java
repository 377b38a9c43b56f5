/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import java.io.Serializable;
import java.util.StringJoiner;

/**
 * When something repeats: each field is a bit mask of the values it fires on (see Utils.packValues); days of the
 * week 1-7 are bits 0-6.
 */
public class ScheduleTime implements Serializable {

    private static final long serialVersionUID = 1L;

    private int month;
    private int dayOfWeek;
    private int day;
    private int hour;
    private int min;

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    /** The days of the week as a list with ranges, e.g. "1,3-5"; empty when none is set. */
    public String getDayOfWeekAsString() {
        StringJoiner result = new StringJoiner(",");
        for (int day = 1; day <= 7; day++) {
            if ((dayOfWeek & 1 << day - 1) != 0) {
                int last = day;
                while (last < 7 && (dayOfWeek & 1 << last) != 0) {
                    last++;
                }
                result.add(last > day ? day + "-" + last : String.valueOf(day));
                day = last;
            }
        }
        return result.toString();
    }
}
