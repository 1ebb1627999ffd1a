/*
 * Holds one operation that moves balance (a TAE sale, a transfer to a child, or a transfer to the
 * parent), together with its amount, destination, response data and lifecycle status, and converts
 * it to and from a JSONObject. Both enums map to short string keys. Those keys, not the enum
 * names, are what toJSON writes and the JSON constructor reads back. The type constructor starts
 * an instance as CREADA with the current time, and TransactionProcessor later moves it through
 * PENDIENTE and TERMINADA. The JSON_* constants fix the field names in the JSON form, so changing
 * one breaks reading of records already stored.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Transaccion implements Serializable {
	
	private static final long serialVersionUID = -5128308818443017994L;

	private static final String JSON_TIPO = "tipo";
	private static final String JSON_FECHA_HORA = "fechaHora";
	private static final String JSON_DESTINO = "destino";
	private static final String JSON_MONTO = "monto";
	private static final String JSON_IMP_TRASPASO = "impTraspaso";
	private static final String JSON_DES_RESPUESTA = "desResp";
	private static final String JSON_COD_RESPUESTA = "codResp";
	private static final String JSON_CVE_AUT = "cveAut";
	private static final String JSON_STATUS = "status";

	public enum Status {
		CREADA("C"),
		PENDIENTE("P"),
		TERMINADA("T"),
		CANCELADA("X");
		
		private String clave;

		private Status(String clave) {
			this.clave = clave;
		}
		
		public String getClave() {
			return clave;
		}
		
		/**
		 * Scans every constant and returns null when none has the given key. A null argument also
		 * gives null, because equals(null) is false.
		 */
		public static Status getStatusTransaccion(String clave) {
			Status status = null;
			for (Status itemStatus : values()) {
				if (itemStatus.getClave().equals(clave)) {
					status = itemStatus;
				}
			}
			return status;
		}
		
	}
	
	public enum TipoTransaccion {
		
		VENTA_TAE("VE", "Venta de TAE"),
		TRASPASO_TAE("TR", "Traspaso al Hijo"),
		TRASPASO_AL_PADRE("PA", "Traspaso al Padre");
		
		private String clave;
		private String descripcion;
		
		private TipoTransaccion(String clave, String descripcion) {
			this.clave = clave;
			this.descripcion = descripcion;
		}
		
		public String getClave() {
			return clave;
		}
		
		/**
		 * Returns the description instead of the constant name, so anything that prints a type
		 * shows text such as "Venta de TAE".
		 */
		@Override
		public String toString() {
			return descripcion;
		}
		
		/**
		 * Works like the Status lookup: "TR" gives TRASPASO_TAE, while an unknown key or null
		 * gives null.
		 */
		public static TipoTransaccion getTipoTransaccion(String clave) {
			TipoTransaccion tipo = null;
			for (TipoTransaccion itemTipo : values()) {
				if (itemTipo.getClave().equals(clave)) {
					tipo = itemTipo;
				}
			}
			return tipo;
		}
		
	}
	
	private TipoTransaccion tipo;
	private Date fechaHora;
	private String destino;
	private double monto;
	private double impTraspasado;
	/**
	 * Kept as a short, so the JSON constructor narrows the int it reads, and values outside
	 * -32768..32767 wrap around.
	 */
	private short codRespuesta;
	private String desRespuesta;
	private String cveAutorizacion;
	private String caja;
	private Status status;
	
	/**
	 * Sets the creation time and the CREADA status. Every other field keeps its Java default (null
	 * strings, 0 numbers) until a setter runs.
	 */
	public Transaccion(TipoTransaccion tipo) {
		this.tipo = tipo;
		fechaHora = new Date();
		status = Status.CREADA;
		monto = 0.0; 
	}

	public TipoTransaccion getTipo() {
		return tipo;
	}

	public Date getFechaHora() {
		return fechaHora;
	}
	
	/**
	 * Uses the device's default time zone and builds a new formatter on each call, so no formatter
	 * state is shared between callers.
	 */
	public String getFecha() {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		return sdf.format(fechaHora);
	}
	
	public String getHora() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
		return sdf.format(fechaHora);
	}
	
	public void setFechaHora(Date fechaHora) {
		this.fechaHora = fechaHora;
	}

	public String getDestino() {
		return destino;
	}

	public void setDestino(String destino) {
		this.destino = destino;
	}

	public double getMonto() {
		return monto;
	}

	public void setMonto(double monto) {
		this.monto = monto;
	}

	public double getImpTraspasado() {
		return impTraspasado;
	}

	public void setImpTraspasado(double impTraspasado) {
		this.impTraspasado = impTraspasado;
	}

	public short getCodRespuesta() {
		return codRespuesta;
	}
	
	public void setCodRespuesta(short codRespuesta) {
		this.codRespuesta = codRespuesta;		
	}

	public String getDesRespuesta() {
		return desRespuesta;
	}
	
	public void setDesRespuesta(String desRespuesta) {
		this.desRespuesta = desRespuesta;
	}

	public String getCveAutorizacion() {
		return cveAutorizacion;
	}
	
	public void setCveAutorizacion(String cveAutorizacion) {
		this.cveAutorizacion = cveAutorizacion;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getCaja() {
		return caja;
	}

	public void setCaja(String caja) {
		this.caja = caja;
	}

	/**
	 * Writes fechaHora as epoch milliseconds and writes tipo and status as their keys, which is
	 * the form the JSON constructor below expects.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_TIPO, tipo.getClave());
		json.put(JSON_FECHA_HORA, fechaHora.getTime());
		json.put(JSON_DESTINO, destino);
		json.put(JSON_MONTO, monto);
		json.put(JSON_IMP_TRASPASO, impTraspasado);
		json.put(JSON_COD_RESPUESTA, codRespuesta);
		json.put(JSON_DES_RESPUESTA,  desRespuesta);
		json.put(JSON_CVE_AUT, cveAutorizacion);
		json.put(JSON_STATUS, status.getClave());
		return json;
	}
	
	/**
	 * Every key is optional, and a missing key leaves its field at the Java default. Unlike the
	 * type constructor, this one can therefore leave fechaHora and status null. An unrecognized
	 * tipo or status key also ends up null through the enum lookups.
	 */
	public Transaccion(JSONObject json) throws JSONException {
		if (json.has(JSON_TIPO)) {
			tipo = TipoTransaccion.getTipoTransaccion(json.getString(JSON_TIPO));
		}
		if (json.has(JSON_FECHA_HORA)) {
			fechaHora = new Date(json.getLong(JSON_FECHA_HORA));
		}
		if (json.has(JSON_DESTINO)) {
			destino = json.getString(JSON_DESTINO);
		}
		if (json.has(JSON_MONTO)) {
			monto = json.getDouble(JSON_MONTO);
		}
		if (json.has(JSON_IMP_TRASPASO)) {
			impTraspasado = json.getDouble(JSON_IMP_TRASPASO);
		}
		if (json.has(JSON_COD_RESPUESTA)) {
			codRespuesta = (short) json.getInt(JSON_COD_RESPUESTA);
		}
		if (json.has(JSON_DES_RESPUESTA)) {
			desRespuesta = json.getString(JSON_DES_RESPUESTA);
		}
		if (json.has(JSON_CVE_AUT)) {
			cveAutorizacion = json.getString(JSON_CVE_AUT);
		}
		if (json.has(JSON_STATUS)) {
			status = Status.getStatusTransaccion(json.getString(JSON_STATUS));
		}
	}
	
	
}
