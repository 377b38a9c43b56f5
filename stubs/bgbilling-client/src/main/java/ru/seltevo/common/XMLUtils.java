/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;

public class XMLUtils {

    /** The elements of a node list, other nodes skipped. */
    public static Iterable<Element> elements(NodeList nodeList) {
        List<Element> result = new ArrayList<>();
        for (int i = 0; nodeList != null && i < nodeList.getLength(); i++) {
            if (nodeList.item(i) instanceof Element) {
                result.add((Element) nodeList.item(i));
            }
        }
        return result;
    }

    public static void serialize(Node node, OutputStream out, String encoding) throws BGException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
            transformer.transform(new DOMSource(node), new StreamResult(out));
        } catch (Exception e) {
            throw new BGException(e);
        }
    }
}
