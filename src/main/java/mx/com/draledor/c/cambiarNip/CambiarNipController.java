package mx.com.draledor.c.cambiarNip;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;

/**
 * Drives the change-NIP flow. One path is form, then changed notice, then main menu. The other is
 * form, then new-NIP request, then regenerated notice, then main menu. Listeners travel in Bundles
 * as Serializable CallbackListeners.
 */
public class CambiarNipController implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String RESULT_LISTENER = "mx.com.draledor.c.cambiarNip.result_listener";
	public static final String DEVICE          = "mx.com.draledor.c.cambiarNip.device";
	public static final String NIP_CONTAINER   = "mx.com.draledor.c.cambiarNip.nip_container";
	
	public CambiarNipController() { }
	
	public void startCambioDeNip() {
		showCambiarNipFragment();
	}
	
	private void showCambiarNipFragment() {
		Bundle args = new Bundle();
		args.putSerializable(RESULT_LISTENER, new CambiarNipListener());
		args.putSerializable(DEVICE, AppController.getDevice());
		// Only the first screen is added to the back stack. Every later screen is NOT_IN_STACK.
		AppController.cambiaFragment(new CambiarNipFragment(), args, AppController.BackStackState.ADD_TO_STACK);
	}
	
	private void showAvisoNipModificadoFragment() {
		Bundle args = new Bundle();
		/*
		 * Cuando se tiene el resultado se regrese al menu principal
		 */
		args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -1649846851584166216L;

			public void callbackMethod(int result) {
				AppController.showMainScreen();
			}});
		// The notice is shown through the clean variant and kept off the stack, so once the NIP
		// has changed it replaces the flow.
		AppController.cambiaFragmentWithClean(new AvisoNipModificadoFragment(), 
				args, AppController.BackStackState.NOT_IN_STACK);
	}
	
	private void showSolicitarNuevoNipFragment() {
		Bundle args = new Bundle();
		args.putSerializable(DEVICE, AppController.getDevice());
		/*
		 * Cuando se tiene el resultado se muestra el mensaje de que el nip fue regenerado
		 */
		args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -6763835211554355269L;

			public void callbackMethod(int result) {
				showAvisoNipRegeneradoFragment();
			}});
		// This uses plain cambiaFragment, not the clean variant used for both notices.
		AppController.cambiaFragment(new SolicitarNuevoNipFragment(), 
				args, AppController.BackStackState.NOT_IN_STACK);
	}
	
	private void showAvisoNipRegeneradoFragment() {
		Bundle args = new Bundle();
		args.putSerializable(DEVICE, AppController.getDevice());
		/*
		 * Cuando se tiene el resultado se regrese al menu principal
		 */
		args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			// Each anonymous listener is its own class, so sharing this serialVersionUID value
			// with the request listener causes no clash.
			private static final long serialVersionUID = -6763835211554355269L;

			public void callbackMethod(int result) {
				AppController.showMainScreen();
			}});
		AppController.cambiaFragmentWithClean(new AvisoNipRegeneradoFragment(), 
				args, AppController.BackStackState.NOT_IN_STACK);
	}
	
	
	/*
	 * Clase del listener que espera el resultado de los posibles cambios del nip
	 * 
	 * Si se modifica se muestra el mensaje de que el nip fue cambiado
	 * Si se regenera se muestra la pantalla de solicitud de un nuevo nip
	 */

	private class CambiarNipListener implements CallbackListener {

		private static final long serialVersionUID = 5664624998223683973L;

		@Override
		public void callbackMethod(int result) {
			// Any result other than NIP_CAMBIADO takes the regenerate path.
			if (result == CambiarNipFragment.NIP_CAMBIADO) {
				showAvisoNipModificadoFragment();
				
			}else { // CambiarNipFragment.REGENERAR_NIP
				showSolicitarNuevoNipFragment();
			}
		}
	}
}
