/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import ru.seltevo.bgbilling.modules.softline.common.bean.Product;
import ru.seltevo.bgbilling.modules.softline.common.bean.SoftLineSubscription;

/** Subscription helpers. */
public final class SoftLineUtils {

    private SoftLineUtils() {
    }

    /** The end of one paid period from the start: the product's days, a month or a year later. */
    public static void setEndDate(SoftLineSubscription subscription, Product product) {
        if (product == null || subscription.getStartDate() == null) {
            return;
        }
        LocalDate start = subscription.getStartDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate end;
        switch (product.getPeriodType()) {
            case DAY:
                end = start.plusDays(product.getAmountOfDays());
                break;
            case MONTH:
                end = start.plusMonths(1);
                break;
            default:
                end = start.plusYears(1);
                break;
        }
        subscription.setEndDate(Date.from(end.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
}
