/*
 * Defines the my-account submenu: its layout and two options, ids 41 and 42, which
 * MainMenuController.showMenuMiCuenta sends to InformacionController and CambiarNipController.
 */
package mx.com.draledor.c.mainMenu;

import java.util.ArrayList;

import mx.com.draledor.R;

public class MenuMiCuentaFragment extends AbstractMenuFragment {

	/**
	 * These ids lie outside the main menu's 0 to 4.
	 */
	public static final int OPCION_INFO_CUENTA = 41;
	public static final int OPCION_CAMBIAR_NIP = 42;
	
	@Override
	protected int getIdFragment() {
		return R.layout.fragment_menu_mi_cuenta;
	}

	@Override
	protected ArrayList<OpcionDeMenu> getOpcionesMenu() {
		ArrayList<OpcionDeMenu> opciones = new ArrayList<OpcionDeMenu>();	
		opciones.add( new OpcionDeMenu(R.id.ivOpcionMenuInfoCuenta, R.id.tvOpcionMenuInfoCuenta, OPCION_INFO_CUENTA) );
		opciones.add( new OpcionDeMenu(R.id.ivOpcionMenuCambiarNip, R.id.tvOpcionMenuCambiarNip, OPCION_CAMBIAR_NIP) );
		return opciones;
	}

}
