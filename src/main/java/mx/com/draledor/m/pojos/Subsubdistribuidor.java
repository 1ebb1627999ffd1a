/*
 * Describes a sub-distributor by name, hardware id and commission percentage, with an optional
 * email and balance. As a Destinatario, its mailbox name is the name and its key is the hardware
 * id. Only the three core fields go to and from JSON, so email and saldo are lost in a round trip.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;

import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.mensajesRam.Destinatario;

import org.json.JSONException;
import org.json.JSONObject;

public class Subsubdistribuidor implements Serializable, Destinatario {
	
	
	public static final String JSON_NOMBRE_SUBSUB = "nombre_subsub";
	public static final String JSON_HARDWARE_SUBSUB = "hardware_subsub";
	public static final String JSON_COMISION_SUBSUB = "comision_subsub";
	
	
	private static final long serialVersionUID = 3594404621069197624L;
	
	
	private String nombreSubsub;
	private String idHardware;
	private double porcComision;
	private Email email = null;
	private Saldo saldo;
	
	public Subsubdistribuidor(String nombreSubsub, String idHardware, double porcComision) {
		this.nombreSubsub = nombreSubsub;
		this.idHardware = idHardware;
		this.porcComision = porcComision;
	}
	
	/**
	 * Each missing key leaves its field at the default: null for the name and hardware id, 0 for
	 * the commission. email also stays null.
	 */
	public Subsubdistribuidor(JSONObject json) throws JSONException {
		if (json.has(JSON_NOMBRE_SUBSUB))
			nombreSubsub = json.getString(JSON_NOMBRE_SUBSUB);
		if (json.has(JSON_HARDWARE_SUBSUB))
			idHardware = json.getString(JSON_HARDWARE_SUBSUB);
		if (json.has(JSON_COMISION_SUBSUB))
			porcComision = json.getDouble(JSON_COMISION_SUBSUB);
	}
	
	public Subsubdistribuidor(String nombreSubsub, String idHardware, double porcComision, Email email) {
		this(nombreSubsub, idHardware, porcComision);
		this.email = email;
	}
	
	public String getNombreSubsub() {
		return nombreSubsub;
	}
	
	public String getIdHardware() {
		return idHardware;
	}
	
	public double getPorcComision() {
		return porcComision;
	}
	
	public void setPorcComision(double porcComision) {
		this.porcComision = porcComision;
	}
	
	/**
	 * Returns a new Email parsed from the stored one's string, not the stored instance itself. If
	 * reparsing fails, it returns null.
	 */
	public Email getEmail() {
		Email email = null;
		if (this.email != null) {
			try {
				email = Email.parse(this.email.toString());
			} catch (Email.InvalidEmailException iee) {}
		}
		return email;
	}
	
	/**
	 * Hands out the result of saldo.getClone() instead of the stored reference.
	 */
	public Saldo getSaldo() {
		return saldo.getClone();
	}
	
	/**
	 * Returns this so the call can be chained after a constructor.
	 */
	public Subsubdistribuidor setSaldo(Saldo saldo) {
		this.saldo = saldo;
		return this;
	}
	
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(JSON_NOMBRE_SUBSUB, nombreSubsub);
		json.put(JSON_HARDWARE_SUBSUB, idHardware);
		json.put(JSON_COMISION_SUBSUB, porcComision);
		
		return json;
	}

	public String getNombreBuzon() {
		return getNombreSubsub();
	}

	public String getClaveBuzon() {
		return getIdHardware();
	}
	
}
