/* Billing server stand-in: plugins of the server. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService", serviceName = "PlugincfgService", targetNamespace = "http://common.plugincfg.admin.kernel.bgbilling.seltevo.ru/", portName = "PlugincfgServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class PlugincfgServiceImpl extends Endpoint implements PlugincfgService {

    @Override
    public List<PluginItem> getPlugins() throws BGException {
        return state().find("plugins", r -> true).stream().map(r -> {
            PluginItem item = new PluginItem();
            item.setName(State.string(r, "name"));
            item.setEnabled(State.flag(r, "enabled"));
            item.setId(State.integer(r, "id"));
            item.setConfig(State.string(r, "config"));
            return item;
        }).collect(Collectors.toList());
    }

    @Override
    public PluginItem getPlugin(int id) throws BGException {
        return getPlugins().stream().filter(p -> p.getId() == id).findFirst().orElse(null);
    }
}
