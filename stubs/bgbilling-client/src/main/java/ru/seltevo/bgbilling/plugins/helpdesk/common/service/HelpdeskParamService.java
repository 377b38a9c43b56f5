/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.helpdesk.common.service;

import jakarta.jws.WebService;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.MapHolder;

/** A contract's helpdesk settings, e.g. how it wants to be told of answers. */
@WebService
public interface HelpdeskParamService {

    MapHolder<String, String> getParams(int contractId) throws BGException;

    void setParams(int contractId, MapHolder<String, String> params) throws BGException;
}
