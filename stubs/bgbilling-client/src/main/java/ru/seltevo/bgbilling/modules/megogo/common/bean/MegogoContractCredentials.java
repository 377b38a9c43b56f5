/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.megogo.common.bean;

import java.io.Serializable;

/** The Megogo login of a contract and its status. */
public class MegogoContractCredentials implements Serializable {

    private static final long serialVersionUID = 1L;

    private String login;
    private int status;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
