package mx.com.draledor.m.pojos;

import java.io.Serializable;

import mx.com.draledor.m.dataTypes.Email;

/**
 * Read-only view of a device's identity and server address. It extends Serializable, so
 * implementations such as Device can be serialized.
 */
public interface DeviceInfo extends Serializable {
	
	
	public String getNombre();
	
	public String getClaveDAT();
	
	public String getNombreDAT();
	
	public Email getEmail();
	
	public String getIdHardware();
	
	public String getCaja();
	
	public String getIpMedusa();
	
	public short getPuertoMedusa();
	
	
}
