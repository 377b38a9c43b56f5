/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import java.io.Serializable;

/** A session of an Inet service: the contract, the address it holds and its status (1 = live). */
public class InetSessionLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private int contractId;
    private byte[] inetAddressBytes;
    private int status;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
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
