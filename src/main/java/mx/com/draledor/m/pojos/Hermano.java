/*
 * Holds a name and an activation key, converts them to and from JSON under the keys NOMBRE and
 * CLAVE, and acts as a message recipient.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;

import mx.com.draledor.m.mensajesRam.Destinatario;

import org.json.JSONException;
import org.json.JSONObject;

public class Hermano implements Serializable, Destinatario {
	
	
	private static final String JSON_NOMBRE = "NOMBRE";
	private static final String JSON_CLAVE = "CLAVE";
	
	
	private static final long serialVersionUID = -424183318845087117L;
	
	
	private String nombre;
	private String claveActivacion;
	
	public Hermano() {}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getClaveActivacion() {
		return claveActivacion;
	}

	public void setClaveActivacion(String claveActivacion) {
		this.claveActivacion = claveActivacion;
	}
	
	public Hermano(JSONObject json) throws JSONException {
		if (json.has(JSON_NOMBRE))
			nombre = json.getString(JSON_NOMBRE);
		if (json.has(JSON_CLAVE))
			claveActivacion = json.getString(JSON_CLAVE);
	}
	
	/**
	 * Null fields are left out of the output, since org.json's put removes a key whose value is
	 * null.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_NOMBRE, nombre);
		json.put(JSON_CLAVE, claveActivacion);
		return json;
	}

	/**
	 * As a Destinatario, the mailbox name is nombre and the mailbox key is the activation key.
	 */
	public String getNombreBuzon() {
		return getNombre();
	}

	public String getClaveBuzon() {
		return getClaveActivacion();
	}
	
	
}
