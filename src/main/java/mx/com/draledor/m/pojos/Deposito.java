/*
 * Records a deposit for a bank with a reference and an amount. Its moment is split into a date
 * plus separate hour and minute fields, which getDateTime joins back into text.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mx.com.draledor.c.depositos.Banco;

public class Deposito implements Serializable {
	
	
	private static final long serialVersionUID = -6564715985197087257L;
	
	private Banco banco;
	private String referencia;
	private Date fecha;
	private byte hora;
	private byte minuto;
	private float importe;
	
	/**
	 * Stamps the current moment, so a new deposit is dated now until the setters change fecha,
	 * hora or minuto.
	 */
	public Deposito(Banco banco) {
		this.banco = banco;
		Calendar ahora = Calendar.getInstance();
		fecha = ahora.getTime();
		hora = (byte) ahora.get(Calendar.HOUR_OF_DAY);
		minuto = (byte) ahora.get(Calendar.MINUTE);
	}
	
	public Banco getBanco() {
		return banco;
	}
	
	public Date getFecha() {
		return fecha;
	}

	public void setFecha(Date fecha) {
		this.fecha = fecha;
	}

	public byte getHora() {
		return hora;
	}

	public void setHora(byte hora) {
		this.hora = hora;
	}

	public byte getMinuto() {
		return minuto;
	}

	public void setMinuto(byte minuto) {
		this.minuto = minuto;
	}

	public float getImporte() {
		return importe;
	}

	public void setImporte(float importe) {
		this.importe = importe;
	}

	public String getReferencia() {
		return referencia;
	}

	public void setReferencia(String referencia) {
		this.referencia = referencia;
	}
	
	/**
	 * Takes the calendar day from fecha but overrides its hour and minute with the separate fields
	 * and sets the seconds to zero. With hora 9 and minuto 5 the string ends in T09:05:00,
	 * whatever time fecha itself held.
	 */
	public String getDateTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss", Locale.getDefault());
		Calendar hDeposito = Calendar.getInstance();
		hDeposito.setTime(fecha);
		hDeposito.set(Calendar.HOUR_OF_DAY, hora);
		hDeposito.set(Calendar.MINUTE, minuto);
		hDeposito.set(Calendar.SECOND, 0);
		return sdf.format(hDeposito.getTime());
	}
	
	
}
