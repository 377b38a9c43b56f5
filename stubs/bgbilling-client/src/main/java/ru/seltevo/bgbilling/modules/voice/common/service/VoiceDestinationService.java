/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.voice.common.service;

import jakarta.jws.WebService;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceDestination;

/** Call destinations of the voice module. */
@WebService
public interface VoiceDestinationService {

    VoiceDestination voiceDestinationGet(int id) throws BGException;
}
