package mx.com.draledor.c.general;

import java.io.Serializable;

/**
 * 
 * Clase que sirve como listener para regresar el resultado de una selección de datos<br>
 * cuando el usuario selecciona un elemento de una lista o similar.
 *
 */
public interface SeleccionListener<T> extends Serializable {
	/**
	 * A null selection is used to mean that no element was chosen.
	 */
	void setResultadoSeleccion(T seleccion);
}
