package mx.com.draledor.c.mainMenu;

import java.util.ArrayList;

import mx.com.draledor.R;

/**
 * Clase que implementa el menú de opciones para el manejo de la red (familia).
 */
public class MenuRedFragment extends AbstractMenuFragment {

	/** Constante asociada a la opción del menú para agregar un nuevo nivel inferior (un nuevo Hijo). */
	public static final int OPCION_AGREGAR_HIJO = 32;
	/** Constante asociada a la opción del menú para agregar un nuevo usuario en el mismo nivel jerárquico (un nuevo Hermano). */
	public static final int OPCION_AGREGAR_HERMANO = 33;
	/** Constante asociada a la opción del menú para acceder al centro de mensajes (Centro de Comunicaciones). */
	public static final int OPCION_CENTRO_MENSAJES = 34;
	/** Constante asociada a la opción para consultar el saldo de los hijos. */
	public static final int OPCION_SALDO_HIJOS = 31;

	@Override
	protected int getIdFragment() {
		// The layout returned here must contain every icon and label id listed in getOpcionesMenu.
		return R.layout.fragment_menu_red;
	}

	@Override
	protected ArrayList<OpcionDeMenu> getOpcionesMenu() {
		ArrayList<OpcionDeMenu> opciones = new ArrayList<OpcionDeMenu>();
		// Each entry pairs an icon view and a label view with the code of its option. Codes here
		// run 31 to 34, and the balance option comes first although its code is the lowest.
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuSaldosHijos, R.id.tvOpcionMenuSaldosHijos, OPCION_SALDO_HIJOS));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuAgregarHijo, R.id.tvOpcionMenuAgregarHijo, OPCION_AGREGAR_HIJO));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuAgregarHermano, R.id.tvOpcionMenuAgregarHermano, OPCION_AGREGAR_HERMANO));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuCentroMensajes, R.id.tvOpcionMenuCentroMensajes, OPCION_CENTRO_MENSAJES));
		return opciones;
	}
}
