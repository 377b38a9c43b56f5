/* Billing server stand-in: billing operators. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService", serviceName = "UserService", targetNamespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", portName = "UserServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class UserServiceImpl extends Endpoint implements UserService {

    @Override
    public List<UserInfo> userInfoList() throws BGException {
        return state().find("users", r -> true).stream().map(r -> {
            UserInfo user = new UserInfo();
            user.setId(State.integer(r, "id"));
            user.setName(State.string(r, "name"));
            return user;
        }).collect(Collectors.toList());
    }
}
