/*
 * Holds a message as a map from short keys to strings and converts it to and from encoded text.
 * parseMessage replaces the whole map. toString joins entries in HashMap iteration order, so field
 * order in the output is not fixed. getSaldoActual and hasMensajesPendientes read the SALDO and
 * TIENE_MENSAJES keys that CommunicationsModule uses.
 */
package mx.com.draledor.m.communications;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Short numeric keys with string values, written as "key:value" pairs separated by ";". A ":" or
 * ";" inside a value is written as "%3A" or "%3B".
 */
public class MensajePlano implements Mensaje, Serializable {
  private static final long serialVersionUID = -3234890173567084382L;
  private HashMap<Short,String> datos;
  
  public MensajePlano() {
    datos = new HashMap<Short, String>();
  }
  
  public void add(short clave, String valor) {
    datos.put(new Short(clave), valor);
  }
  
  public String valueOf(Short llave) {
    return datos.get(llave);
  }
  
  public Short getShort(Short llave) {
    // A missing key passes null to parseShort, which throws NumberFormatException.
    return Short.parseShort(datos.get(llave));
  }
  
  public boolean containsKey(Short llave) {
    return datos.containsKey(llave);
  }
  
  public void parseMessage(String message) {
    datos = new HashMap<Short,String>();
    String[] valores = message.split(";");
    String[] campos;
    
    for (String s : valores) {
      campos = s.split(":");
      // Splitting happens before unescaping: "13:0;14:OK%3B" gives {13="0", 14="OK;"}. Empty text
      // fails in parseShort with NumberFormatException.
      datos.put(Short.parseShort(campos[0]), campos[1].replace("%3A", ":").replace("%3B", ";"));
    }
  }
  
  public String toString() {
    String result = "";
    
    for ( Map.Entry<Short,String> unValor : datos.entrySet() ) {
      result = result.concat(unValor.getKey().toString() + ":" + 
          unValor.getValue().replace(":", "%3A").replace(";", "%3B") + ";");
    }
    
    // Drops the trailing ";"; an empty map yields "".
    if (!result.equals(""))
      result = result.substring(0, result.length() - 1);
    
    return result;
  }

  @Override
  public Double getSaldoActual() {
    Double d;
    
    if (!this.containsKey(ParametrosServicio.SALDO))
      d = null;
    else {
      String nvoSaldo = this.valueOf(ParametrosServicio.SALDO);
      d = Double.parseDouble(nvoSaldo);
    }
    
    return d;
  }

  @Override
  public MensajesPendientes hasMensajesPendientes() {
    // Only the value "S" means YES; any other present value means NO.
    return !this.containsKey(ParametrosServicio.TIENE_MENSAJES) ? 
        MensajesPendientes.UNKNOWN : 
        (this.valueOf(ParametrosServicio.TIENE_MENSAJES).equals("S") ? 
            MensajesPendientes.YES : 
            MensajesPendientes.NO);
  }
}
