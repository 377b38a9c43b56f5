/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.cerbercrypt.common.bean;

import java.math.BigDecimal;
import ru.seltevo.common.model.IdTitle;

/** A packet of TV channels and its price per day. */
public class Packet extends IdTitle {

    private static final long serialVersionUID = 1L;

    private BigDecimal price;

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }
}
