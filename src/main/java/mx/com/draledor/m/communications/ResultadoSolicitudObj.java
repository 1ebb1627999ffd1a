/*
 * Adds an optional typed payload to ResultadoSolicitud; it stays null until setData is called.
 */
package mx.com.draledor.m.communications;

public class ResultadoSolicitudObj<T> extends ResultadoSolicitud {
  private T data;

  ResultadoSolicitudObj(boolean ok, short codigoRespuesta, String descRespuesta) {
    super(ok, codigoRespuesta, descRespuesta);
  }
  
  ResultadoSolicitudObj(short codigoRespuesta, String descRespuesta) {
    this(codigoRespuesta == 0, codigoRespuesta, descRespuesta);
  }
  
  public T getData() {
    return data;
  }
  
  public void setData(T data) {
    this.data = data;
  }
}
