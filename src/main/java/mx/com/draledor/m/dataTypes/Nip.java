/*
 * Holds a four-digit PIN as a char array. A Nip is built only through parse or by copying another
 * Nip, and equality and hashing compare the digit arrays by content.
 */
package mx.com.draledor.m.dataTypes;

import java.io.Serializable;
import java.util.Arrays;

public class Nip implements Serializable {
	
	
	public static class InvalidNipException extends Exception {
		
		
		private static final long serialVersionUID = 6685103816535019304L;
		
		
		public InvalidNipException(String detalle) {
			super(detalle);
		}
		
		
	}
	
	
	private static final long serialVersionUID = 7413688057406794332L;
	
	
	private char nip[] = new char[4];
	
	
	public Nip(Nip nip) {
		this.nip = nip.nip.clone();
	}
	
	/**
	 * Stores the array without copying it; parse, the only caller, passes a fresh array from
	 * toCharArray.
	 */
	private Nip(char[] nip) {
		this.nip = nip;
	}
	
	public void cloneNip(Nip nip) {
		this.nip = nip.nip.clone();
	}
	
	public static Nip parse(String nip) throws InvalidNipException {
		// Both checks are needed: the pattern allows only ASCII digits and the length requires
		// exactly four, so "0123" passes while "123" or "12a4" throws.
		if (nip.matches("[0-9]+") && nip.length() == 4)
			return new Nip(nip.toCharArray());
		else
			throw new InvalidNipException("El nip no es válido");
	}
	
	public String toString() {
		return String.copyValueOf(nip);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(nip);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Nip other = (Nip) obj;
		if (!Arrays.equals(nip, other.nip))
			return false;
		return true;
	}
	
	
}
