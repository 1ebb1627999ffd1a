package mx.com.draledor.m.mensajesRam;

/**
 * Interfaz que deberá ser implementada por todo objeto que pueda funcionar como 
 * representación lógica de un destinario.
 *
 */
public interface Destinatario {
	
	
	/**
	 * Hermano answers with its name and activation key; Subsubdistribuidor with its name and
	 * hardware id.
	 */
	public String getNombreBuzon();

	public String getClaveBuzon();
	
	
}
