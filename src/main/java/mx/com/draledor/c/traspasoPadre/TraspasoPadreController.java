/*
 * Starts a transfer to the parent account. It asks TransactionProcessor for a new
 * TRASPASO_AL_PADRE transaction and, if it gets one, opens TraspasoAlPadreFragment with that
 * transaction, the device and a result listener passed as serializable arguments under the keys
 * declared here.
 */
package mx.com.draledor.c.traspasoPadre;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.transactionResult.TransactionResultController;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.TransactionProcessor;

public class TraspasoPadreController implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These argument keys are shared with TraspasoAlPadreFragment, which reads its arguments with
     * them.
     */
    public static final String DEVICE = "mx.com.draledor.c.traspasoPadre.device";
    public static final String TRANSACCION = "mx.com.draledor.c.traspasoPadre.transaccion";
    public static final String RESULT_LISTENER = "mx.com.draledor.c.traspasoPadre.result_listener";

    public void startNewTransaction() {
        TransactionProcessor tp = TransactionProcessor.getInstance(AppController.getDevice(), AppController.getReference());

        // The result controller given here goes back to the main screen through
        // AppController.forceMainScreen.
        Transaccion nvaTransaccion = tp.getNuevaTransaccion(Transaccion.TipoTransaccion.TRASPASO_AL_PADRE, new TransactionResultController() {
            private static final long serialVersionUID = 4502302729216639283L;

            @Override
            protected void showMainScreen() {
                AppController.forceMainScreen();
            }
        });

        // A null transaction means no fragment is opened and nothing else happens.
        if (nvaTransaccion != null) {
            showTraspasoAlPadreFragment(nvaTransaccion);
        }
    }

    private void showTraspasoAlPadreFragment(Transaccion traspaso) {
        Bundle args = new Bundle();
        args.putSerializable(TRANSACCION, traspaso);
        args.putSerializable(DEVICE, AppController.getDevice());
        // The fragment receives a new, plain TransactionResultController, not the anonymous one
        // passed to getNuevaTransaccion.
        args.putSerializable(RESULT_LISTENER, new TransactionResultController());

        AppController.cambiaFragment(new TraspasoAlPadreFragment(), args, AppController.BackStackState.ADD_TO_STACK);
    }
}
