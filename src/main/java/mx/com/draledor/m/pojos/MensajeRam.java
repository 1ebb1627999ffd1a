/*
 * Holds one message's text, timestamp and read flag, stored as JSON with the timestamp in epoch
 * milliseconds. MessageManager sorts these by timestamp when merging in new messages.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MensajeRam implements Serializable {
	
	
	private static final String JSON_MENSAJE = "contenido";
	private static final String JSON_FECHA_HORA = "fecha_hora";
	private static final String JSON_LEIDO = "leido";
	
	
	private static final long serialVersionUID = 8783706222461026123L;
	
	
	private String mensaje;
	private Date fechaHora;
	private boolean leido;
	
	public MensajeRam(String mensaje, Date fechaHora) {
		this.mensaje = mensaje;
		this.fechaHora = fechaHora;
		leido = false;
	}
	
	public String getMensaje() {
		return mensaje;
	}
	
	public Date getFechaHora() {
		return fechaHora;
	}
	
	public boolean readed() {
		return leido;
	}
	
	/**
	 * The read flag only ever moves from false to true; nothing sets it back.
	 */
	public void markAsReaded() {
		leido = true;
	}
	
	public MensajeRam(JSONObject json) throws JSONException {
		if (json.has(JSON_MENSAJE))
			mensaje = json.getString(JSON_MENSAJE);
		if (json.has(JSON_FECHA_HORA))
			fechaHora = new Date(json.getLong(JSON_FECHA_HORA));
		// JSON without a leido key loads as unread, the same as a newly built message.
		if (json.has(JSON_LEIDO))
			leido = json.getBoolean(JSON_LEIDO);
		else
			leido = false;
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_MENSAJE, mensaje);
		json.put(JSON_FECHA_HORA, fechaHora.getTime());
		json.put(JSON_LEIDO, leido);
		return json;
	}
	
	
}
