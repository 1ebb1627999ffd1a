/*
 * Stores a device's identity, contact details, server address and activation state, and serves as
 * the DeviceInfo handed to other code. toJSON and the JSON constructor share one set of flat keys,
 * and the constructor keeps defaults for any key that is absent. The activation state travels in
 * JSON as a two-letter code through EstadoActivacion.
 */
package mx.com.draledor.m.pojos;

import mx.com.draledor.m.dataTypes.Email;

import org.json.JSONException;
import org.json.JSONObject;

public class Device implements DeviceInfo {
	
	
	private static final String JSON_NOMBRE = "nombre";
	private static final String JSON_CLAVE_DAT = "claveDat";
	private static final String JSON_NOMBRE_DAT = "nombreDat";
	private static final String JSON_TEL_RAM = "telefonoRAM";
	private static final String JSON_EMAIL = "email";
	private static final String JSON_ID_HARDWARE = "idHardware";
	private static final String JSON_ID_IP_MEDUSA = "ipMedusa";
	private static final String JSON_ID_PUERTO_MEDUSA = "puertoMedusa";
	private static final String JSON_ID_CAJA = "caja";
	private static final String JSON_ID_ESTADO_ACTIVACION = "estadoActivacion";
	
	
	/**
	 * Pairs each activation state with a two-letter code used in JSON; getEstadoActivacion maps a
	 * code back to its constant.
	 */
	public static enum EstadoActivacion {
		ESPERANDO_INFORMACION("EI"), INFORMACION_ENVIADA("IE"), CLAVE_ENVIADA("CE"), ESPERANDO_REGISTRO("ER"), TELEFONO_ACTIVADO("TA");
		
		private String id;
		
		private EstadoActivacion(String id) {
			this.id = id;
		}
		
		public String getId() {
			return id;
		}
		
		/**
		 * Scans every constant and returns the one whose code equals id. An unknown code or a null
		 * id gives null, since equals(null) is false.
		 */
		public static EstadoActivacion getEstadoActivacion(String id) {
			EstadoActivacion edoActivacion = null;
			for (EstadoActivacion itemEdoActivacion : values())
				if (itemEdoActivacion.getId().equals(id))
					edoActivacion = itemEdoActivacion;
			return edoActivacion;
		}
	};
	
	
	private static final long serialVersionUID = 3543301339700494754L;
	
	
	private String nombre;
	private String claveDAT;
	private String nombreDAT;
	private String telefonoRAM;
	private Email email;
	private String idHardware;
	private String caja;
	private String ipMedusa;
	private short puertoMedusa;
	private EstadoActivacion estadoActivacion;
	
	public Device() {}
	
	public String getNombre() {
		return nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getClaveDAT() {
		return claveDAT;
	}
	
	public void setClaveDAT(String claveDAT) {
		this.claveDAT = claveDAT;
	}
	
	public String getNombreDAT() {
		return nombreDAT;
	}
	
	public void setNombreDAT(String nombreDAT) {
		this.nombreDAT = nombreDAT;
	}
	
	public void setTelefonoRAM(String telefonoRAM) {
		this.telefonoRAM = telefonoRAM;
	}
	
	public String getTelefonoRAM() { 
		return telefonoRAM;
	}
	
	public Email getEmail() {
		return email;
	}
	
	public void setEmail(Email email) {
		this.email = email;
	}
	
	public String getIdHardware() {
		return idHardware;
	}
	
	public void setIdHardware(String idHardware) {
		this.idHardware = idHardware;
	}
	
	public String getCaja() {
		return caja;
	}
	
	public void setCaja(String caja) {
		this.caja = caja;
	}
	
	public String getIpMedusa() {
		return ipMedusa;
	}
	
	public void setIpMedusa(String ipMedusa) {
		this.ipMedusa = ipMedusa;
	}
	
	public short getPuertoMedusa() {
		return puertoMedusa;
	}
	
	public void setPuertoMedusa(short puertoMedusa) {
		this.puertoMedusa = puertoMedusa;
	}
	
	public EstadoActivacion getEstadoActivacion() {
		return estadoActivacion;
	}

	public void setEstadoActivacion(EstadoActivacion estadoActivacion) {
		this.estadoActivacion = estadoActivacion;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JSON_NOMBRE, nombre);
		json.put(JSON_CLAVE_DAT, claveDAT);
		json.put(JSON_NOMBRE_DAT, nombreDAT);
		json.put(JSON_TEL_RAM, telefonoRAM);
		// The Email is written as its string form. put with a null value removes the key, so a
		// missing email is absent from the output.
		if (email != null)
			json.put(JSON_EMAIL, email.toString());
		else
			json.put(JSON_EMAIL, null);
		json.put(JSON_ID_HARDWARE, idHardware);
		json.put(JSON_ID_CAJA, caja);
		json.put(JSON_ID_IP_MEDUSA, ipMedusa);
		// The port is written as a string, and the JSON constructor reads it back with getInt,
		// which org.json converts from a numeric string.
		json.put(JSON_ID_PUERTO_MEDUSA, Short.toString(puertoMedusa));
		json.put(JSON_ID_ESTADO_ACTIVACION, estadoActivacion != null ? estadoActivacion.getId() : null);
		
		return json;
	}
	
	/**
	 * Fields whose keys are absent stay null, and puertoMedusa stays 0.
	 */
	public Device(JSONObject json) throws JSONException {
		if (json.has(JSON_NOMBRE))
			nombre = json.getString(JSON_NOMBRE);
		if (json.has(JSON_CLAVE_DAT))
			claveDAT = json.getString(JSON_CLAVE_DAT);
		if (json.has(JSON_NOMBRE_DAT))
			nombreDAT = json.getString(JSON_NOMBRE_DAT);
		if (json.has(JSON_TEL_RAM))
			telefonoRAM = json.getString(JSON_TEL_RAM);
		// An email that Email.parse rejects becomes null instead of failing the whole device.
		if (json.has(JSON_EMAIL))
			try {
				email = Email.parse(json.getString(JSON_EMAIL));
			} catch (Email.InvalidEmailException iee) {
				email = null;
			}
		if (json.has(JSON_ID_HARDWARE))
			idHardware = json.getString(JSON_ID_HARDWARE);
		if (json.has(JSON_ID_CAJA))
			caja = json.getString(JSON_ID_CAJA);
		if (json.has(JSON_ID_IP_MEDUSA))
			ipMedusa = json.getString(JSON_ID_IP_MEDUSA);
		if (json.has(JSON_ID_PUERTO_MEDUSA))
			puertoMedusa = (short) json.getInt(JSON_ID_PUERTO_MEDUSA);
		if (json.has(JSON_ID_ESTADO_ACTIVACION))
			estadoActivacion = EstadoActivacion.getEstadoActivacion(json.getString(JSON_ID_ESTADO_ACTIVACION));
	}	
	
	
}
