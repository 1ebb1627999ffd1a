/*
 * Holds a count of balance days and an array of per-day balances.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;

public class Statistics implements Serializable {
	
	
	private static final long serialVersionUID = 1324283322829589418L;
	
	
	private byte diasSaldo;
	private double[] saldoPorDia;
	
	public Statistics(byte diasSaldo, double[] saldoPorDia) {
		this.diasSaldo = diasSaldo;
		this.saldoPorDia = saldoPorDia;
	}
	
	public byte getDiasSaldo() {
		return diasSaldo;
	}
	
	/**
	 * Accepts only indexes 0 to 6, whatever the array's length. The array is the same reference
	 * the constructor received.
	 */
	public double getSaldoDelDia(int index) throws IndexOutOfBoundsException {
		if (index < 0 || index >= 7)
			throw new IndexOutOfBoundsException("List index out of bounds");
		else
			return saldoPorDia[index];
	}
	
	
}
