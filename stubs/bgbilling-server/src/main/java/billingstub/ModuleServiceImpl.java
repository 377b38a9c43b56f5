/* Billing server stand-in: modules of the server and of contracts. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.module.common.service.ModuleService", serviceName = "ModuleService", targetNamespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/", portName = "ModuleServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ModuleServiceImpl extends Endpoint implements ModuleService {

    @Override
    public List<BGModule> moduleList() throws BGException {
        return state().find("modules", r -> true).stream().map(r -> {
            BGModule module = new BGModule();
            module.setId(State.integer(r, "id"));
            module.setName(State.string(r, "name"));
            module.setTitle(State.string(r, "title"));
            return module;
        }).collect(Collectors.toList());
    }

    @Override
    public Set<Integer> contractModuleIds(int contractId) throws BGException {
        return new HashSet<>(State.integers(state().byId("contracts", contractId), "modules"));
    }
}
