/*
 * Holds one DOM Document that is either created empty or parsed from text. It builds a message as
 * a root element and child rows that each start with one attribute, and it serializes the document
 * back to text. Each constructor gets its own DocumentBuilder. On an empty instance, createRoot
 * must come before addChild, because the parent passed to addChild has to belong to this document.
 */
package mx.com.draledor.criptografia;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM document carried by the XML messages: a root element whose rows r1..rN are its children,
 * with the data in attributes.
 */
public class Xml {
	/**
	 * The tree that every method reads or changes; each constructor sets it once.
	 */
	private Document document;
	
	public Xml() throws ParserConfigurationException {
		document = newBuilder().newDocument();
	}
	
	public Xml(String xml) throws ParserConfigurationException, SAXException, IOException {
		// The StringReader lets the parser read the characters of the string. Malformed text
		// throws SAXException.
		document = newBuilder().parse(new InputSource(new StringReader(xml)));
	}
	
	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
	
	public Element getDocumentElement() {
		// Returns null until a root exists, for example on a new Xml() before createRoot is
		// called.
		return document.getDocumentElement();
	}
	
	public Element createRoot(String nombre, String atributo, String valor) {
		Element root = document.createElement(nombre);
		root.setAttribute(atributo, valor);
		// A DOM Document holds one root element, so a second createRoot call makes appendChild
		// throw a DOMException.
		document.appendChild(root);
		return root;
	}
	
	public Element addChild(Element padre, String nombre, String atributo, String valor) {
		Element hijo = document.createElement(nombre);
		// Each call sets one attribute; further attributes go on the returned element through
		// setAttribute.
		hijo.setAttribute(atributo, valor);
		padre.appendChild(hijo);
		return hijo;
	}
	
	/**
	 * The document as text, without the XML declaration; an empty document gives "".
	 */
	@Override
	public String toString() {
		StringWriter writer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(document), new StreamResult(writer));
		} catch (TransformerException e) {
			// A transform failure is returned as text instead of being thrown, so toString never
			// passes a TransformerException to its caller.
			return "";
		}
		return writer.toString();
	}
}
