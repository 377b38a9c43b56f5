/* Billing server stand-in: the Rentsoft storefront. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.rentsoft.common.RentsoftService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.rentsoft.common.RentsoftService", serviceName = "RentsoftService", targetNamespace = "http://common.rentsoft.modules.bgbilling.seltevo.ru/", portName = "RentsoftServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class RentsoftServiceImpl extends Endpoint implements RentsoftService {

    /** The storefront template of the seed data with the contract's title and the uri (its start page "/" when none). */
    @Override
    public String source(int contractId, String uri) throws BGException {
        Map<String, Object> contract = state().byId("contracts", contractId);
        if (contract == null) {
            throw new BGException("Договор не найден");
        }
        return State.get().<String>setting("rentsoftStorefront")
                .replace("{contract}", State.string(contract, "title"))
                .replace("{uri}", escape(uri != null ? uri : "/"));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
