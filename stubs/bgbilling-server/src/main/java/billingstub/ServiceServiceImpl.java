/* Billing server stand-in: the services of the modules. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ServiceService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.module.common.service.ServiceService", serviceName = "ServiceService", targetNamespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/", portName = "ServiceServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ServiceServiceImpl extends Endpoint implements ServiceService {

    @Override
    public List<Service> serviceList(int moduleId) throws BGException {
        return state().find("services", r -> moduleId <= 0 || State.integer(r, "moduleId") == moduleId).stream().map(r -> {
            Service service = new Service();
            service.setId(State.integer(r, "id"));
            service.setTitle(State.string(r, "title"));
            service.setModuleId(State.integer(r, "moduleId"));
            return service;
        }).collect(Collectors.toList());
    }
}
