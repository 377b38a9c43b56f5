/*
 * Gives views session-scoped date helpers: thin wrappers over the shared static time checks,
 * number grids of days and hours, locale-aware formatting, a month-range test and locale-ordered
 * weekdays. Methods that read the locale take it from the current FacesContext view root, so they
 * need an active JSF request; weekday titles come from the locale bean.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.context.FacesContext;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.TemporalField;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.mybgbilling.kernel.navigation.LocaleBean;

@Named @SessionScoped
public class TimeUtils implements Serializable  {
    
    @Inject
    private LocaleBean localeBean;
    
    // обертка для статических методов
    public boolean dateInRange(Date checking, Date dateFrom, Date dateTo) {
        return ru.seltevo.common.TimeUtils.dateInRange(checking, dateFrom, dateTo);
    }
        
    // обертка для статических методов
    public boolean dateBefore(Date date1, Date date2) {
        return ru.seltevo.common.TimeUtils.dateBefore(date1, date2);
    }
    
    // обертка для статических методов
    public boolean dateEquals(Date date1, Date date2) {
        return ru.seltevo.common.TimeUtils.dateEqual(date1, date2);
    }
    
    // возвращает таблицу дней для заданной даты
    public List<List<Integer>> daysTable(LocalDate date) {
        // The LocalDate is taken at midnight in the system zone; a null LocalDate throws here,
        // while the Date overload falls back to the current month.
        return daysTable(Date.from(date.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
    }
    
    // возвращает таблицу дней для заданной даты
    public List<List<Integer>> daysTable(Date date) {
        
        // A null date leaves the calendar at the current moment, so the current month is
        // tabulated.
        Calendar calendar = Calendar.getInstance();
        if(date!=null)
            calendar.setTime(date);
        
        List<List<Integer>> result = new ArrayList<List<Integer>>(5);
        List<Integer> row = new ArrayList<Integer>(10);
        // Rows hold ten days each, cut after each day divisible by ten: a 31-day month gives 1-10,
        // 11-20, 21-30 and 31; a 28-day month gives 1-10, 11-20, 21-28.
        for(int i = calendar.getActualMinimum(Calendar.DAY_OF_MONTH); i<=calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            row.add(i);
            if(i%10==0) {
                if(row.size()!=0)
                    result.add(row);
                row = new ArrayList<Integer>(10);
            }
        }
        if(row.size()!=0)
            result.add(row);
        return result;
    }
    
    /**
     * Built once per class and shared by all sessions; the grid and all its rows are unmodifiable.
     */
    private static final List<List<Integer>> hoursTable = hoursTable0();

    public List<List<Integer>> hoursTable() {
        return hoursTable;
    }

    private static List<List<Integer>> hoursTable0() {
        List<List<Integer>> result = new ArrayList<List<Integer>>(5);
        List<Integer> row = new ArrayList<Integer>(10);
        // Hours 0 to 23 in three rows of eight: 0-7, 8-15 and 16-23.
        for(int i = 1; i <=24; i++) {
            row.add(i-1);
            if(i%8==0) {
                if(row.size()!=0)
                    result.add(Collections.unmodifiableList(row));
                row = new ArrayList<Integer>(10);
            }
        }
        if(row.size()!=0)
            result.add(row);
        return Collections.unmodifiableList(result);
    }

    // возвращает переданную дату, отформатированную в соответствии с форматом "both"
    public String format(Date date) {
        return format(date, null);
    }

    public String format(Date date, String pattern) {
        if(date==null)
            return null;
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        DateFormat format = null;
        // null or "both" selects medium date and time, "date" and "time" select only one part, and
        // any other string is a SimpleDateFormat pattern that throws IllegalArgumentException if
        // invalid; a new format is built on every call.
        if(pattern==null || "both".equals(pattern))
            format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        else if("date".equals(pattern))
            format = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        else if("time".equals(pattern))
            format = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
        else
            format = new SimpleDateFormat(pattern, locale);
        return format.format(date);
    }
    
    // возвращает true, если месяц даты date попадает в диапазон месяцев dateFrom..dateTo
    public boolean inSameMonth(LocalDate dateFrom, LocalDate dateTo, LocalDate date) {
        // Comparison is by year and month only and both bounds are inclusive, with a null bound
        // leaving that side open; a from-date late in a month still admits a date early in that
        // month.
        YearMonth d = YearMonth.from(date);
        if(dateFrom!=null) {
            YearMonth from = YearMonth.from(dateFrom);
            if(from.isAfter(d)) {
                return false;
            }
        }
        if(dateTo!=null) {
            YearMonth to = YearMonth.from(dateTo);
            if(to.isBefore(d)) {
                return false;
            }
        }
        return true;
    }
    
    // дни недели в порядке, принятом для текущей локали
    public List<DayOfWeek> getDaysOfWeek() {
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();
        TemporalField dayOfWeekField = WeekFields.of(locale).dayOfWeek();
        // Setting the locale's day-of-week field to 1 moves to the locale's first weekday; only
        // the resulting weekday is used, not the week it falls in.
        LocalDate first = LocalDate.now().with(dayOfWeekField, 1);
        List<DayOfWeek> result = new ArrayList<DayOfWeek>(7);
        DayOfWeek dayOfWeek = first.getDayOfWeek();
        result.add(dayOfWeek);
        for(int i = 0; i<6; i++) {
            // Steps to the next weekday, wrapping Sunday (7) back to Monday (1); with Sunday as
            // the first day this yields Sunday through Saturday.
            dayOfWeek = DayOfWeek.of(dayOfWeek.getValue()%7+1);
            result.add(dayOfWeek);
        }
        return result;
    }

    // наименования дней недели для текущей локали
    public List<IdTitle> getWeek() {
        return localeBean.getWeek();
    }
    
    // месяцы года
    public List<Month> getMonths() {
        // All twelve months, January first, in a fixed-size list.
        return Arrays.asList(Month.values());
    }

}
