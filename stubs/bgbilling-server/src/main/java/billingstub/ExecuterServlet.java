/* Billing server stand-in: the plain XML requests of the phone and voiceip modules. */
package billingstub;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import ru.seltevo.common.Utils;

/**
 * The executer: a form post of module, mid, action, cid, the action's parameters, user and pswd, answered with an XML
 * document (or, with output=csv|html, the report's table as a file). Lists (items) are
 * {@code <data><items|logins><item id title/></...></data>}; reports are
 * {@code <data><table pageIndex pageSize pageCount recordCount><data><row .../></data></table></data>}.
 * <ul>
 * <li>phone: ClientItemList (datefrom, dateto), ReportAmount, ReportDirect, ReportService, ReportSession (items, date1, date2);</li>
 * <li>voiceip: GetLogins, LoginsAmount, LoginDirect, LoginSessions (id, date1, date2, direct: 0 all, 1 incoming, 2 outgoing).</li>
 * </ul>
 * Numbers are "phoneItems" and "voipLogins" (contractId, title, dateFrom, dateTo), their calls "phoneCalls" and
 * "voipCalls" (accountId, start, from, to, duration, destination, service, direction, amount).
 */
@WebServlet("/executer")
public class ExecuterServlet extends HttpServlet {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        Map<String, Object> server = State.get().setting("server");
        if (!server.get("user").equals(request.getParameter("user")) || !server.get("password").equals(request.getParameter("pswd"))) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access denied: wrong user or password");
            return;
        }
        String module = request.getParameter("module");
        String action = request.getParameter("action");
        int contractId = Utils.parseInt(request.getParameter("cid"), 0);
        boolean phone = "phone".equals(module);
        if (!phone && !"voiceip".equals(module)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown module " + module);
            return;
        }
        List<Map<String, Object>> accounts = State.get().find(phone ? "phoneItems" : "voipLogins", r -> State.integer(r, "contractId") == contractId);
        if ("ClientItemList".equals(action) || "GetLogins".equals(action)) {
            LocalDate from = day(request.getParameter("datefrom"));
            LocalDate to = day(request.getParameter("dateto"));
            StringBuilder xml = new StringBuilder("<data><" + (phone ? "items" : "logins") + ">");
            for (Map<String, Object> account : accounts) {
                LocalDate accountTo = State.localDate(account, "dateTo");
                if ((to == null || !State.localDate(account, "dateFrom").isAfter(to)) && (from == null || accountTo == null || !accountTo.isBefore(from))) {
                    xml.append("<item id=\"").append(State.integer(account, "id")).append("\" title=\"").append(escape(State.string(account, "title")))
                            .append("\" date1=\"").append(DAY.format(State.localDate(account, "dateFrom")))
                            .append("\" date2=\"").append(accountTo != null ? DAY.format(accountTo) : "").append("\"/>");
                }
            }
            send(response, xml.append("</").append(phone ? "items" : "logins").append("></data>").toString());
            return;
        }

        // the calls of the chosen accounts (all the contract's when none or for LoginsAmount) in the days and direction
        String ids = request.getParameter(phone ? "items" : "id");
        Set<Integer> chosen = ids == null || ids.isBlank() || "LoginsAmount".equals(action) ? Set.of() : Utils.toIntegerSet(ids);
        Map<Integer, String> titles = accounts.stream().filter(a -> chosen.isEmpty() || chosen.contains(State.integer(a, "id")))
                .collect(Collectors.toMap(a -> State.integer(a, "id"), a -> State.string(a, "title"), (a, b) -> a, LinkedHashMap::new));
        LocalDate from = day(request.getParameter("date1"));
        LocalDate to = day(request.getParameter("date2"));
        int direct = Utils.parseInt(request.getParameter("direct"), 0);
        List<Map<String, Object>> calls = State.get().find(phone ? "phoneCalls" : "voipCalls", r -> titles.containsKey(State.integer(r, "accountId"))
                && (from == null || !start(r).toLocalDate().isBefore(from)) && (to == null || !start(r).toLocalDate().isAfter(to))
                && (direct == 0 || State.integer(r, "direction") == direct));

        List<Map<String, String>> rows;
        switch (action) {
            case "ReportAmount":
            case "LoginsAmount":
                rows = totals(calls, r -> titles.get(State.integer(r, "accountId")));
                break;
            case "ReportDirect":
            case "LoginDirect":
                rows = totals(calls, r -> State.string(r, "destination"));
                break;
            case "ReportService":
                rows = totals(calls, r -> State.string(r, "service"));
                break;
            case "ReportSession":
            case "LoginSessions":
                rows = calls.stream().sorted((a, b) -> start(a).compareTo(start(b))).map(r -> {
                    Map<String, String> row = new LinkedHashMap<>();
                    row.put("time", TIME.format(start(r)));
                    row.put("from_to", State.string(r, "from") + " / " + State.string(r, "to"));
                    row.put("destination", State.string(r, "destination"));
                    row.put("duration", String.valueOf(State.integer(r, "duration")));
                    row.put("amount", State.decimal(r, "amount").toPlainString());
                    return row;
                }).collect(Collectors.toList());
                break;
            default:
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "unknown action " + action);
                return;
        }

        String output = request.getParameter("output");
        if ("csv".equals(output) || "html".equals(output)) {
            StringBuilder file = new StringBuilder("csv".equals(output) ? "" : "<html><body><table>");
            List<String> columns = rows.isEmpty() ? List.of() : new ArrayList<>(rows.get(0).keySet());
            file.append("csv".equals(output) ? String.join(";", columns) + "\n" : "<tr><th>" + String.join("</th><th>", columns) + "</th></tr>");
            for (Map<String, String> row : rows) {
                file.append("csv".equals(output) ? String.join(";", row.values()) + "\n"
                        : "<tr><td>" + row.values().stream().map(ExecuterServlet::escape).collect(Collectors.joining("</td><td>")) + "</td></tr>");
            }
            file.append("csv".equals(output) ? "" : "</table></body></html>");
            response.setContentType(("csv".equals(output) ? "text/csv" : "text/html") + ";charset=UTF-8");
            response.setHeader("Content-Disposition", "attachment; filename=\"" + action + "." + output + "\"");
            response.getOutputStream().write(file.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }

        int pageSize = Math.max(1, Utils.parseInt(request.getParameter("pageSize"), 15));
        int pageCount = Math.max(1, (rows.size() + pageSize - 1) / pageSize);
        int pageIndex = Math.min(Math.max(1, Utils.parseInt(request.getParameter("pageIndex"), 1)), pageCount);
        StringBuilder xml = new StringBuilder("<data><table pageIndex=\"" + pageIndex + "\" pageSize=\"" + pageSize + "\" pageCount=\"" + pageCount
                + "\" recordCount=\"" + rows.size() + "\"><data>");
        for (Map<String, String> row : rows.subList((pageIndex - 1) * pageSize, Math.min(rows.size(), pageIndex * pageSize))) {
            xml.append("<row");
            row.forEach((name, value) -> xml.append(' ').append(name).append("=\"").append(escape(value)).append('"'));
            xml.append("/>");
        }
        send(response, xml.append("</data></table></data>").toString());
    }

    /** One row per key: title, calls, seconds and cost. */
    private static List<Map<String, String>> totals(List<Map<String, Object>> calls, Function<Map<String, Object>, String> key) {
        return calls.stream().collect(Collectors.groupingBy(key, LinkedHashMap::new, Collectors.toList())).entrySet().stream().map(e -> {
            Map<String, String> row = new LinkedHashMap<>();
            row.put("title", e.getKey());
            row.put("count", String.valueOf(e.getValue().size()));
            row.put("duration", String.valueOf(e.getValue().stream().mapToInt(r -> State.integer(r, "duration")).sum()));
            row.put("amount", e.getValue().stream().map(r -> State.decimal(r, "amount")).reduce(BigDecimal.ZERO, BigDecimal::add).toPlainString());
            return row;
        }).collect(Collectors.toList());
    }

    private static LocalDateTime start(Map<String, Object> call) {
        return LocalDateTime.parse(State.string(call, "start"));
    }

    private static LocalDate day(String value) {
        return value == null || value.isBlank() ? null : LocalDate.parse(value, DAY);
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpServletResponse response, String xml) throws IOException {
        response.setContentType("text/xml;charset=UTF-8");
        response.getOutputStream().write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }
}
