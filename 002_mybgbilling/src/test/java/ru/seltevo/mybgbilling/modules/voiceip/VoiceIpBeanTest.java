/*
 * Tests how VoiceIpBean reads paging from a report's XML answer and how it limits the report
 * period. getPage takes a supplier of the answer Document and the asked Page. The test reads the
 * resulting Page through get().
 */
package ru.seltevo.mybgbilling.modules.voiceip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

import ru.seltevo.common.model.Page;

/** The paging read from a report's answer, and the one-month period of the VoIP (and phone) reports. */
class VoiceIpBeanTest {

    private final VoiceIpBean bean = new VoiceIpBean();

    private static Document xml(String text) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void pageFollowsTheAnswerWithinItsPageCount() throws Exception {
        // The asked page has index 5 and size 15. The answer gives 3 pages and 40 records, so the
        // index is cut to 3 and the count is taken from the answer.
        Page asked = new Page(5, 15);
        Document answer = xml("<data><table pageIndex='5' pageSize='15' pageCount='3' recordCount='40'/></data>");
        Page page = bean.getPage(() -> answer, asked).get();
        assertEquals(3, page.getPageIndex());
        assertEquals(40, page.getRecordCount());

        asked.setRecordCount(70);
        // The answer has no table element, so the asked page is kept. 70 records at 15 a page
        // round up to 5 pages, and index 5 stays.
        Document empty = xml("<data/>");
        page = bean.getPage(() -> empty, asked).get();
        assertEquals(5, page.getPageIndex());
        assertEquals(5, page.getPageCount());

        // A null answer gives page 1 and keeps the asked size of 15.
        page = bean.getPage(() -> null, asked).get();
        assertEquals(1, page.getPageIndex());
        assertEquals(15, page.getPageSize());
    }

    @Test
    void periodEndsInTheMonthItStarts() {
        // An end date in a later month is moved to the last day of the start month. An end inside
        // the month is kept, and a null end becomes the last day of the month.
        bean.setDateFrom(LocalDate.of(2026, 3, 1));
        bean.setDateTo(LocalDate.of(2026, 4, 10));
        assertEquals(LocalDate.of(2026, 3, 31), bean.getDateTo());
        bean.setDateTo(LocalDate.of(2026, 3, 10));
        assertEquals(LocalDate.of(2026, 3, 10), bean.getDateTo());
        bean.setDateTo(null);
        assertEquals(LocalDate.of(2026, 3, 31), bean.getDateTo());
    }
}
