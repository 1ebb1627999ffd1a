/*
 * Defines the main menu: its layout and five icon-and-label pairs, each tagged with an option id
 * from 0 to 4.
 */
package mx.com.draledor.c.mainMenu;

import java.util.ArrayList;

import mx.com.draledor.R;

public class MainMenuFragment extends AbstractMenuFragment {

	/**
	 * MainMenuController.showMainMenu switches on these ids, so changing one means changing its
	 * case there too. They must also differ from each other within this menu.
	 */
	public static final int OPCION_MOVIMIENTOS = 0;
	public static final int OPCION_REPORTES = 1;
	public static final int OPCION_RED = 2;
	public static final int OPCION_MI_CUENTA = 3;
	public static final int OPCION_ACERCA_DE = 4;	
	
	@Override
	protected int getIdFragment() {
		return R.layout.fragment_main_menu;
	}

	@Override
	protected ArrayList<OpcionDeMenu> getOpcionesMenu() {
		ArrayList<OpcionDeMenu> opciones = new ArrayList<OpcionDeMenu>();	
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuMovimientos, R.id.tvOpcionMenuMovimientos, OPCION_MOVIMIENTOS));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuReportes, R.id.tvOpcionMenuReportes, OPCION_REPORTES));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuRed, R.id.tvOpcionMenuRed, OPCION_RED));
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuMiCuenta, R.id.tvOpcionMenuMiCuenta, OPCION_MI_CUENTA));		
		opciones.add(new OpcionDeMenu(R.id.ivOpcionMenuAcercaDe, R.id.tvOpcionMenuAcercaDe, OPCION_ACERCA_DE));		
		return opciones;
	}
}
