/*
 * Drives the transfer flow across two screens. startNewTransaction asks TransactionProcessor for a
 * new TRASPASO_TAE transaction and, only if one is returned, opens the child selection screen.
 * That screen's listener then opens the amount screen with the transaction, the chosen subsub and
 * the device. The string constants are the Bundle keys both fragments read their arguments from.
 */
package mx.com.draledor.c.traspasoHijos;

import java.io.Serializable;

import android.os.Bundle;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.c.transactionResult.TransactionResultController;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.TransactionProcessor;

/**
 * Must be Serializable because SeleccionHijoResultListener is a non-static inner class: putting it
 * in a Bundle serializes the enclosing controller as well.
 */
public class TraspasoController implements Serializable {
	private static final long serialVersionUID = 1L;
	public final static String TRANSACCION = "mx.com.draledor.c.traspasoHijos.transaccion";
	public final static String SUBSUBDISTRIBUIDOR = "mx.com.draledor.c.traspasoHijos.subsubdistribuidor";
	public final static String DEVICE = "mx.com.draledor.c.traspasoHijos.device";
	public final static String RESULT_LISTENER = "mx.com.draledor.c.traspasoHijos.result_listener";

	public void startNewTransaction() {
		TransactionProcessor tp = TransactionProcessor.getInstance(AppController.getDevice(), AppController.getReference());
		// This result controller sends the user back to the main screen through forceMainScreen.
		Transaccion nvaTransaccion = tp.getNuevaTransaccion(Transaccion.TipoTransaccion.TRASPASO_TAE, new TransactionResultController(){
			private static final long serialVersionUID = 2781777329286802722L;
			@Override
			protected void showMainScreen() {
				AppController.forceMainScreen();
			}
		});
		// A null transaction means none could be created, and no screen is shown.
		if(nvaTransaccion!=null)
		{
			showSeleccionHijoTraspasoFragment(nvaTransaccion);
		}
	}

	private void  showSeleccionHijoTraspasoFragment(Transaccion nvaTransaccion)
	{
		Bundle args = new Bundle();
		args.putSerializable(DEVICE, AppController.getDevice());
		args.putSerializable(RESULT_LISTENER, new SeleccionHijoResultListener(nvaTransaccion));
		
		// The selection screen goes on the back stack, unlike the amount screen.
		AppController.cambiaFragment(new SeleccionHijoTraspasoFragment(), args, AppController.BackStackState.ADD_TO_STACK);
	}
	
	private class SeleccionHijoResultListener implements SeleccionListener<Subsubdistribuidor>{
		private static final long serialVersionUID = 6628644641464386045L;
		private Transaccion traspaso;
		
		public SeleccionHijoResultListener(Transaccion traspaso)
		{
			this.traspaso = traspaso;
		}
		
		@Override
		public void setResultadoSeleccion(Subsubdistribuidor subsub) {
			// Each selection opens a new amount screen for the same transaction object.
			showImporteTraspasoFragment(traspaso, subsub);
		}
		
	}
	
	private void showImporteTraspasoFragment(Transaccion traspaso, Subsubdistribuidor subsub) {
		Bundle args = new Bundle();
		args.putSerializable(TRANSACCION, traspaso);
		args.putSerializable(DEVICE, AppController.getDevice());
		args.putSerializable(SUBSUBDISTRIBUIDOR, subsub);
		// The amount screen gets a plain TransactionResultController, not the one with
		// forceMainScreen created in startNewTransaction.
		args.putSerializable(RESULT_LISTENER, new TransactionResultController());
		
		AppController.cambiaFragment(new ImporteTraspasoFragment(), args, AppController.BackStackState.NOT_IN_STACK);
	}

}
