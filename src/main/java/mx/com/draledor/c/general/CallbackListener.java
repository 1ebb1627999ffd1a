package mx.com.draledor.c.general;

import java.io.Serializable;

/**
 * 
 * Clase que sirve como escucha de cuando el usuario selecciona un
 * boton en un cuadro de dialogo de alerta y se tiene que hacer un callback<br>
 *
 */
public interface CallbackListener extends Serializable {
	/**
	 * The listener extends Serializable so it can travel in fragment arguments. The callers shown
	 * here always pass 0.
	 */
	void callbackMethod(int result);
}
