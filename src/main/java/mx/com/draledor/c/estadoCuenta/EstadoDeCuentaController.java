/*
 * Drives the statement flow across three screens: a date-and-NIP request, a list of movements, and
 * the detail of one movement. Each step builds a Bundle and swaps in the next fragment through
 * AppController. It also passes an anonymous listener that calls the following step. The
 * movimientos list is created at the start, and the same object is put into the request and result
 * bundles, so the request screen fills it and the result screen lists it.
 */
package mx.com.draledor.c.estadoCuenta;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.FechaReportesFragment;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.pojos.Movimiento;

/**
 * 
 * Controlador de los fragmentos relacionados con la funcionalidad del resumen general<br>
 *
 */
public class EstadoDeCuentaController implements Serializable {
	/**
	 * Needed because the anonymous listeners stored in the bundles are inner classes that keep a
	 * reference to this controller, so serializing them serializes the controller too.
	 */
	private static final long serialVersionUID = 1L;
	public static final String LISTA_MOVIMIENTOS = "mx.com.draledor.c.estadoCuenta.lista_movimientos";
	public static final String MOVIMIENTO = "mx.com.draledor.c.estadoCuenta.movimiento";
	public static final String RESULT_LISTENER = "mx.com.draledor.c.estadoCuenta.result_listener";
	public static final String DEVICE = "mx.com.draledor.c.estadoCuenta.device";
	
	private ArrayList<Movimiento> movimientos;
	
	/**
	 * Inicia el proceso del resumen general
	 */
	public void StartStatement() {
		movimientos = new ArrayList<Movimiento>();
		Bundle args = new Bundle();
		args.putSerializable(FechaReportesFragment.DEVICE, AppController.getDevice());
		args.putSerializable(LISTA_MOVIMIENTOS, movimientos);
		args.putSerializable(FechaReportesFragment.RESULT_LISTENER, new CallbackListener() {
					private static final long serialVersionUID = 1181944756667133304L;

					public void callbackMethod(int result) {
						showStatementResultFragment();
					}
		  });
		  
		  AppController.cambiaFragment(new SolicitudEdoCtaFragment(), args, AppController.BackStackState.ADD_TO_STACK);
	  }
	
	private void showStatementResultFragment() {
		  Bundle args = new Bundle();
		  args.putSerializable(LISTA_MOVIMIENTOS, movimientos);
		  args.putSerializable(RESULT_LISTENER, new SeleccionListener<Movimiento>() {
				private static final long serialVersionUID = 4885766091953272060L;

				public void setResultadoSeleccion(Movimiento movto) {
					if(movto==null) {
						// A null selection comes from the results screen's OK button and ends the
						// flow at the main screen.
						AppController.showMainScreen();
					} else {
						showDetailedStatementFragment(movto);
					}
				}
		  });
		  
		  AppController.cambiaFragment(new EstadoDeCuentaResultFragment(), args, AppController.BackStackState.ADD_TO_STACK);
	  }
	
	private void showDetailedStatementFragment(Movimiento movto) {
		Bundle args = new Bundle();
		args.putSerializable(MOVIMIENTO, movto);
		args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -896172745408163895L;

			public void callbackMethod(int result) {
				showStatementResultFragment();
			}
		});
		  
		// The detail screen is kept off the back stack. Its OK button goes back by pushing a new
		// results screen instead.
		AppController.cambiaFragment(new DetalleMovimientoFragment(), args, AppController.BackStackState.NOT_IN_STACK);
	}
}
