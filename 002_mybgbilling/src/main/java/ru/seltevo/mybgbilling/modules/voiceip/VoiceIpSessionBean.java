/*
 * Loads the paged VoIP list of calls for the selected logins as an XML document, and exports the
 * same report as a csv or html file. Filters come from VoiceIpBean at the moment of each call. The
 * request runs asynchronously, and the page supplier is built from the returned document by
 * VoiceIpBean.getPage, so getPage here waits for the document.
 */
package ru.seltevo.mybgbilling.modules.voiceip;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.FormatStyle;
import java.util.Set;
import java.util.function.Supplier;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.function.Lazy;
import ru.seltevo.common.model.Page;
import ru.seltevo.mybgbilling.kernel.common.AbstractBean;
import ru.seltevo.mybgbilling.kernel.common.MyApplicationBean;
import ru.seltevo.mybgbilling.kernel.common.TransferData;
import ru.seltevo.mybgbilling.kernel.common.inject.BGInjection;
import ru.seltevo.mybgbilling.kernel.common.scope.SessionModuleScoped;
import ru.seltevo.mybgbilling.kernel.common.utils.Utils;
import ru.seltevo.mybgbilling.kernel.common.utils.XmlUtils;

/**
 * VoIP 
 */
@Named
@SessionModuleScoped
@BGInjection
public class VoiceIpSessionBean extends AbstractBean implements Serializable {
   
	private static final long serialVersionUID = 1540623437095557110L;

	@Inject
	private VoiceIpBean voiceIpBean;

	@Inject
	private transient MyApplicationBean.HttpRequest httpRequest;
	
	/**
	 * The default is page 1 with 15 rows until the first populate.
	 */
	private Supplier<Page> page = Lazy.of(() -> new Page(1, 15));
	private Supplier<Document> sessions;
	
	@Override
	protected void init() throws BGException {
		super.init();
	}
	
	public Page getPage() {
		return page.get();
	}
	
	public void populate() throws BGException {
		Set<Integer> loginIds = voiceIpBean.getAccountIds();
		int callType = voiceIpBean.getCallType();
		LocalDate dateFrom = voiceIpBean.getDateFrom();
		LocalDate dateTo = voiceIpBean.getDateTo();
		// This local variable shadows the field. The current page gives the index and size for the
		// request, and the field is replaced below.
		Page page = getPage();
		sessions = Async.of(() -> {
			Document doc = httpRequest.requestXml("voiceip", getModuleId(), "LoginSessions", getContractId(), "id", Utils.toString(loginIds), "date1", dateFrom, "date2", dateTo, "direct", callType, "pageIndex", page.getPageIndex(), "pageSize", page.getPageSize());
			for (Element e : XmlUtils.selectElements(doc, "/data/table/data/row")) {
				String fromTo = e.getAttribute("from_to");
				// The split uses "/" with optional spaces on either side, so "100 / 200" gives
				// from "100" and to "200". Any parts after the second are ignored.
				String[] parts = fromTo.split("\\s*/\\s*");
				if (parts.length > 1) {
					e.setAttribute("from", parts[0]);
					e.setAttribute("to", parts[1]);
				} else {
					// With no slash, the whole value goes into "from" and no "to" attribute is
					// set.
					e.setAttribute("from", fromTo);
				}
			}
			return doc;
		});
		// The page is rebuilt from the rewritten document once it arrives, and falls back to 1
		// with 15 rows when the document is null.
		this.page = voiceIpBean.getPage(sessions, page);
	}	
	
	public Document getSessions() {
		return sessions != null ? sessions.get() : null;
	}

	public void export(String type) throws BGException, IOException {
		// Any type other than csv or html, including null, becomes csv.
		if (!"csv".equals(type) && !"html".equals(type))
			type = "csv";
		Set<Integer> loginIds = voiceIpBean.getAccountIds();
		int callType = voiceIpBean.getCallType();
		LocalDate dateFrom = voiceIpBean.getDateFrom();
		LocalDate dateTo = voiceIpBean.getDateTo();
		Page page = getPage();
		// This request runs synchronously and sends show_all=1, so the exported file is built by
		// the server in the chosen format.
		TransferData.HTTPDataSource dataSource = httpRequest.request("voiceip", getModuleId(), "LoginSessions", getContractId(), "id", Utils.toString(loginIds), "date1", dateFrom, "date2", dateTo, "direct", callType, "pageIndex", page.getPageIndex(), "pageSize", page.getPageSize(), "show_all", 1, "output", type, "contentType", "html");
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendLocalized(FormatStyle.MEDIUM, null).toFormatter(localeBean.getLocale());
		// A blank server name falls back to "report_session_" plus dateFrom in the locale's MEDIUM
		// date style, then "." and the type.
		String fileName = Utils.maskBlank(dataSource.getName(), "report_session_" + formatter.format(dateFrom) + '.' + type);
		writeToOutput(dataSource.getInputStream(), fileName, dataSource.getContentType(), true);
	}
 }
