/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.bean;

/** The period a product's price is for: a number of days, a month or a year. */
public enum ProductPeriodType {
    DAY,
    MONTH,
    YEAR
}
