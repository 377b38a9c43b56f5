/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.rentsoft.common;

import jakarta.jws.WebService;
import ru.seltevo.bgbilling.common.BGException;

/** The Rentsoft storefront. */
@WebService
public interface RentsoftService {

    /** The storefront's HTML for the contract, opened at the uri (its start page when null). */
    String source(int contractId, String uri) throws BGException;
}
