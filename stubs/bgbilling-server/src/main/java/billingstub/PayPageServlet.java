/* Billing server stand-in: the payment page of the payment systems, served by the stand-in itself. */
package billingstub;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * The page a payment system shows the customer ({@code /pay?transactionId=N}, reached by redirect or by a posted
 * form): the transaction and its parameters, and a link back to the site ({@code /pay/return}), which sends the
 * browser to the success address when the transaction is paid and to the failure address otherwise. The page
 * never pays: only a test's own call {@code POST /pay/paid?transactionId=N} marks the transaction paid.
 */
@WebServlet({"/pay", "/pay/return", "/pay/paid"})
public class PayPageServlet extends HttpServlet {

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> transaction = transaction(request);
        if (transaction == null || request.getServletPath().equals("/pay/paid")) {
            response.sendError(transaction == null ? HttpServletResponse.SC_NOT_FOUND : HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        } else if (request.getServletPath().equals("/pay/return")) {
            response.sendRedirect(State.string(transaction, State.flag(transaction, "paid") ? "successUrl" : "failureUrl"));
        } else {
            page(transaction, response);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Map<String, Object> transaction = transaction(request);
        if (transaction == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        } else if (request.getServletPath().equals("/pay/paid")) {
            transaction.put("paid", true);
            response.setContentType("text/plain;charset=UTF-8");
            response.getWriter().print("paid");
        } else {
            doGet(request, response);
        }
    }

    private static Map<String, Object> transaction(HttpServletRequest request) {
        String id = request.getParameter("transactionId");
        return id != null ? State.get().first("transactions", r -> String.valueOf(r.get("id")).equals(id)) : null;
    }

    @SuppressWarnings("unchecked")
    private static void page(Map<String, Object> transaction, HttpServletResponse response) throws IOException {
        response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<!DOCTYPE html><html><head><title>Оплата</title></head><body>");
        out.println("<h1>Платёжная система (стенд)</h1><table id=\"params\">");
        for (Map.Entry<String, String> param : new TreeMap<>((Map<String, String>) transaction.get("params")).entrySet()) {
            out.println("<tr><th>" + escape(param.getKey()) + "</th><td id=\"" + escape(param.getKey()) + "\">" + escape(param.getValue()) + "</td></tr>");
        }
        out.println("</table>");
        out.println("<p><a id=\"return\" href=\"pay/return?transactionId=" + transaction.get("id") + "\">Вернуться в магазин</a></p>");
        out.println("</body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
