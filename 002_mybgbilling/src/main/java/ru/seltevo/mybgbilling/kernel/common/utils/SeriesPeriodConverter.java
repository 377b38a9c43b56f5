/*
 * Labels points of a time series for display: a value at midnight is shown as a medium-style date,
 * any other time only as its two-digit hour. Handles Date, Calendar, LocalDate and LocalDateTime;
 * other types render as null.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.SessionScoped;
import jakarta.faces.component.UIComponent;
import jakarta.faces.context.FacesContext;
import jakarta.faces.convert.Converter;
import jakarta.inject.Named;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Calendar;
import java.util.Date;

@Named @SessionScoped
public class SeriesPeriodConverter implements Converter, Serializable {

    private static final long serialVersionUID = 5079719502771744696L;

    /**
     * These formatters take the JVM default locale when the bean is created, so labels do not
     * follow the view's locale.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final java.time.format.DateTimeFormatter dateTimeFormatter = java.time.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
    /**
     * Pattern HH gives the hour as 00 to 23, so 14:30 prints as 14.
     */
    private final DateFormat hourFormat = new SimpleDateFormat("HH");
    /**
     * Shared mutable calendar; DateFormat and Calendar are not thread-safe, so getAsString is
     * synchronized for concurrent requests of one session.
     */
    private final Calendar utilCalendar = Calendar.getInstance();
    private final java.time.format.DateTimeFormatter dateFormatter = java.time.format.DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
    private final java.time.format.DateTimeFormatter hourFormatter = java.time.format.DateTimeFormatter.ofPattern("HH");

    @Override
    public Object getAsObject(FacesContext facesContext, UIComponent uiComponent, String value) {
        return null;
    }

    @Override
    public synchronized String getAsString(FacesContext facesContext, UIComponent uiComponent, Object value) {
        if(value instanceof java.util.Date) {
            // The shared calendar reads the hour in the default zone, the same zone hourFormat
            // prints in, so the midnight test and the label agree.
            utilCalendar.setTime((Date) value);
            if (utilCalendar.get(Calendar.HOUR_OF_DAY) == 0)
                return dateFormat.format(utilCalendar.getTime());
            else
                return hourFormat.format(utilCalendar.getTime());
        } else if(value instanceof Calendar ) {
            // A Calendar argument is read directly, without touching the shared one.
            final Calendar calendar = (Calendar)value;
            if(calendar.get(Calendar.HOUR_OF_DAY) == 0)
                return dateFormat.format(calendar.getTime());
            else
                return hourFormat.format(calendar.getTime());
        } else if(value instanceof LocalDate) {
            // A LocalDate has no time part, so it is always shown as a date.
            final LocalDate localDate = (LocalDate) value;
            return dateTimeFormatter.format(localDate);
        } else if(value instanceof LocalDateTime) {
            final LocalDateTime localDateTime = (LocalDateTime) value;
            // Only the hour is tested, so a time of 00:45 still shows as a date; the same holds in
            // the Date and Calendar branches.
            if(localDateTime.getHour() == 0)
                return dateFormatter.format(localDateTime);
            else
                return hourFormatter.format(localDateTime);
        }
        return null;
    }
}
