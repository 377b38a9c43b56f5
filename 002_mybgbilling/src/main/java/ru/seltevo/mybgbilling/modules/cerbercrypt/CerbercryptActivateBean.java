/*
 * Drives the two-step activation and the deactivation of a cerbercrypt packet, and hands the
 * service work to CerbercryptBean. activate() opens the conversation and sets step 1. apply()
 * activates only while step is 1 and resets it to 0 in every case. CerbercryptBean.setAccountId
 * sets the step back to 0 when the card changes, so an apply after switching cards does nothing.
 */
package ru.seltevo.mybgbilling.modules.cerbercrypt;

import jakarta.enterprise.context.ConversationScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.time.LocalDate;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.mybgbilling.kernel.common.AbstractConversationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;

@Named
@ConversationScoped
@BGInjection
public class CerbercryptActivateBean extends AbstractConversationBean {
    private static final long serialVersionUID = 7673890048667747106L;

    @Inject
    private CerbercryptBean cerbercryptBean;

    private LocalDate dateFrom;
    private LocalDate dateTo;
    private int packetId;

    public LocalDate getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(LocalDate dateFrom) {
        this.dateFrom = dateFrom;
	}

	public LocalDate getDateTo() {
		return dateTo;
	}

	public void setDateTo(LocalDate dateTo) {
		this.dateTo = dateTo;
	}

	public int getPacketId() {
        return packetId;
    }

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    public void activate() throws BGException {
        // Starts the conversation only if none is running, so the form values are kept across
        // requests.
        if(conversation.isTransient()) {
            conversation.begin();
        }
        step = 1;
    }

    public void apply() throws BGException {
        if(step != 1) {
            step = 0;
            return;
        }
        cerbercryptBean.activate(packetId, dateFrom);
        step = 0;
    }

    /**
     * Деактивация
     */
    public void deactivate(int cardPacketId) throws BGException {
    	// The close date is read and then cleared, so each deactivation uses a date entered for
    	// it; with none, CerbercryptBean shows an error for a subscription that has already begun.
    	LocalDate dateTo = this.dateTo;
    	this.dateTo = null;
    	cerbercryptBean.deactivate(cardPacketId, dateTo);
    }
}
