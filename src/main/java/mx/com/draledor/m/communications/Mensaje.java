/*
 * Contract for request and reply messages: text encoding and decoding, balance and
 * pending-messages state.
 */
package mx.com.draledor.m.communications;

public interface Mensaje {
  public enum MensajesPendientes {
    YES,
    NO,
    UNKNOWN
  }
  
  void parseMessage(String message);
  String toString();
  Double getSaldoActual();
  MensajesPendientes hasMensajesPendientes();
}
