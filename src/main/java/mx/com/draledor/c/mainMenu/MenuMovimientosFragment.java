/*
 * Defines the movements submenu: its layout and three options whose ids 11 to 13
 * MainMenuController.showMenuMovimientos maps to TraspasoController, DepositosController and
 * TraspasoPadreController.
 */
package mx.com.draledor.c.mainMenu;

import java.util.ArrayList;

import mx.com.draledor.R;

public class MenuMovimientosFragment extends AbstractMenuFragment {

	public static final int OPCION_TRASPASO_HIJO = 11;
	public static final int OPCION_NOTIFICA_DEPOSITO = 12;
	public static final int OPCION_TRASPASO_PADRE = 13;
	
	@Override
	protected int getIdFragment() {
		return R.layout.fragment_menu_movimientos;
	}

	@Override
	protected ArrayList<AbstractMenuFragment.OpcionDeMenu> getOpcionesMenu() {
		// Each entry's image and text view ids must exist in fragment_menu_movimientos, because
		// AbstractMenuFragment uses the looked-up views directly to attach listeners.
		ArrayList<OpcionDeMenu> opciones = new ArrayList<OpcionDeMenu>();
		opciones.add( new OpcionDeMenu(R.id.ivOpcionMenuTraspasoHijos, R.id.tvOpcionMenuTraspasoHijos, OPCION_TRASPASO_HIJO) );
		opciones.add( new OpcionDeMenu(R.id.ivOpcionMenuNotificacionDeposito, R.id.tvOpcionMenuNotificacionDeposito, OPCION_NOTIFICA_DEPOSITO) );
		opciones.add( new OpcionDeMenu(R.id.ivOpcionMenuTraspasoPadre, R.id.tvOpcionMenuTraspasoPadre, OPCION_TRASPASO_PADRE) );
		return opciones;
	}

}
