/*
 * Opens the about screens and wires their callbacks. showAcercaDe pushes the main about fragment
 * with the app icon id and a link listener in its arguments, and that listener opens either the
 * directory or the product screen. The class is Serializable because the listener is a non-static
 * inner class stored in a Bundle, and serializing it also serializes its enclosing instance.
 */
package mx.com.draledor.c.acercaDe;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;

public class AcercaDeController implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String RESULT_LISTENER = "mx.com.draledor.c.acercaDe.AcercaDeController.result_listener";
	
	//***********************************
	//Encapsulacion Activity
	//***********************************
	private AppController getController(){
		return AppController.getReference();
	}
	
	//***********************************
	//Muestra la informacion de la app
	//***********************************
	public void showAcercaDe(){
		Bundle b = new Bundle();
		b.putSerializable("mx.com.draledor.c.acercaDe.AcercaDeController.id_icono_app", getController().getInfo().getApplicationMenuIconID());
		b.putSerializable(AcercaDeController.RESULT_LISTENER, new AcercaDeLinkListener());
		AppController.cambiaFragment(new AcercaDeFragment(), b, AppController.BackStackState.ADD_TO_STACK);
	}

	//***********************************
	//Muestra los productos
	//***********************************
	private void showInfoProductos(){
		Bundle b = new Bundle();
		b.putSerializable(RESULT_LISTENER, new CallbackListener() {
			
			private static final long serialVersionUID = 4901397863261131742L;
			
			@Override
			public void callbackMethod(int param) {
				AppController.getReference().onBackPressed();
			}
		});
		// NOT_IN_STACK lets the back press from the callback drop this screen together with
		// anything opened after it.
		AppController.cambiaFragment(new AcercaDeProductosFragment(), b, AppController.BackStackState.NOT_IN_STACK);
	}
	
	private class AcercaDeLinkListener implements CallbackListener{

		private static final long serialVersionUID = 5664624998223683973L;

		@Override
		public void callbackMethod(int result) {			
			// Any value other than OPCION_DIRECTORIO opens the product screen.
			if(result == AcercaDeFragment.OPCION_DIRECTORIO){
				AppController.cambiaFragment(new AcercaDeDirectorioFragment(), null, AppController.BackStackState.ADD_TO_STACK);
			}else{
				AcercaDeController.this.showInfoProductos();
			}
		}
	
	}

}
