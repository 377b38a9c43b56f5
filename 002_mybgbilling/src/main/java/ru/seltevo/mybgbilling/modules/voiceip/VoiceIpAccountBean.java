/*
 * Loads two paged VoIP reports for the contract as XML documents through the HTTP request helper:
 * totals per login ("LoginsAmount") and a breakdown by destination ("LoginDirect"). It can also
 * export either report as a csv or html file. Call type, date range and selected login ids are
 * read from the shared VoiceIpBean at the moment of each call. Each request runs in an Async
 * supplier, and its page supplier is built from the document by VoiceIpBean.getPage, so reading
 * the page waits for the document. populate picks the report from the navigation sub-page.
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

/**
 * VoIP 
 */
@Named
@SessionModuleScoped
@BGInjection
public class VoiceIpAccountBean extends AbstractBean implements Serializable {
   
	private static final long serialVersionUID = 1540623437095557110L;

	@Inject
	private VoiceIpBean voiceIpBean;

	/**
	 * Transient, so this field is left out when the session bean is serialized.
	 */
	@Inject
	private transient MyApplicationBean.HttpRequest httpRequest;
	
	private Supplier<Document> total;
	/**
	 * Lazy creates the default of page 1 with 15 rows on first read. It is replaced after each
	 * populateTotal.
	 */
	private Supplier<Page> totalPage = Lazy.of(() -> new Page(1, 15));

	private Supplier<Document> destinations;
	private Supplier<Page> destinationsPage = Lazy.of(() -> new Page(1, 15));
	
	@Override
	protected void init() throws BGException {
		super.init();
	}
	
	public void populate() throws BGException {
		// A switch on a null String throws NullPointerException, so the sub-page is masked first.
		// Any value other than "destination", including no sub-page at all, shows the totals.
		switch (Utils.maskNull(navigationBean.getSubPage())) {
			case "destination": {
				populateDestinations();
				break;
			}
			default:
				populateTotal();
				break;
		}
	}
	
	public Document getTotal() {
		// Returns null until populateTotal has run.
		return total != null ? total.get() : null;
	}

	public Page getTotalPage() {
		return totalPage.get();
	}

	public void populateTotal() throws BGException {
		int callType = voiceIpBean.getCallType();
		LocalDate dateFrom = voiceIpBean.getDateFrom();
		LocalDate dateTo = voiceIpBean.getDateTo();
		// The current page supplies the index and size for the new request. If the previous
		// document is still loading, this read waits for it.
		Page page = getTotalPage();
		// The lambda captures local copies of the filter values, so changes to VoiceIpBean after
		// this point do not affect the pending request.
		total = Async.of(() -> httpRequest.requestXml("voiceip", getModuleId(), "LoginsAmount", getContractId(), "date1", dateFrom, "date2", dateTo, "direct", callType, "pageIndex", page.getPageIndex(), "pageSize", page.getPageSize()));
		// The new page comes from the new document. It falls back to page 1 with 15 rows when the
		// document is null, and its index is capped at the page count.
		totalPage = voiceIpBean.getPage(total, page);
	}

	public Document getDestinations() {
		return destinations != null ? destinations.get() : null;
	}

	public Page getDestinationsPage() {
		return destinationsPage.get();
	}

	public void populateDestinations() throws BGException {
		// This is the login selection from VoiceIpBean. By default it holds every login fetched
		// for the contract.
		Set<Integer> clientItemIds = voiceIpBean.getAccountIds();
		int callType = voiceIpBean.getCallType();
		LocalDate dateFrom = voiceIpBean.getDateFrom();
		LocalDate dateTo = voiceIpBean.getDateTo();
		Page page = getDestinationsPage();
		destinations = Async.of(() -> httpRequest.requestXml("voiceip", getModuleId(), "LoginDirect", getContractId(), "id", Utils.toString(clientItemIds), "date1", dateFrom, "date2", dateTo, "direct", callType, "pageIndex", page.getPageIndex(), "pageSize", page.getPageSize()));
		destinationsPage = voiceIpBean.getPage(destinations, page);
	}

	public void exportDestinations(String type) throws BGException, IOException {
		// Any type other than csv or html, including null, becomes csv; for example "pdf" is
		// exported as csv.
		if (!"csv".equals(type) && !"html".equals(type))
			type = "csv";
		Set<Integer> clientItemIds = voiceIpBean.getAccountIds();
		int callType = voiceIpBean.getCallType();
		LocalDate dateFrom = voiceIpBean.getDateFrom();
		LocalDate dateTo = voiceIpBean.getDateTo();
		Page page = getDestinationsPage();
		// Unlike populate, this request runs synchronously. It sends show_all=1 together with the
		// output format, and still sends the current page index and size.
		TransferData.HTTPDataSource dataSource = httpRequest.request("voiceip", getModuleId(), "LoginDirect", getContractId(), "id", Utils.toString(clientItemIds), "date1", dateFrom, "date2", dateTo, "direct", callType, "pageIndex", page.getPageIndex(), "pageSize", page.getPageSize(), "show_all", 1, "output", type, "contentType", "html");
		// The date in the file name uses the MEDIUM localized style for the user's locale.
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendLocalized(FormatStyle.MEDIUM, null).toFormatter(localeBean.getLocale());
		// The generated name is used only when the server returns a blank name.
		String fileName = Utils.maskBlank(dataSource.getName(), "report_destination_" + formatter.format(dateFrom) + '.' + type);
		writeToOutput(dataSource.getInputStream(), fileName, dataSource.getContentType(), true);
	}

	public void exportTotal(String type) throws BGException, IOException {
		if (!"csv".equals(type) && !"html".equals(type))
			type = "csv";
		int callType = voiceIpBean.getCallType();
		LocalDate dateFrom = voiceIpBean.getDateFrom();
		LocalDate dateTo = voiceIpBean.getDateTo();
		Page page = getTotalPage();
		TransferData.HTTPDataSource dataSource = httpRequest.request("voiceip", getModuleId(), "LoginsAmount", getContractId(), "date1", dateFrom, "date2", dateTo, "direct", callType, "pageIndex", page.getPageIndex(), "pageSize", page.getPageSize(), "show_all", 1, "output", type, "contentType", "html");
		DateTimeFormatter formatter = new DateTimeFormatterBuilder().appendLocalized(FormatStyle.MEDIUM, null).toFormatter(localeBean.getLocale());
		// Same naming as the destinations export, with the prefix "report_total_".
		String fileName = Utils.maskBlank(dataSource.getName(), "report_total_" + formatter.format(dateFrom) + '.' + type);
		writeToOutput(dataSource.getInputStream(), fileName, dataSource.getContentType(), true);
	}
}
