/*
 * Session-scoped conversation bean that fetches voice call sessions and detail reports for the
 * customer's contract and exports them as files. It holds the date range, the charged-only flag
 * and the paging state, and takes the selected account ids from VoiceAccountBean. getFilter
 * combines all of these into a VoiceSessionFilter, and populate, populateDetail and export each
 * build a new filter from it. init sets the range to the current calendar month. One Page object
 * is shared by both lists and is replaced by whatever page the service returns.
 */
package ru.seltevo.mybgbilling.modules.voice;

import jakarta.activation.DataHandler;
import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceDestination;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceSession;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceSessionFilter;
import ru.seltevo.bgbilling.modules.voice.common.bean.report.SessionDetail;
import ru.seltevo.bgbilling.modules.voice.common.bean.report.SessionDetailReportItem;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceDestinationService;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceSessionService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.mybgbilling.kernel.common.AbstractConversationBean;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInject;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.utils.Log;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;

@Named
@SessionScoped
@BGInjection
public class VoiceSessionBean extends AbstractConversationBean {

	private static final Logger logger = Log.getLog();

	private Date dateFrom;
	private Date dateTo;

	private Page page;

	@Inject
	private VoiceAccountBean accountBean;
	@BGInject
	private VoiceSessionService sessionService;
	@BGInject
	private VoiceDestinationService destService;

	private Result<VoiceSession> sessionLogList;
	private Result<VoiceSession> sessionList;
	private Result<SessionDetail<SessionDetail<SessionDetailReportItem>>> detail;

	private boolean onlyCharged;

	public VoiceSessionBean() {
	}

	@Override
	protected void init() throws BGException {
		super.init();
		// Trace for any day in a month: the time is cleared and the day set to 1, so dateFrom is
		// the 1st at midnight. Adding one month and then subtracting one day gives the last day of
		// the same month at midnight, for example the 30th in a 30-day month.
		Calendar calendar = new GregorianCalendar();
		TimeUtils.clear_HOUR_MIN_MIL_SEC(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		dateFrom = calendar.getTime();
		calendar.add(Calendar.MONTH, 1);
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		dateTo = calendar.getTime();
		logger.info("init");
	}

	public void populate() throws BGException {
		// The default is page 1 with 25 rows, used until a request or the view sets another page.
		if (page == null) {
			page = new Page(1, 25);
		}
		VoiceSessionFilter filter = getFilter();
		sessionLogList = sessionService.voiceSessionLogContractList(filter, page);
		// The page from the service replaces the local one, so the view sees the index and counts
		// the server actually used.
		if (sessionLogList != null && sessionLogList.getPage() != null) {
			page = sessionLogList.getPage();
		}
	}

	private VoiceSessionFilter getFilter() throws BGException {
		VoiceSessionFilter filter = new VoiceSessionFilter();
		// Only the logged-in customer's contract is queried, through customerBean's contract id.
		filter.setContractIds(Collections.singleton(customerBean.getContractId()));
		// This is null when no selection has been made in VoiceAccountBean, and the null is passed
		// to the filter as it is.
		filter.setAccountIds(accountBean.getAccountIds());
		filter.setServiceIds(Collections.emptySet());
		filter.setHourFrom(dateFrom);
		// The upper bound is the day after dateTo. dateTo sits at midnight when it comes from
		// init, so this covers the whole of its last day.
		filter.setHourTo(TimeUtils.getNextDay(dateTo));
		filter.setOnlyCharged(onlyCharged);
		return filter;
	}

	public Result<SessionDetail<SessionDetail<SessionDetailReportItem>>> getDetail() {
		return detail;
	}

	/**
	 * Uses the same shared page as populate, so switching between the log and the detail view
	 * carries the page index across.
	 */
	public void populateDetail() throws BGException {
		if (page == null) {
			page = new Page(1, 25);
		}
		VoiceSessionFilter filter = getFilter();
		detail = sessionService.voiceSessionDetailReport(filter, page);
		if (detail != null && detail.getPage() != null) {
			page = detail.getPage();
		}
	}

	public List<VoiceSession> getVoiceSessionLogList() {
		logger.info("getVoiceSessionLogList");
		// Returns null until populate has run.
		return sessionLogList != null ? sessionLogList.getList() : null;
	}

	public List<VoiceSession> getVoiceSessionList() {
		logger.info("getVoiceSessionList");
		return sessionList != null ? sessionList.getList() : null;
	}

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public String getDestination(int destId) throws BGException {
		// Ids of zero or less, and ids the service does not resolve, both give null. Each call
		// makes one service request, with no caching.
		if (destId > 0) {
			VoiceDestination dest = destService.voiceDestinationGet(destId);
			if (dest != null) {
				return dest.getTitle();
			}
		}
		return null;
	}

	public void export(String type) throws BGException, IOException {
		VoiceSessionFilter filter = getFilter();
		// The type is passed to the service without being checked.
		DataHandler handler = sessionService.voiceSessionDetailExport(filter, type);
		// A blank handler name falls back to "report_session_", then dateFrom formatted as
		// dd.MM.yyyy, then "." and the type.
		String fileName = Utils.maskBlank(handler.getName(),
				"report_session_" + TimeUtils.format(dateFrom, "dd.MM.yyyy") + "." + type);
		writeToOutput(handler.getInputStream(), fileName, handler.getContentType(), true);
	}

	public boolean isOnlyCharged() {
		return onlyCharged;
	}

	public void setOnlyCharged(boolean onlyCharged) {
		this.onlyCharged = onlyCharged;
	}
}
