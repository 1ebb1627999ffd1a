/*
 * Starts a TAE sale and drives its screens. It asks the TransactionProcessor for a new sale
 * transaction and shows the amount screen with that transaction and a callback. When the callback
 * fires, it shows the phone-and-NIP screen for the transaction. The controller's listener and the
 * transaction reach the fragments as Serializable Bundle values.
 */
package mx.com.draledor.c.ventaTae;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.transactionResult.TransactionResultController;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.TransactionProcessor;

/**
 * Must be Serializable: the non-static ImportesVentaTaeListener keeps a reference to this
 * controller and is put in a Bundle with putSerializable.
 */
public class SalesController implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final String DEVICE = "mx.com.draledor.c.ventaTae.device";
    public static final String SALES_LISTENER = "mx.com.draledor.c.ventaTae.Listener";
    public static final String TRANSACCION = "mx.com.draledor.c.ventaTae.transaccion";

    public void startNewSale() {

        TransactionProcessor tp = TransactionProcessor.getInstance(AppController.getDevice(),
                AppController.getReference());
        Transaccion nvaTransaccion = tp.getNuevaTransaccion(Transaccion.TipoTransaccion.VENTA_TAE,
                new TransactionResultController() {
                    private static final long serialVersionUID = -191105980536104070L;

                    @Override
                    protected void showMainScreen() {
                        AppController.forceMainScreen();
                    }
                }
        );
        // A null transaction means no sale was started, and the screen is left as it is.
        if (nvaTransaccion != null) {
            showImportesVentaTaeFragment(nvaTransaccion);
        }
    }

    private void showImportesVentaTaeFragment(Transaccion nvaTransaccion) {
        Bundle args = new Bundle();
        args.putSerializable(TRANSACCION, nvaTransaccion);
        args.putSerializable(SALES_LISTENER, new ImportesVentaTaeListener(nvaTransaccion));

        // ROOT_ELEMENT makes the amount screen the root of the navigation, after the current back
        // stack is cleared.
        AppController.cambiaFragmentWithClean(new ImportesVentaTaeFragment(), args, AppController.BackStackState.ROOT_ELEMENT);
    }

    private void showTelefonoVentaTaeFragment(Transaccion venta) {
        Bundle args = new Bundle();
        args.putSerializable(SalesController.TRANSACCION, venta);
        args.putSerializable(DEVICE, AppController.getDevice());
        // The phone screen gets a plain TransactionResultController, not the anonymous one handed
        // to the processor above.
        args.putSerializable(SALES_LISTENER, new TransactionResultController());
        AppController.cambiaFragment(new TelefonoVentaTaeFragment(), args, AppController.BackStackState.NOT_IN_STACK);
    }


    private class ImportesVentaTaeListener implements CallbackListener {
        private static final long serialVersionUID = 7963898865676662663L;

        private Transaccion venta;

        public ImportesVentaTaeListener(Transaccion venta ) {
            this.venta = venta;
        }

        @Override
        public void callbackMethod(int result) {
            // Ignores result and continues with the Transaccion given to the constructor.
            showTelefonoVentaTaeFragment(venta);
        }
    }
}
