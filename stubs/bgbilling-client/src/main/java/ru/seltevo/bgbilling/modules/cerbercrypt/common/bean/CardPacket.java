/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.cerbercrypt.common.bean;

import java.io.Serializable;
import java.util.Date;
import ru.seltevo.common.model.Id;

/** A packet subscribed on a card for a period (an open end: until closed). */
public class CardPacket implements Id, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int usercardId;
    private int packetId;
    private Date dateFrom;
    private Date dateTo;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUsercardId() {
        return usercardId;
    }

    public void setUsercardId(int usercardId) {
        this.usercardId = usercardId;
    }

    public int getPacketId() {
        return packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }
}
