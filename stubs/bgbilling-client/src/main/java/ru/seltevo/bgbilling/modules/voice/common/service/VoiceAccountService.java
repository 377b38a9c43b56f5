/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.voice.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccountType;
import ru.seltevo.common.model.Period;

/** Telephone numbers (accounts) of contracts in the voice module, and their kinds. */
@WebService
public interface VoiceAccountService {

    /** The contract's accounts (of the type; 0: any) in force at some time of the period. */
    List<VoiceAccount> voiceAccountList(int contractId, int typeId, Period period) throws BGException;

    List<VoiceAccountType> voiceAccountTypeList() throws BGException;
}
