/* Billing server stand-in: what every service implementation shares. */
package billingstub;

import jakarta.annotation.Resource;
import jakarta.xml.ws.WebServiceContext;

/** The base of the service implementations: the state and the module id of the current call. */
public abstract class Endpoint {

    @Resource
    private WebServiceContext context;

    protected State state() {
        return State.get();
    }

    protected int mid() {
        Object mid = context.getMessageContext().get("mid");
        return mid instanceof Integer ? (Integer) mid : 0;
    }
}
