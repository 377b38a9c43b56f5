/* Billing server stand-in: calls of the voice module (call log, detail report, export). */
package billingstub;

import jakarta.activation.DataHandler;
import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;
import jakarta.mail.util.ByteArrayDataSource;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceSession;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceSessionFilter;
import ru.seltevo.bgbilling.modules.voice.common.bean.report.SessionDetail;
import ru.seltevo.bgbilling.modules.voice.common.bean.report.SessionDetailReportItem;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceSessionService;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;

@WebService(endpointInterface = "ru.seltevo.bgbilling.modules.voice.common.service.VoiceSessionService", serviceName = "VoiceSessionService", targetNamespace = "http://service.common.voice.modules.bgbilling.seltevo.ru/", portName = "VoiceSessionServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class VoiceSessionServiceImpl extends Endpoint implements VoiceSessionService {

    private static Date start(Map<String, Object> r) {
        return Date.from(LocalDateTime.parse(State.string(r, "start")).atZone(ZoneId.systemDefault()).toInstant());
    }

    /** The calls of the filter's contracts and accounts (none: all) within [hourFrom, hourTo), oldest first. */
    private List<Map<String, Object>> calls(VoiceSessionFilter filter) {
        return state().find("voiceSessions", r -> filter.getContractIds() != null && filter.getContractIds().contains(State.integer(r, "contractId"))
                        && (filter.getAccountIds() == null || filter.getAccountIds().isEmpty() || filter.getAccountIds().contains(State.integer(r, "accountId")))
                        && (filter.getHourFrom() == null || !start(r).before(filter.getHourFrom()))
                        && (filter.getHourTo() == null || start(r).before(filter.getHourTo()))
                        && (!filter.isOnlyCharged() || State.decimal(r, "amount").signum() > 0))
                .stream().sorted(Comparator.comparing(VoiceSessionServiceImpl::start)).collect(Collectors.toList());
    }

    @Override
    public Result<VoiceSession> voiceSessionLogContractList(VoiceSessionFilter filter, Page page) throws BGException {
        return Paging.of(calls(filter).stream().map(r -> {
            VoiceSession session = new VoiceSession();
            session.setId(State.integer(r, "id"));
            session.setAccountId(State.integer(r, "accountId"));
            session.setSessionStart(start(r));
            session.setDuration(State.integer(r, "duration"));
            session.setFromNumber(State.string(r, "from"));
            session.setToNumber(State.string(r, "to"));
            session.setDestinationId(State.integer(r, "destinationId"));
            session.setAmount(State.decimal(r, "amount"));
            return session;
        }).collect(Collectors.toList()), page);
    }

    private static <T> SessionDetail<T> group(String title, List<T> list, List<Map<String, Object>> calls) {
        SessionDetail<T> group = new SessionDetail<>();
        group.setTitle(title);
        group.setList(list);
        group.setCount(calls.size());
        group.setDuration(calls.stream().mapToLong(r -> State.integer(r, "duration")).sum());
        group.setAmount(calls.stream().map(r -> State.decimal(r, "amount")).reduce(BigDecimal.ZERO, BigDecimal::add));
        return group;
    }

    @Override
    public Result<SessionDetail<SessionDetail<SessionDetailReportItem>>> voiceSessionDetailReport(VoiceSessionFilter filter, Page page) throws BGException {
        Map<Integer, List<Map<String, Object>>> byAccount = calls(filter).stream()
                .collect(Collectors.groupingBy(r -> State.integer(r, "accountId"), LinkedHashMap::new, Collectors.toList()));
        List<SessionDetail<SessionDetail<SessionDetailReportItem>>> accounts = new ArrayList<>();
        byAccount.forEach((accountId, calls) -> {
            List<SessionDetail<SessionDetailReportItem>> destinations = new ArrayList<>();
            calls.stream().collect(Collectors.groupingBy(r -> State.integer(r, "destinationId"), LinkedHashMap::new, Collectors.toList()))
                    .forEach((destinationId, destinationCalls) -> destinations.add(group(State.string(state().byId("voiceDestinations", destinationId), "title"),
                            destinationCalls.stream().map(r -> {
                                SessionDetailReportItem item = new SessionDetailReportItem();
                                item.setSessionStart(start(r));
                                item.setDuration(State.integer(r, "duration"));
                                item.setFromNumber(State.string(r, "from"));
                                item.setToNumber(State.string(r, "to"));
                                item.setAmount(State.decimal(r, "amount"));
                                return item;
                            }).collect(Collectors.toList()), destinationCalls)));
            accounts.add(group(State.string(state().byId("voiceAccounts", accountId), "title"), destinations, calls));
        });
        return Paging.of(accounts, page);
    }

    /** The calls as CSV lines: start, from, to, seconds, destination, cost. */
    @Override
    public DataHandler voiceSessionDetailExport(VoiceSessionFilter filter, String type) throws BGException {
        if (!"csv".equals(type)) {
            throw new BGException("Unknown export type: " + type);
        }
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        StringBuilder csv = new StringBuilder("start;from;to;seconds;destination;amount\n");
        for (Map<String, Object> r : calls(filter)) {
            csv.append(format.format(start(r))).append(';').append(State.string(r, "from")).append(';').append(State.string(r, "to"))
                    .append(';').append(State.integer(r, "duration")).append(';')
                    .append(State.string(state().byId("voiceDestinations", State.integer(r, "destinationId")), "title"))
                    .append(';').append(State.decimal(r, "amount")).append('\n');
        }
        return new DataHandler(new ByteArrayDataSource(csv.toString().getBytes(StandardCharsets.UTF_8), "text/csv"));
    }
}
