/*
 * Wraps an Xml document as a Mensaje. Both constructors that parse and parseMessage catch parser
 * errors, log them at SEVERE and leave the document null, after which toString and getSaldoActual
 * throw NullPointerException. The balance comes from the root element's saldoActual attribute. The
 * pending-messages state is always UNKNOWN, so CommunicationsModule never changes the
 * MessageManager flag for XML replies.
 */
package mx.com.draledor.m.communications;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import mx.com.draledor.criptografia.Xml;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class MensajeXML implements Mensaje {
  private static final String ATRIBUTO_SALDO_ACTUAL = "saldoActual";
  
  private Xml xml;
  
  public MensajeXML() {
    try {
      xml = new Xml();
    } catch (ParserConfigurationException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
      xml = null;
    }
  }
  
  public MensajeXML(String xml) {
    try {
      this.xml = new Xml(xml);
    } catch (ParserConfigurationException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
    } catch (SAXException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
    } catch (IOException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
    }
  }  
  
  /**
   * Keeps the given instance as is.
   */
  public MensajeXML(Xml xml) {
    this.xml = xml;
  }
  
  public Xml getXml() {
    return this.xml;
  }
  
  @Override
  public void parseMessage(String message) {
    try {
      // The previous document is replaced on success and discarded on failure.
      this.xml = new Xml(message);
    } catch (ParserConfigurationException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
      this.xml = null;
    } catch (SAXException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
      this.xml = null;
    } catch (IOException e) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No se pudo crear el objeto XML", e);
      this.xml = null;
    }
  }

  @Override
  public String toString() {
    return xml.toString();
  }

  @Override
  public Double getSaldoActual() {
    Element nodo = xml.getDocumentElement();
    // DOM returns "" for an absent attribute, so both absent and empty give null;
    // saldoActual="150.5" gives 150.5, and non-numeric text throws NumberFormatException.
    return nodo.getAttribute(ATRIBUTO_SALDO_ACTUAL) != null && 
        !nodo.getAttribute(ATRIBUTO_SALDO_ACTUAL).isEmpty() ? Double.valueOf(nodo.getAttribute(ATRIBUTO_SALDO_ACTUAL)) : null;
  }

  @Override
  public MensajesPendientes hasMensajesPendientes() {
    return MensajesPendientes.UNKNOWN;
  }
}
