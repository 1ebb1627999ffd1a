/*
 * Service code sent as four ASCII digits before each payload and compared with the reply's first
 * four bytes.
 */
package mx.com.draledor.m.communications;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public class TipoServicio {
  short value;
  
  public TipoServicio(short value) {
    this.value = value;
  }
  
  public short getValue() {
    return value;
  }
  
  public byte[] getBytes() {
    byte[] bs = null;
    try {
      // Zero-padded, so 12 becomes "0012".
      bs = String.format(Locale.ENGLISH, "%04d", value).getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
    }
    return bs;
  }
}
