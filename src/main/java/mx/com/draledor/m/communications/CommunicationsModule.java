/*
 * Sends one encrypted request per TCP connection and decodes the reply. enviarMensaje encrypts the
 * message text with the cipher from the subclass's getCripter. It writes a length-prefixed frame
 * holding a four-byte service code and the ciphertext to the configured host and port, then reads
 * a reply frame of the same shape and closes the socket. If the reply code matches the request
 * code, the decrypted text is parsed into the caller's message, and its pending-messages flag and
 * balance are passed to the MessageManager and ConsultorSaldo singletons. Otherwise the text is
 * treated as an error. simpleRequest turns the outcome into a ResultadoSolicitud.
 */
package mx.com.draledor.m.communications;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.net.SocketFactory;

import mx.com.draledor.criptografia.Criptografia;
import mx.com.draledor.m.mensajesRam.MessageManager;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public abstract class CommunicationsModule {
  private String url;
  private int puerto;
  
  public CommunicationsModule(String url, int puerto) {
    this.url = url;
    this.puerto = puerto;
  }
  
  /**
   * Método genérico para el envío del mensaje al servidor y la recepción
   * de la respuesta correspondiente.
   * 
   * @param servicio  Tipo de servicio solicitado
   * @param mensajeEnviar  Mensaje a enviar
   * @param mensajeRecibido  Mensaje de respuesta
   * @throws ApeiClientException  En caso de que ocurra algún error durante las comunicaciones
   */
  protected void enviarMensaje(TipoServicio servicio, Mensaje mensajeEnviar, Mensaje mensajeRecibido) throws ApeiClientException {
    // Se encripta el mensaje
    byte[] peticionEncriptada;
    // An empty message text sends no payload, so the frame carries only the service code and its
    // length is 4.
    try {
      if (mensajeEnviar.toString().equals(""))
        peticionEncriptada = new byte[0];
      else
        peticionEncriptada = encriptar(mensajeEnviar.toString());
    }
    catch( Exception ex ) {
      // The underlying cause is dropped; the caller sees only this message.
      throw new ApeiClientException("Problema durante la encriptación");
    }
    
    Socket socketCliente = null;
    byte[] respuesta;
    // Four bytes match TipoServicio.getBytes, which produces four ASCII digits for codes 0 to
    // 9999.
    byte[] cveRespuesta = new byte[4];
    
    SocketFactory socketFactory = SocketFactory.getDefault();
 
    try {
      // Se hace la conección
      socketCliente = socketFactory.createSocket(url, puerto);
      
      // Se obtienen los streams del socket para lectura y escritura
      OutputStream outToServer = socketCliente.getOutputStream();
      DataOutputStream out = new DataOutputStream(outToServer);
        
      // The length counts the service code plus the ciphertext, so a 100-byte ciphertext is
      // announced as 104.
      out.writeInt(peticionEncriptada.length + 4);
      out.write(servicio.getBytes());
      out.write(peticionEncriptada);
      
      // Se obtiene la respuesta
      out.flush();
      InputStream inputStream = socketCliente.getInputStream();
      DataInputStream dataInput = new DataInputStream(inputStream);
      
      int tamanoRespuesta = dataInput.readInt();
      // A reply shorter than 4 bytes cannot hold a service code.
      if (tamanoRespuesta < 4)
        throw new IOException("Longitud de respuesta inválida");
      
      dataInput.readFully(cveRespuesta);
      // The rest of the frame is read in chunks, so memory grows only with bytes actually
      // received, not with the announced length.
      respuesta = leerBytes(dataInput, tamanoRespuesta - 4);
    }
    catch(UnknownHostException ex) {
      throw new ApeiClientException("Servidor no disponible. Intente más tarde");
    }
    catch(Exception ex) {
      // End of stream, an invalid length and any other I/O failure all surface with this same
      // message.
      throw new ApeiClientException("Servidor no disponible. Intente más tarde");
    }
    finally {
      // Runs on every path, so the connection is never reused across requests.
      if (socketCliente != null)
        try {socketCliente.close();} catch(IOException ex) {}
    }

    if(respuesta != null){
      // Decryption happens before the code check, so error replies must be encrypted too.
      String decodedResp = new String(desencriptar(respuesta), Charset.forName("UTF-8"));
      if (Arrays.equals(servicio.getBytes(), cveRespuesta))
      {
        mensajeRecibido.parseMessage(decodedResp);
        this.setServerHasMessages(mensajeRecibido.hasMensajesPendientes());
        this.setSaldoActual(mensajeRecibido.getSaldoActual());
      }
      else {
        // A mismatched code is read as a plain key:value error reply, whatever message type was
        // requested; its DES_RESPUESTA text becomes the exception message, or the whole decoded
        // text if that key is absent.
        MensajePlano respError = new MensajePlano();
        respError.parseMessage(decodedResp);
        if (respError.containsKey(ParametrosServicio.DES_RESPUESTA))
          throw new ApeiClientException(respError.valueOf(ParametrosServicio.DES_RESPUESTA));
        else
          throw new ApeiClientException(decodedResp);
      }
    }
  }
  
  protected ResultadoSolicitud simpleRequest(TipoServicio tipoServicio, Mensaje solicitud) {
    return simpleRequest(tipoServicio, solicitud, new MensajePlano());
  }
  
  /**
   * Same as simpleRequest, leaving the whole response in respuesta for the caller to read.
   */
  protected ResultadoSolicitud simpleRequest(TipoServicio tipoServicio, Mensaje solicitud, MensajePlano respuesta) {
    try {
      enviarMensaje(tipoServicio, solicitud, respuesta);
      
    } catch (ApeiClientException e) {
      // Communication or decryption failures become a failed result with code 1 and the exception
      // text.
      return new ResultadoSolicitud(false, (short) 1, e.getMessage());
    }
    
    // Success comes from COD_RESPUESTA being 0: a reply of "13:0;14:Exitosa" yields OK with code
    // 0. A reply without that key makes parseShort throw NumberFormatException.
    return new ResultadoSolicitud(
        Short.parseShort(
            respuesta.valueOf(ParametrosServicio.COD_RESPUESTA)), 
            respuesta.valueOf(ParametrosServicio.DES_RESPUESTA));
  }
  
  /**
   * Because this is an inner class, new instances need an enclosing CommunicationsModule.
   */
  public class ApeiClientException extends Exception {
    private static final long serialVersionUID = -271955853863496863L;

    public ApeiClientException(String message) {
      super(message);
    }
  }
  
  /**
   * Loops because read may return fewer bytes than asked; -1 before tamano bytes arrive raises
   * EOFException, and tamano 0 returns an empty array.
   */
  private static byte[] leerBytes(DataInputStream in, int tamano) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(tamano, 8192));
    byte[] bloque = new byte[8192];
    int restantes = tamano;
    while (restantes > 0) {
      int leidos = in.read(bloque, 0, Math.min(bloque.length, restantes));
      if (leidos < 0)
        throw new EOFException();
      buffer.write(bloque, 0, leidos);
      restantes -= leidos;
    }
    return buffer.toByteArray();
  }
  
  /**
   * The whole text is encoded as UTF-8 and encrypted in one call.
   */
  private byte[] encriptar(String data) throws Exception {
    byte[] cadena = data.getBytes("UTF-8");
    return getCripter().encriptar(cadena, 0, cadena.length);
  }
  
  /**
   * Every decryption failure maps to the same message, so the cause is not visible to callers.
   */
  private byte[] desencriptar(byte[] data) throws ApeiClientException {
    try {
      return getCripter().desEncriptar(data, 0, data.length);
    } catch (InvalidKeyException e) {
      throw new ApeiClientException("No se logró obtener la respuesta del servidor");
    } catch (IllegalBlockSizeException e) {
      throw new ApeiClientException("No se logró obtener la respuesta del servidor");
    } catch (BadPaddingException e) {
      throw new ApeiClientException("No se logró obtener la respuesta del servidor");
    } catch (Exception e) {
      throw new ApeiClientException("No se logró obtener la respuesta del servidor");
    }
  }
  
  private void setServerHasMessages(Mensaje.MensajesPendientes hasMessages) {
    // UNKNOWN leaves the stored flag unchanged; YES sets it true and NO sets it false.
    if (MessageManager.getInstance() != null && !hasMessages.equals(Mensaje.MensajesPendientes.UNKNOWN))
      MessageManager.getInstance().setHasPorRecuperar(hasMessages.equals(Mensaje.MensajesPendientes.YES));
  }
  
  private void setSaldoActual(Double saldo) {
    // A reply without a balance leaves the stored balance unchanged.
    if (saldo != null)
      ConsultorSaldo.getInstance().setSaldo(saldo);
  }

  /**
   * Called again on every encryption and decryption.
   */
  protected abstract Criptografia getCripter();
}
