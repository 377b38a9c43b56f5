/* Billing server stand-in: printable contract cards, built as PDF from the contract's data. */
package billingstub;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;

import jakarta.jws.HandlerChain;
import jakarta.jws.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * The cards of the seed ("contractCards") are offered to every contract; each names the lines it prints: title,
 * comment, dateFrom, balance (today's) and parameters (the text ones). Cyrillic needs a font with its letters: DejaVu
 * Sans where the system has it, else the PDF's own Helvetica.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService", serviceName = "ContractCardService", targetNamespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", portName = "ContractCardServicePort")
@HandlerChain(file = "/billingstub/handlers.xml")
public class ContractCardServiceImpl extends Endpoint implements ContractCardService {

    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    @Override
    public List<ContractCard> contractCardList(int contractId) throws BGException {
        return state().find("contractCards", r -> true).stream().map(r -> {
            ContractCard card = new ContractCard();
            card.setId(State.string(r, "id"));
            card.setTitle(State.string(r, "title"));
            return card;
        }).collect(Collectors.toList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public FileDto contractCardExport(int contractId, String contractCardId) throws BGException {
        Map<String, Object> card = state().first("contractCards", r -> contractCardId.equals(r.get("id")));
        Map<String, Object> contract = state().byId("contracts", contractId);
        if (card == null || contract == null) {
            throw new BGException("Card not found");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Font font = new File(FONT).exists() ? new Font(BaseFont.createFont(FONT, BaseFont.IDENTITY_H, BaseFont.EMBEDDED), 12) : new Font(Font.HELVETICA, 12);
            Document document = new Document();
            PdfWriter.getInstance(document, out);
            document.open();
            document.add(new Paragraph(State.string(card, "title"), new Font(font.getBaseFont(), 16)));
            for (String line : (List<String>) card.get("lines")) {
                switch (line) {
                    case "title":
                        document.add(new Paragraph("Договор № " + State.string(contract, "title"), font));
                        break;
                    case "comment":
                        document.add(new Paragraph(State.string(contract, "comment"), font));
                        break;
                    case "dateFrom":
                        document.add(new Paragraph("Дата заключения: " + DATE.format(State.localDate(contract, "dateFrom")), font));
                        break;
                    case "balance":
                        document.add(new Paragraph("Баланс на " + DATE.format(LocalDate.now()) + ": " + Money.balanceBefore(contractId, LocalDate.now().plusDays(1)), font));
                        break;
                    default:
                        Parameters.of(contractId).entrySet().stream().filter(e -> e.getValue() instanceof EntityAttrText)
                                .forEach(e -> document.add(new Paragraph(Parameters.title(e.getKey()) + ": " + ((EntityAttrText) e.getValue()).getValue(), font)));
                }
            }
            document.close();
        } catch (IOException e) {
            throw new BGException(e);
        }
        FileDto file = new FileDto();
        file.setFileName(contractCardId + ".pdf");
        file.setContentType("application/pdf");
        file.setData(Base64.getEncoder().encodeToString(out.toByteArray()));
        return file;
    }
}
