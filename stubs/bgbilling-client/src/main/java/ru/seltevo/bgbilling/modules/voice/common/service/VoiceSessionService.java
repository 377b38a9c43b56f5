/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.voice.common.service;

import jakarta.activation.DataHandler;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceSession;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceSessionFilter;
import ru.seltevo.bgbilling.modules.voice.common.bean.report.SessionDetail;
import ru.seltevo.bgbilling.modules.voice.common.bean.report.SessionDetailReportItem;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

/** Calls of the voice module: the call log, the detail report and its export. */
@WebService
@XmlSeeAlso({VoiceSession.class, SessionDetail.class, SessionDetailReportItem.class})
public interface VoiceSessionService {

    Result<VoiceSession> voiceSessionLogContractList(VoiceSessionFilter filter, Page page) throws BGException;

    /** The calls grouped by account, then by destination; a page of accounts. */
    Result<SessionDetail<SessionDetail<SessionDetailReportItem>>> voiceSessionDetailReport(VoiceSessionFilter filter, Page page) throws BGException;

    /** The calls of the detail report as a file of the type (csv). */
    DataHandler voiceSessionDetailExport(VoiceSessionFilter filter, String type) throws BGException;
}
