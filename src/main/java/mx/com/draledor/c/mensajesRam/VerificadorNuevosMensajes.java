/*
 * Decides whether to show the notice about messages waiting to be retrieved or to move straight on
 * to the next screen. verificaNuevosMensajes checks the MessageManager flag and either shows
 * InfoNuevosMensajesFragment with this object as its listener, or calls nextScreenCallback with 0.
 * callbackMethod receives the notice's answer and opens the message centre, moves on, or checks
 * again. The whole object, including nextScreenCallback, goes into a Bundle, which is why it
 * carries a serialVersionUID.
 */
package mx.com.draledor.c.mensajesRam;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.mensajesRam.MessageManager;

public class VerificadorNuevosMensajes implements CallbackListener {
	private static final long serialVersionUID = 4801041015242841952L;
	private CallbackListener nextScreenCallback;
	
	public VerificadorNuevosMensajes(CallbackListener nextScreenCallback) {
		this.nextScreenCallback = nextScreenCallback;
	}
	
	public void verificaNuevosMensajes() {	
		if (MessageManager.getInstance().getHasPorRecuperar()) {
    		Bundle args = new Bundle();
            args.putSerializable(InfoNuevosMensajesFragment.RESULT_LISTENER, this);
    		// The notice is kept out of the back stack, so Back does not return to it.
    		AppController.cambiaFragment(new InfoNuevosMensajesFragment(), args, AppController.BackStackState.NOT_IN_STACK);
    	} else {
    		nextScreenCallback.callbackMethod(0);
    	}
	}

	// 1000 opens the message center, 1001 continues to the next screen, anything else checks again
	@Override
	public void callbackMethod(int result) {
		if (result == InfoNuevosMensajesFragment.IR_A_MENSAJES) {
			MensajesRamController controller = new MensajesRamController();
			controller.startCentroDeMensajes();
		} else if (result == InfoNuevosMensajesFragment.IR_A_SIGUIENTE) {
			nextScreenCallback.callbackMethod(0);
		} else {
			// Checking again shows the notice once more while messages are still pending, or moves
			// on once none are.
			verificaNuevosMensajes();
		}
	}

}
