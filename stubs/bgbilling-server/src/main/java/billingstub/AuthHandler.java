/* Billing server stand-in: checks the credentials of every SOAP call and takes its module id. */
package billingstub;

import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPFault;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPFactory;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;
import jakarta.xml.ws.soap.SOAPFaultException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * Refuses a call whose auth header (user and pswd attributes) differs from the stand-in's own setting, and
 * keeps the call's module id (the mid query parameter) in the message context as "mid".
 */
public class AuthHandler implements SOAPHandler<SOAPMessageContext> {

    static final QName AUTH = new QName("http://ws.base.kernel.bgbilling.seltevo.ru/", "auth");

    @Override
    public boolean handleMessage(SOAPMessageContext context) {
        if ((Boolean) context.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY)) {
            return true;
        }
        Map<String, Object> server = State.get().setting("server");
        try {
            SOAPHeader header = context.getMessage().getSOAPHeader();
            Iterator<?> elements = header != null ? header.getChildElements(AUTH) : null;
            SOAPElement auth = elements != null && elements.hasNext() ? (SOAPElement) elements.next() : null;
            if (auth == null || !server.get("user").equals(auth.getAttribute("user")) || !server.get("password").equals(auth.getAttribute("pswd"))) {
                SOAPFault fault = SOAPFactory.newInstance().createFault("Access denied: wrong user or password", new QName("http://schemas.xmlsoap.org/soap/envelope/", "Client"));
                throw new SOAPFaultException(fault);
            }
        } catch (SOAPException e) {
            throw new IllegalStateException(e);
        }
        String query = (String) context.get(MessageContext.QUERY_STRING);
        int mid = 0;
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("mid=")) {
                    mid = Integer.parseInt(pair.substring(4));
                }
            }
        }
        context.put("mid", mid);
        context.setScope("mid", MessageContext.Scope.APPLICATION);
        return true;
    }

    @Override
    public boolean handleFault(SOAPMessageContext context) {
        return true;
    }

    @Override
    public void close(MessageContext context) {
    }

    @Override
    public Set<QName> getHeaders() {
        return Set.of(AUTH);
    }
}
