/*
 * Carries two label-and-phone pairs of contact data and converts them to and from JSON under
 * upper-case keys.
 */
package mx.com.draledor.m.pojos;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactoDAT implements Serializable {
	
	
	private static final String JSON_TEXTO1 = "TEXTO1";
	private static final String JSON_TEL1 = "TEL1";
	private static final String JSON_TEXTO2 = "TEXTO2";
	private static final String JSON_TEL2 = "TEL2";
	
	
	private static final long serialVersionUID = 8059705580058331123L;
	
	
	private String texto1;
	private String tel1;
	private String texto2;
	private String tel2;
	
	public ContactoDAT() {}
	
	public String getTexto1() {
		return texto1;
	}

	public void setTexto1(String texto1) {
		this.texto1 = texto1;
	}

	public String getTel1() {
		return tel1;
	}

	public void setTel1(String tel1) {
		this.tel1 = tel1;
	}

	public String getTexto2() {
		return texto2;
	}

	public void setTexto2(String texto2) {
		this.texto2 = texto2;
	}

	public String getTel2() {
		return tel2;
	}

	public void setTel2(String tel2) {
		this.tel2 = tel2;
	}
	
	/**
	 * Each key that is missing from the JSON leaves its field null, so a partial object still
	 * loads.
	 */
	public ContactoDAT(JSONObject json) throws JSONException {
		if (json.has(JSON_TEXTO1))
			texto1 = json.getString(JSON_TEXTO1);
		if (json.has(JSON_TEL1))
			tel1 = json.getString(JSON_TEL1);
		if (json.has(JSON_TEXTO2))
			texto2 = json.getString(JSON_TEXTO2);
		if (json.has(JSON_TEL2))
			tel2 = json.getString(JSON_TEL2);
	}
	
	/**
	 * org.json's put removes the key when the value is null, so unset fields are left out of the
	 * output and the JSON constructor reads them back as null.
	 */
	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(JSON_TEXTO1, texto1);
		json.put(JSON_TEL1, tel1);
		json.put(JSON_TEXTO2, texto2);
		json.put(JSON_TEL2, tel2);
		return json;
	}
	
	
}
