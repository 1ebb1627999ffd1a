package mx.com.draledor.criptografia;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric cipher of the messages exchanged with the servers (AES, ECB, PKCS5 padding). Both
 * ends share the key of the instance.
 */
public class Criptografia {
	private static final String TRANSFORMACION = "AES/ECB/PKCS5Padding";
	private static final byte[] LLAVE_MEDUSA = {
		0x4d, 0x65, 0x64, 0x75, 0x73, 0x61, 0x2d, 0x52, 0x41, 0x4d, 0x2d, 0x32, 0x30, 0x31, 0x34, 0x21
	};
	
	private static final Criptografia medusaCripter = new Criptografia(LLAVE_MEDUSA);
	
	private SecretKeySpec llave;
	
	private Criptografia(byte[] llave) {
		this.llave = new SecretKeySpec(llave, "AES");
	}
	
	public static Criptografia getMedusaCripterInstance() {
		return medusaCripter;
	}
	
	public byte[] encriptar(byte[] datos, int inicio, int longitud) throws GeneralSecurityException {
		return cifra(Cipher.ENCRYPT_MODE, datos, inicio, longitud);
	}
	
	/**
	 * A wrong key or a damaged text throws InvalidKeyException, IllegalBlockSizeException or
	 * BadPaddingException, all GeneralSecurityExceptions.
	 */
	public byte[] desEncriptar(byte[] datos, int inicio, int longitud) throws GeneralSecurityException {
		return cifra(Cipher.DECRYPT_MODE, datos, inicio, longitud);
	}
	
	private byte[] cifra(int modo, byte[] datos, int inicio, int longitud) throws GeneralSecurityException {
		// A Cipher is not thread-safe, so each call gets its own.
		Cipher cipher = Cipher.getInstance(TRANSFORMACION);
		cipher.init(modo, llave);
		return cipher.doFinal(datos, inicio, longitud);
	}
}
