/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.common.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/** A plain request to the billing server's executer: module, module id, action, contract and attributes. */
public class Request {

    private final Map<String, String> attributes = new LinkedHashMap<>();

    public void setModule(String module) {
        attributes.put("module", module);
    }

    public void setModuleId(int moduleId) {
        attributes.put("mid", String.valueOf(moduleId));
    }

    public void setAction(String action) {
        attributes.put("action", action);
    }

    public void setContractId(int contractId) {
        attributes.put("cid", String.valueOf(contractId));
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }
}
