/* Billing server stand-in: what every service implementation shares. */
package billingstub;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.ws.WebServiceContext;
import jakarta.xml.ws.handler.MessageContext;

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

    /** The HTTP request that carried the call. */
    protected HttpServletRequest request() {
        return (HttpServletRequest) context.getMessageContext().get(MessageContext.SERVLET_REQUEST);
    }
}
