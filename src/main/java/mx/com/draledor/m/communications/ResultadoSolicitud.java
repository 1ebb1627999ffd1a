/*
 * Outcome of a request: success flag, response code and description. The two-argument constructor
 * sets success only for code 0, while the three-argument form sets it directly, as simpleRequest
 * does for failures with code 1.
 */
package mx.com.draledor.m.communications;

public class ResultadoSolicitud {
  private boolean OK;
  private short codigoRespuesta;
  private String descResputesta;
  
  ResultadoSolicitud(boolean ok, short codigoRespuesta, String descRespuesta) {
    this.OK = ok;
    this.codigoRespuesta = codigoRespuesta;
    this.descResputesta = descRespuesta;
  }
  
  ResultadoSolicitud(short codigoRespuesta, String descRespuesta) {
    this(codigoRespuesta == 0, codigoRespuesta, descRespuesta);
  }
  
  public boolean isOK() {
    return OK;
  }
  
  public short getCodigoRespuesta() {
    return codigoRespuesta;
  }
  
  public String getDescResputesta() {
    return descResputesta;
  }
}
