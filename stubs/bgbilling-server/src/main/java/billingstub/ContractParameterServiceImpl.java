/* Billing server stand-in: parameter groups and list items. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService", serviceName = "ContractParameterService", targetNamespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractParameterServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractParameterServiceImpl extends Endpoint implements ContractParameterService {

    @Override
    @SuppressWarnings("unchecked")
    public List<ContractParameterGroup> contractParameterGroupList() throws BGException {
        return state().find("parameterGroups", g -> true).stream().map(record -> {
            ContractParameterGroup group = new ContractParameterGroup();
            group.setId(State.integer(record, "id"));
            group.setTitle(State.string(record, "title"));
            group.setAttributeList(((List<Map<String, Object>>) record.get("attributes")).stream().map(a -> {
                ContractParameterGroupAttr attr = new ContractParameterGroupAttr();
                attr.setId(State.integer(a, "id"));
                attr.setTitle(State.string(a, "title"));
                attr.setType(State.integer(a, "type"));
                attr.setCustomerRead(State.flag(a, "read"));
                attr.setCustomerWrite(State.flag(a, "write"));
                return attr;
            }).collect(Collectors.toList()));
            return group;
        }).collect(Collectors.toList());
    }

    @Override
    public List<ContractParameterListItem> contractParameterListItemList(int parameterId) throws BGException {
        return state().find("listItems", r -> State.integer(r, "parameterId") == parameterId).stream().map(r -> {
            ContractParameterListItem item = new ContractParameterListItem();
            item.setId(State.integer(r, "id"));
            item.setTitle(State.string(r, "title"));
            return item;
        }).collect(Collectors.toList());
    }
}
