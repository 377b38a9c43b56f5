/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.card.common.service;

import jakarta.jws.WebService;
import ru.seltevo.bgbilling.common.BGException;

/** Prepaid cards. */
@WebService
public interface CardService {

    /** Tops the contract's balance up with the card of the number, if the PIN is the card's. */
    void cardActivateForPayment(int contractId, String number, String pin) throws BGException;
}
