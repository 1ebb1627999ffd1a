/*
 * Adds up a money total for one date and tracks that date's weekday. It converts to and from JSON,
 * with the date stored as epoch milliseconds.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AcumuladoHoy implements Serializable {
	
	
	private static final String JSON_FECHA = "fecha";
	private static final String JSON_MONTO = "monto";
	
	
	private static final long serialVersionUID = 1912638858754021250L;
	
	
	private Date fecha;
	private double monto;
	private int diaSemana;
	
	public Date getFecha() {
		return fecha;
	}
	
	public double getMonto() {
		return monto;
	}
	
	/**
	 * Recomputes the weekday before returning, so after the JSON constructor runs without a fecha
	 * key the result is -1 rather than the field's default 0.
	 */
	public int getDiaDeLaSemana() {
		estableceDiaSemana();
		return diaSemana;
	}
	
	public AcumuladoHoy(Date fecha) {
		this.fecha = fecha;
		monto = 0;
		estableceDiaSemana();
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting 1 gives 0 to 6;
	 * a null date leaves -1.
	 */
	private void estableceDiaSemana() {
		//NULL:-1, DOMINGO:0, LUNES:1, MARTES:2, MIERCOLES:3, JUEVES:4, VIERNES:5, SABADO:6
		diaSemana = -1;
		if (fecha == null)
			return;
		Calendar cal = Calendar.getInstance();
		cal.setTime(fecha);
		diaSemana = cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	/**
	 * Overloads equals with a Date parameter rather than overriding Object.equals. It compares
	 * only day, month and year formatted in the default time zone, so two instants on the same
	 * calendar day match.
	 */
	public boolean equals(Date fechaComparar) {
		SimpleDateFormat jsonSdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		return jsonSdf.format(fecha).equals(jsonSdf.format(fechaComparar));
	}
	
	public AcumuladoHoy(JSONObject json) throws JSONException {
		if (json.has(JSON_FECHA)) {
			fecha = new Date(json.getLong(JSON_FECHA));
			estableceDiaSemana();
		}
		if (json.has(JSON_MONTO)) {
			monto = json.getDouble(JSON_MONTO);
		}
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_FECHA, fecha.getTime());
		json.put(JSON_MONTO, monto);
		return json;
	}
	
	public void SumaTransaccion(double monto) {
		this.monto += monto;
	}
	
}
