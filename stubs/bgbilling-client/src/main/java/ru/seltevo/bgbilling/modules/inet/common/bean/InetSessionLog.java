/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import java.io.Serializable;
import java.util.Date;

/** A session of an Internet service: its start, address and traffic so far. */
public class InetSessionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int contractId;
    private int inetServId;
    private Date sessionStart;
    private String ipAddress;
    private int trafficTypeId;
    private long amount;
    private byte[] inetAddressBytes;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getInetServId() {
        return inetServId;
    }

    public void setInetServId(int inetServId) {
        this.inetServId = inetServId;
    }

    public Date getSessionStart() {
        return sessionStart;
    }

    public void setSessionStart(Date sessionStart) {
        this.sessionStart = sessionStart;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getTrafficTypeId() {
        return trafficTypeId;
    }

    public void setTrafficTypeId(int trafficTypeId) {
        this.trafficTypeId = trafficTypeId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public byte[] getInetAddressBytes() {
        return inetAddressBytes;
    }

    public void setInetAddressBytes(byte[] inetAddressBytes) {
        this.inetAddressBytes = inetAddressBytes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
