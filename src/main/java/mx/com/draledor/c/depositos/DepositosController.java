/*
 * Drives the deposit flow as a chain of screens: bank selection, then date and time, then amount
 * and reference, then the result. Each step puts a Serializable result listener in the next
 * fragment's arguments. When that listener fires, the controller opens the following screen. One
 * `Deposito` is created once a bank is picked, and it travels forward through the later steps. The
 * listeners are non-static inner classes that hold this controller, so it must itself be
 * Serializable for them to fit in a Bundle.
 */
package mx.com.draledor.c.depositos;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.pojos.Deposito;

public class DepositosController implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Argument keys shared with the fragments, which read their listener, deposit and device info
     * under these names.
     */
    public static final String RESULT_LISTENER = "mx.com.draledor.c.depositos.result_listener";
    public static final String DEPOSITO = "mx.com.draledor.c.depositos.deposito";
    public static final String DEVICE = "mx.com.draledor.c.depositos.device";

    /**
     * Entry point; the rest of the flow advances only through the listener callbacks below.
     */
    public void startNewDeposito(){
        showSeleccionBancoFragment();
    }

    private void showSeleccionBancoFragment() {
        Bundle args = new Bundle();
        args.putSerializable(RESULT_LISTENER, new SeleccionBancoListener());
        // Added to the back stack so the user can go back to this screen from the date step.
        AppController.cambiaFragment(new SeleccionBancoFragment(),
                args,
                AppController.BackStackState.ADD_TO_STACK);
    }

    private void showFechaDepositoFragment(Banco banco) {
        // The deposit starts out holding only the chosen bank. The date, time, amount, reference
        // and PIN are filled in by the later screens.
        Deposito deposito = new Deposito(banco);

        Bundle args = new Bundle();
        args.putSerializable(DEPOSITO, deposito);
        args.putSerializable(RESULT_LISTENER, new FechaDepositoListener(deposito));
        AppController.cambiaFragment(new FechaDepositoFragment(),
                args,
                AppController.BackStackState.ADD_TO_STACK);
    }

    private void showReferenciaDepositoFragment(Deposito deposito) {
        Bundle args = new Bundle();
        args.putSerializable(DEPOSITO, deposito);
        args.putSerializable(DEVICE, AppController.getDevice());
        args.putSerializable(RESULT_LISTENER, new ReferenciaDepositoListener(deposito));
        // Kept off the back stack, so going back from the amount screen does not return to the
        // date screen through the stack.
        AppController.cambiaFragment(new ReferenciaDepositoFragment(),
                args,
                AppController.BackStackState.NOT_IN_STACK);
    }

    private void showResultadoDepositoFragment(Deposito deposito){
        Bundle args = new Bundle();
        args.putSerializable(DEPOSITO, deposito);
        // Anonymous listener so the result screen can send the user home. It ignores the result
        // code it is given.
        args.putSerializable(RESULT_LISTENER, new CallbackListener() {
            private static final long serialVersionUID = 2226250182755686954L;

            @Override
            public void callbackMethod(int result) {
                AppController.showMainScreen();
            }
        });
        // The "WithClean" variant is used only here, for the final screen of the flow.
        AppController.cambiaFragmentWithClean(new ResultadoDepositoFragment(),
                args,
                AppController.BackStackState.NOT_IN_STACK);
    }

    /**
     * Receives the bank chosen on the selection screen and moves on to the date step with it.
     */
    class SeleccionBancoListener implements SeleccionListener<Banco>  {

        private static final long serialVersionUID = 9110199193246334471L;

        @Override
        public void setResultadoSeleccion(Banco banco) {
            showFechaDepositoFragment(banco);
        }

    }

    /**
     * Holds the deposit that was created for the date step. When the date screen reports success,
     * it opens the reference step with that deposit.
     */
    private class FechaDepositoListener implements CallbackListener {
        private static final long serialVersionUID = -1579386257005188121L;

        private Deposito deposito;

        public FechaDepositoListener(Deposito deposito){
            this.deposito = deposito;
        }

        @Override
        public void callbackMethod(int result) {
            // The result code is ignored. The date fragment calls this only after its validation
            // passes, and always passes 0.
            showReferenciaDepositoFragment(deposito);
        }
    }

    /**
     * Holds the deposit for the reference step. When the deposit notification succeeds, it opens
     * the result screen.
     */
    private class ReferenciaDepositoListener implements CallbackListener {
        private static final long serialVersionUID = -7081646610135934649L;

        private Deposito deposito;

        public ReferenciaDepositoListener(Deposito deposito){
            this.deposito = deposito;
        }

        @Override
        public void callbackMethod(int result) {
            showResultadoDepositoFragment(deposito);
        }
    }
}
