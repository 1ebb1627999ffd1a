package mx.com.draledor.m.pojos;

import java.io.Serializable;
import java.text.NumberFormat;

/**
 * Balance in pesos; toString gives it as currency text in the default locale.
 */
public class Saldo implements Serializable {
	
	
	private static final long serialVersionUID = -1840412264381473212L;
	
	
	private double saldo;
	
	public Saldo(double saldo) {
		this.saldo = saldo;
	}
	
	public double getSaldo() {
		return saldo;
	}
	
	public void setSaldo(double saldo) {
		this.saldo = saldo;
	}
	
	public Saldo getClone() {
		return new Saldo(saldo);
	}
	
	@Override
	public String toString() {
		return NumberFormat.getCurrencyInstance().format(saldo);
	}
	
	
}
