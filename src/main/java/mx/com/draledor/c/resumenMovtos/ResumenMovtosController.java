/*
 * Drives the movement-summary flow. StartSummaryMoves opens SolicitudResumenFragment with the
 * device, a new empty Movimiento and a SeleccionFechaListener that holds that same Movimiento.
 * When the listener fires, it opens ResumenMovtosResultFragment with the Movimiento and a callback
 * that returns to the main screen. Both screens are added to the back stack through AppController.
 */
package mx.com.draledor.c.resumenMovtos;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.FechaReportesFragment;
import mx.com.draledor.m.pojos.Movimiento;

/**
 * The inner and anonymous listeners keep a reference to this controller, so serializing them also
 * serializes it, which requires this class to be Serializable.
 */
public class ResumenMovtosController implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Argument keys read by ResumenMovtosResultFragment and SolicitudResumenFragment.
	 */
	public final static String RESULT_LISTENER = "mx.com.draledor.c.resumentMovtos.result_listener";
	public final static String MOVIMIENTO   = "mx.com.draledor.c.resumentMovtos.movimiento";
	
	public void StartSummaryMoves() {
		//Crea un movimiento
		Movimiento movto = new Movimiento();
		//Prepara argumentos y muestra la pantalla
		Bundle args = new Bundle();
		args.putSerializable(FechaReportesFragment.DEVICE, AppController.getDevice());
		// The Movimiento goes both into the arguments and into the listener;
		// SolicitudResumenFragment sets its date and sends it with the request.
		args.putSerializable(MOVIMIENTO, movto);
		//Listener al regresar del fragmento de solicitud de resumen
		CallbackListener seleccionListener = new SeleccionFechaListener(movto);
		args.putSerializable(FechaReportesFragment.RESULT_LISTENER, seleccionListener);
		AppController.cambiaFragment(new SolicitudResumenFragment(), args, AppController.BackStackState.ADD_TO_STACK);	
	}
	
	private void showSummaryMovesResultFragment(Movimiento movto) {
		//Prepara argumentos y muestra la pantalla
		Bundle args = new Bundle();
		//Recibe el movimiento reciente a ser mostrado
		args.putSerializable(MOVIMIENTO, movto);
		//Listener al regresar al menu
		CallbackListener regresarAlMenu = new CallbackListener () {
			private static final long serialVersionUID = -597264794324824591L;

			@Override
			public void callbackMethod(int buttonId) {
				AppController.showMainScreen();
			}
		};
		args.putSerializable(RESULT_LISTENER, regresarAlMenu);
		AppController.cambiaFragment(new ResumenMovtosResultFragment(), args, AppController.BackStackState.ADD_TO_STACK);	
	}
	
	private class SeleccionFechaListener implements CallbackListener {
		private static final long serialVersionUID = -7485512177990452962L;
		private Movimiento movto;
		
		public SeleccionFechaListener(Movimiento movto){
			this.movto = movto;
		}
		
		@Override
		public void callbackMethod(int buttonId) {
			showSummaryMovesResultFragment(movto);
		}
	}
}
