/*
 * Builds each menu screen and decides what its options do. Every show method puts an anonymous
 * CallbackListener under OPCION_MENU_LISTENER into a Bundle and hands a new menu fragment to
 * AppController. AbstractMenuFragment reads that listener in onCreate and calls it with the option
 * id of the clicked icon or label. The listener's switch then starts a feature controller or, for
 * the main menu, opens a submenu through this same instance. The anonymous listeners hold a
 * reference to this controller, so serializing them writes the controller too, which needs it to
 * be Serializable.
 */
package mx.com.draledor.c.mainMenu;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.acercaDe.AcercaDeController;
import mx.com.draledor.c.cambiarNip.CambiarNipController;
import mx.com.draledor.c.depositos.DepositosController;
import mx.com.draledor.c.diarioMovimientos.DiarioMovimientosController;
import mx.com.draledor.c.estadoCuenta.EstadoDeCuentaController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.infoMiCuenta.InformacionController;
import mx.com.draledor.c.mensajesRam.MensajesRamController;
import mx.com.draledor.c.nuevohermano.NuevoHermanoController;
import mx.com.draledor.c.nuevohijo.NuevoHijoController;
import mx.com.draledor.c.resumenMovtos.ResumenMovtosController;
import mx.com.draledor.c.saldoHijos.SaldoDeHijosController;
import mx.com.draledor.c.traspasoHijos.TraspasoController;
import mx.com.draledor.c.traspasoPadre.TraspasoPadreController;
import mx.com.draledor.c.ultimosMov.UltimosMovimientosController;

public class MainMenuController implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Key under which AbstractMenuFragment.onCreate looks up the listener. Every show method below
	 * must store one there, since each click calls it directly.
	 */
	public static final String OPCION_MENU_LISTENER = "mx.com.draledor.c.mainMenu.MainMenuController.opcion_menu_listener"; 
	
	// Muestra el menú principal
	public void showMainMenu() {
		Bundle args = new Bundle();
		
		// Define el listener que ejecuta las opciones del menú.
		args.putSerializable(OPCION_MENU_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -3770657536530237437L;
			@Override
			public void callbackMethod(int result) {
				// Only the five main-menu ids 0 to 4 are handled; any other value matches no case
				// and does nothing. For example, tapping the my-account icon sends 3, which opens
				// its submenu through showMenuMiCuenta on this same instance.
				switch (result) {
				case MainMenuFragment.OPCION_ACERCA_DE: new AcercaDeController().showAcercaDe(); break;
				case MainMenuFragment.OPCION_MI_CUENTA: showMenuMiCuenta(); break;
				case MainMenuFragment.OPCION_MOVIMIENTOS: showMenuMovimientos(); break;
				case MainMenuFragment.OPCION_REPORTES: showMenuReportes(); break;
				case MainMenuFragment.OPCION_RED: showMenuRed(); break;
				}				
			}			
		});
		
        // Unlike the submenus, which use cambiaFragment, the main menu goes through the WithClean
        // variant; both push the fragment with ADD_TO_STACK.
        AppController.cambiaFragmentWithClean(new MainMenuFragment(), args, AppController.BackStackState.ADD_TO_STACK);		
	}
	
	// Muestra el menú de movimientos
	public void showMenuMovimientos() {
		Bundle args = new Bundle();
		
		// Define el listener que ejecuta las opciones del menú.
		args.putSerializable(OPCION_MENU_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = 876963993481872241L;
			@Override
			public void callbackMethod(int result) {
				// Matches ids 11 to 13 from MenuMovimientosFragment. Each choice builds a new
				// controller object, so each run starts from a fresh instance.
				switch (result) {
				case MenuMovimientosFragment.OPCION_TRASPASO_HIJO:   new TraspasoController().startNewTransaction(); break;
				case MenuMovimientosFragment.OPCION_NOTIFICA_DEPOSITO: new DepositosController().startNewDeposito(); break;
				case MenuMovimientosFragment.OPCION_TRASPASO_PADRE: new TraspasoPadreController().startNewTransaction(); break;
				}				
			}			
		});
		
        AppController.cambiaFragment(new MenuMovimientosFragment(), args, AppController.BackStackState.ADD_TO_STACK);		
	}
	
	// Muestra el menú de reportes
	public void showMenuReportes() {
		Bundle args = new Bundle();
		
		// Define el listener que ejecuta las opciones del menú.
		args.putSerializable(OPCION_MENU_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -1721048159394474216L;
			@Override
			public void callbackMethod(int result) {
				switch (result) {
				case MenuReportesFragment.OPCION_ULTIMOS_MOVIMIENTOS:  new UltimosMovimientosController().showUltimosMovimientos(); break; 
				case MenuReportesFragment.OPCION_ESTADO_DE_CUENTA:     new EstadoDeCuentaController().StartStatement(); break;
				case MenuReportesFragment.OPCION_RESUMEN_MOVIMIENTOS:  new ResumenMovtosController().StartSummaryMoves(); break;
				// Both diary options share DiarioMovimientosController and differ only in the
				// TipoDeDiario passed to it.
				case MenuReportesFragment.OPCION_DIARIO_VENTAS: new DiarioMovimientosController(DiarioMovimientosController.TipoDeDiario.VENTAS).showReport(); break;
				case MenuReportesFragment.OPCION_DIARIO_TRASPASOS: new DiarioMovimientosController(DiarioMovimientosController.TipoDeDiario.TRASPASOS).showReport(); break;
				}				
			}			
		});
		
        AppController.cambiaFragment(new MenuReportesFragment(), args, AppController.BackStackState.ADD_TO_STACK);			
	}
	
	// Muestra el menú de red
	public void showMenuRed() {
		Bundle args = new Bundle();
		
		// Define el listener que ejecuta las opciones del menú.
		args.putSerializable(OPCION_MENU_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = 8540015966876135540L;
			@Override
			public void callbackMethod(int result) {
				switch (result) {
				case MenuRedFragment.OPCION_SALDO_HIJOS: new SaldoDeHijosController().startConsultaSaldos(); break;
				case MenuRedFragment.OPCION_AGREGAR_HIJO: new NuevoHijoController().StartNewChild(); break;
				case MenuRedFragment.OPCION_AGREGAR_HERMANO: new NuevoHermanoController().StartNewBrother(); break;
				case MenuRedFragment.OPCION_CENTRO_MENSAJES: new MensajesRamController().startCentroDeMensajes(); break;
				}				
			}			
		});
		
        AppController.cambiaFragment(new MenuRedFragment(), args, AppController.BackStackState.ADD_TO_STACK);			
	}
	
	// Muestra el menú de mi cuenta
	public void showMenuMiCuenta() {
		Bundle args = new Bundle();
		
		// Define el listener que ejecuta las opciones del menú.
		args.putSerializable(OPCION_MENU_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -1932708004937431050L;
			@Override
			public void callbackMethod(int result) {
				// Ids 41 and 42 come from MenuMiCuentaFragment; other values are ignored.
				switch (result) {
				// A new InformacionController starts with its brother and child lists null, so
				// StartInformation loads both from their DAOs instead of reusing earlier lists.
				case MenuMiCuentaFragment.OPCION_INFO_CUENTA:  new InformacionController().StartInformation(); break;
				case MenuMiCuentaFragment.OPCION_CAMBIAR_NIP:  new CambiarNipController().startCambioDeNip(); break;
				}				
			}			
		});
		
        AppController.cambiaFragment(new MenuMiCuentaFragment(), args, AppController.BackStackState.ADD_TO_STACK);			
	}
}
