/*
 * Wraps XPath queries for use from views. A single XPath evaluator, made in the constructor,
 * serves every select call on the same bean. Each select method returns null for a null context
 * item and turns XPath errors into BGException; selectElements passes its node set through
 * elements.
 */
package ru.seltevo.mybgbilling.kernel.common.utils;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;

@Named
@RequestScoped
public class Xml {
    /**
     * Created once per bean; request scope gives each request its own evaluator.
     */
    private XPath xpath ;

    public Xml() {
        xpath = XPathFactory.newInstance().newXPath();
    }

    /**
     * Keeps only Element nodes, dropping text, comment and other node kinds; a null list gives
     * null rather than an empty iterable.
     */
    public Iterable<Element> elements(final NodeList nodeList) {
        if(nodeList == null) {
            return null;
        }

        final List<Element> result = new ArrayList<Element>(nodeList.getLength());
        for (int i = 0; i < nodeList.getLength(); i++) {
            final Node n = nodeList.item(i);
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }

        return result;
    }

    /**
     * Returns the result's string value, so an expression matching nothing yields an empty string,
     * not null.
     */
    public String select(Object item, String expression) throws BGException {
        if(item == null) {
            return null;
        }
        try {
            return xpath.evaluate(expression, item);
        } catch (XPathExpressionException e) {
            throw new BGException(e.getMessage(), e);
        }
    }

    public Iterable<Element> selectElements(Object item, String expression) throws BGException {

        if(item == null) {
            return null;
        }

        try {
            NodeList nodeList = (NodeList) xpath.evaluate(expression, item, XPathConstants.NODESET);
            return elements(nodeList);
        } catch (XPathExpressionException e) {
            throw new BGException(e.getMessage(), e);
        }
    }

    /**
     * The broad catch also wraps a failed Element cast as BGException.
     */
    public Object selectElement(Object item, String expression) throws BGException {
        if(item == null) {
            return null;
        }
        try {
            return (Element) xpath.evaluate(expression, item, XPathConstants.NODE);
        } catch (Exception e) {
            throw new BGException(e.getMessage(), e);
        }
    }
}
