/*
 * Runs the add-sibling flow across three screens: the warning, the name and NIP form, and the
 * result. Each screen gets an anonymous CallbackListener that starts the next step, and these
 * listeners are put into Bundles. They capture this controller as inner classes, so the controller
 * must be Serializable too. The hermano field is created when the form is shown and is given to
 * both the form and the result screen.
 */
package mx.com.draledor.c.nuevohermano;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Hermano;

public class NuevoHermanoController implements Serializable {
	private static final long serialVersionUID = 1L;
    /**
     * These keys are shared with the three fragments, which read their arguments with them.
     */
    public static final String RESULT_LISTENER = "mx.com.draledor.c.nuevoHermano.result_listener";
    public static final String DEVICE = "mx.com.draledor.c.nuevoHermano.device";
    public static final String HERMANO = "mx.com.draledor.c.nuevoHermano.hermano";   
    public static final String NIP = "mx.com.draledor.c.nuevoHermano.nip";
    private Hermano hermano;
    
    public NuevoHermanoController() {
    	
    }
               
    public void StartNewBrother() {
        Bundle args = new Bundle();
        
        // The warning screen's code is ignored; any call leads on to the form.
        args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = -7522349313814164416L;
			@Override
			public void callbackMethod(int result) {
				showGetNameBrotherFragment();
			}
        });
        AppController.cambiaFragment(new AdvierteNvoHermanoFragment(), args, AppController.BackStackState.ADD_TO_STACK);
    }
    
    private void showGetNameBrotherFragment() {
		// A new Hermano is made each time the form opens, so passing through the warning again
		// starts with an empty one.
		hermano = new Hermano();
		Bundle args = new Bundle();
		args.putSerializable(DEVICE, AppController.getDevice());		
		args.putSerializable(HERMANO, hermano);
		args.putSerializable(RESULT_LISTENER, new CallbackListener() {			
			private static final long serialVersionUID = -6275899587639047836L;
			@Override
			public void callbackMethod(int result) {
				showNewBrotherResultFragment();
			}
		});
		AppController.cambiaFragment(new NuevoHermanoFragment(), args, AppController.BackStackState.ADD_TO_STACK);
    }
    
    private void showNewBrotherResultFragment() {
    	Bundle args = new Bundle();
		args.putSerializable(DEVICE, AppController.getDevice());		
		args.putSerializable(HERMANO, hermano);
		args.putSerializable(RESULT_LISTENER, new CallbackListener() {			
			private static final long serialVersionUID = 2276393283880634572L;
			@Override
			public void callbackMethod(int result) {
				AppController.showMainScreen();				
			}
		});
		// Unlike the two earlier steps, the result screen goes through cambiaFragmentWithClean and
		// is not placed on the back stack.
		AppController.cambiaFragmentWithClean(new NuevoHermanoResultFragment(), args, AppController.BackStackState.NOT_IN_STACK);
    }
}
