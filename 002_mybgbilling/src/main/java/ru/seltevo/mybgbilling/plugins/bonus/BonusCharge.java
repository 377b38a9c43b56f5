package ru.seltevo.mybgbilling.plugins.bonus;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A bonus spending as the page shows it: the billing's charge with its type id replaced by the
 * type's title.
 */
public class BonusCharge
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String typeTitle;
    private final BigDecimal sum;
    private final Date date;

    /**
     * The Date is stored and returned without a copy. Only the type's title is kept, not its id.
     */
    public BonusCharge( String typeTitle, BigDecimal sum, Date date )
    {
        this.typeTitle = typeTitle;
        this.sum = sum;
        this.date = date;
    }

    public String getTypeTitle()
    {
        return typeTitle;
    }

    public BigDecimal getSum()
    {
        return sum;
    }

    public Date getDate()
    {
        return date;
    }
}
