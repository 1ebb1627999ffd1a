/*
 * Drives the new-child flow across three screens: NuevoHijoFragment collects the data,
 * ConfirmaNuevoHijoFragment requests activation with the NIP, and NuevoHijoResultFragment shows
 * the outcome before the main screen returns. Each step gives the next a serializable listener in
 * its argument Bundle, and that listener calls back into this controller to open the following
 * screen. StartNewChild is the entry point.
 */
package mx.com.draledor.c.nuevohijo;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

/**
 * Serializable because the anonymous and inner listeners keep a reference to this instance, and
 * serializing them through putSerializable serializes that reference too.
 */
public class NuevoHijoController implements Serializable {
	private static final long serialVersionUID = 1L;

	public final static String
		DEVICE = "mx.com.draledor.c.nuevoHijo.device",
		NIP = "mx.com.draledor.c.nuevoHijo.nip",
		HIJO = "mx.com.draledor.c.nuevoHijo.subsubdistribuidor",
		RESULT_LISTENER = "mx.com.draledor.c.nuevoHijo.result_listener";
	
	
	public void StartNewChild() {
		Bundle arguments = new Bundle();
    	arguments.putSerializable(RESULT_LISTENER, new SeleccionListener<Subsubdistribuidor>() {
			private static final long serialVersionUID = -5466931364939803895L;
			@Override
					public void setResultadoSeleccion(Subsubdistribuidor hijo) {
						// A null selection opens nothing.
						if (hijo != null)
							showNewChildFragment(hijo);
					}
				});
    	// Only this first screen goes on the back stack; the confirmation and result screens use
    	// NOT_IN_STACK.
    	AppController.cambiaFragment(new NuevoHijoFragment(), arguments, AppController.BackStackState.ADD_TO_STACK);
	}

	private class NewChildListener implements CallbackListener {

		private static final long serialVersionUID = -4254785742391336160L;
		
		/**
		 * Kept so the result screen shows the same child that was just confirmed.
		 */
		Subsubdistribuidor hijo;
		
		public NewChildListener(Subsubdistribuidor hijo) {
			this.hijo = hijo;
		}

		@Override
		public void callbackMethod(int requestCode) {
			showNewChildResultFragment(hijo);
		}
	
	}
	
	private void showNewChildFragment(Subsubdistribuidor hijo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(DEVICE, AppController.getDevice());
        arguments.putSerializable(HIJO, hijo);
        arguments.putSerializable(RESULT_LISTENER, new NewChildListener(hijo));
        
        AppController.cambiaFragment(new ConfirmaNuevoHijoFragment(), arguments, AppController.BackStackState.NOT_IN_STACK);	
	}
	
	private void showNewChildResultFragment(Subsubdistribuidor hijo) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(HIJO, hijo);
        arguments.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -7522349313814164416L;

			@Override
			public void callbackMethod(int result) {
				AppController.showMainScreen();
			}
		});
        
        // The result screen's listener leads only to the main screen.
        AppController.cambiaFragmentWithClean(new NuevoHijoResultFragment(), arguments, AppController.BackStackState.NOT_IN_STACK);
}	
	

}
