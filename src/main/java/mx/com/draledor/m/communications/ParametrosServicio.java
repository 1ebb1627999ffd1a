/*
 * Numeric keys for the fields of MensajePlano messages exchanged with the server; each constant is
 * the number written before ":" in the encoded text. The fields are primitive shorts, so passing
 * them to MensajePlano's Short parameters autoboxes them. Map lookups still match because Short
 * compares by value. The private constructor prevents instances.
 */
package mx.com.draledor.m.communications;

/**
 * Lista con los parámetros usados en las interacciones con el servidor
 * de datos.
 */
public class ParametrosServicio {
  public static short ID_HARDWARE = 3;
  public static short CAJA = 4;
  /**
   * A value of 0 marks success in simpleRequest; any other value gives a failed result.
   */
  public static short COD_RESPUESTA = 13;
  /**
   * Also used as the exception text when a reply's service code does not match.
   */
  public static short DES_RESPUESTA = 14;
  public static short NOMBRE_CLIENTE = 103;
  public static short FECHA = 201;
  public static short HORA = 202;
  public static short NUM_TELEFONO = 205;
  public static short MONTO = 206;
  public static short COD_AUTORIZACION = 209;
  public static short NIP = 230;
  public static short NIP_NUEVO = 231;
  /**
   * Parsed with Double.parseDouble and passed to ConsultorSaldo.
   */
  public static short SALDO = 232;
  public static short FECHA_DEPOSITO = 233;
  public static short CUENTA_DEPOSITO = 234;
  public static short MONTO_DEPOSITO = 235;
  public static short REFERENCIA_DEPOS = 237;
  public static short HARDWARE_DESTINO = 238;
  /**
   * The value "S" means messages are pending; any other present value means none.
   */
  public static short TIENE_MENSAJES = 239;
  public static short ULTIMO_MSG_LEIDO = 240;
  public static short ESTATUS_MENSAJES = 241;
  public static short STATUS_TRANSACC = 248;
  public static short USAR_NIP = 250;
  public static short FECHA_HORA_ACT = 1512;
  public static short FECHA_ACTUAL = 1524;
  public static short HORA_ACTUAL = 1525;
  public static short EMAIL = 9801;
  public static short CLAVE_DAT = 9802;
  public static short NOMBRE_PERSONA = 9803;
  public static short URL_MEDUSA = 9804;
  public static short PUERTO_MEDUSA = 9805;
  public static short NOMBRE_DAT = 9806;
  public static short CLAVE_ACTIVACION = 9807;
  public static short COMISION = 9808;
  public static short NIP_GENERADO = 9809;
  public static short DES_ERROR_CONF = 9810;
  public static short RECUPERAR_SALDOS = 9811;
  public static short XML = 9812;
  public static short FECHA_DESDE = 9813;
  public static short BORRAR_MSG_RECUP = 9816;
  public static short ID_HARDWARE_HIJO = 9818;
  public static short TIPO_TRANSACCION = 9819;
  public static short LEYENDA_1 = 9820;
  public static short TELEFONO_1 = 9821;
  public static short LEYENDA_2 = 9822;
  public static short TELEFONO_2 = 9823;
  public static short TELEFONO_ACTIVO = 9824;
  
  private ParametrosServicio() {
  }
}
