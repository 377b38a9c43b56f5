/*
 * Static counterparts of Xml's select methods that build a fresh XPath evaluator on every call, so
 * no evaluator is shared between calls. Evaluation errors become BGException, and node sets are
 * passed to XMLUtils.elements.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.XMLUtils;

public class XmlUtils {
    public static Iterable<Element> elements(final NodeList nodeList) {
        return XMLUtils.elements(nodeList);
    }

    /**
     * Unlike Xml.select, there is no null check; the item goes to XPath as given.
     */
    public static String select(Object item, String expression) throws BGException {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            return xpath.evaluate(expression, item);
        } catch (XPathExpressionException e) {
            throw new BGException(e.getMessage(), e);
        }
    }

    /**
     * The NODESET constant makes evaluate return a node list, which makes the cast valid.
     */
    public static Iterable<Element> selectElements(Object item, String expression) throws BGException {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            NodeList nodeList = (NodeList) xpath.evaluate(expression, item, XPathConstants.NODESET);
            return XMLUtils.elements(nodeList);
        } catch (XPathExpressionException e) {
            throw new BGException(e.getMessage(), e);
        }
    }

    /**
     * The broad catch also wraps a failed Element cast, for example when the expression selects an
     * attribute.
     */
    public static Object selectElement(Object item, String expression) throws BGException {
        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            return (Element) xpath.evaluate(expression, item, XPathConstants.NODE);
        } catch (Exception e) {
            throw new BGException(e.getMessage(), e);
        }
    }
}
