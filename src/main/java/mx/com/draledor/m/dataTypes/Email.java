package mx.com.draledor.m.dataTypes;

import java.io.Serializable;

public class Email implements Serializable {
	
	
	public static class InvalidEmailException extends Exception {
		
		
		private static final long serialVersionUID = -3506208455719546186L;
		
		
		public InvalidEmailException(String detalle) {
			super(detalle);
		}
		
		
	}
	
	
	private static final long serialVersionUID = 2146317457012553846L;
	
	
	private String email;
	
	private Email(String email) {
		this.email = email;
	}
	
	/**
	 * Accepts a local part, "@" and a domain with at least one dot, e.g. "ana@mail.com"; spaces
	 * are not trimmed, so " ana@mail.com" throws InvalidEmailException.
	 */
	public static Email parse(String email) throws InvalidEmailException {
		if (email.matches("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}"))
			return new Email(email);
		else
			throw new InvalidEmailException("El correo electrónico no es válido");
	}
	
	public String toString() {
		return email;
	}
	
	
}
