/* Billing server stand-in: call destinations of the voice module. */
package billingstub;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceDestination;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceDestinationService;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.voice.common.service.VoiceDestinationService", serviceName = "VoiceDestinationService", targetNamespace = "http://service.common.voice.modules.bgbilling.seltevo.ru/", portName = "VoiceDestinationServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class VoiceDestinationServiceImpl extends Endpoint implements VoiceDestinationService {

    @Override
    public VoiceDestination voiceDestinationGet(int id) throws BGException {
        Map<String, Object> r = state().byId("voiceDestinations", id);
        if (r == null) {
            return null;
        }
        VoiceDestination destination = new VoiceDestination();
        destination.setId(id);
        destination.setTitle(State.string(r, "title"));
        return destination;
    }
}
