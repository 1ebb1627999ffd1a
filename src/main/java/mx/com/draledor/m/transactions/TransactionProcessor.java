/*
 * Runs transactions against the ClienteMedusa service while keeping a local record that outlives
 * failures. Each realiza* method saves the transaction as PENDIENTE before calling the service.
 * Only if that call returns without an exception does it mark the transaction TERMINADA and pass
 * it to the recent-transactions list and to the statistics. A failed call therefore leaves the
 * stored record PENDIENTE, and getNuevaTransaccion will not create a new transaction until a
 * ConfirmanteTransaccion dialog has confirmed the old one with the service.
 */
package mx.com.draledor.m.transactions;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.util.Date;

import mx.com.draledor.R;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.LastTransactionsListDao;
import mx.com.draledor.m.dao.TransaccionDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Transaccion;

public class TransactionProcessor {
	private Activity appContext;
	private ClienteMedusa medusa;

	private TransactionProcessor(DeviceInfo device, Activity context) {
		appContext = context;
		medusa = new ClienteMedusa(device);
	}
	
	/**
	 * Creates a new processor on every call, so nothing is shared between instances.
	 */
	public static TransactionProcessor getInstance(DeviceInfo device, Activity context) {
		return new TransactionProcessor(device, context);
	}
	
	/**
	 * Returns null when it shows the confirmation dialog instead. Callers must check for null, and
	 * the listener then receives the confirmed transaction.
	 */
	public Transaccion getNuevaTransaccion(Transaccion.TipoTransaccion tipoTransaccion, TransactionResultListener resultListener) {
		Transaccion nvaTransaccion = null;
		
		Transaccion lastTransaction = null;
		try {
			// A read failure leaves lastTransaction null, which counts as having no previous
			// transaction.
			lastTransaction = new TransaccionDao().getTransaction(appContext);
		} catch (IOException e) {
		}
		// A pending transaction must be confirmed before a new one is created
		if (lastTransaction != null && lastTransaction.getStatus().equals(Transaccion.Status.PENDIENTE)) {
			new ConfirmanteTransaccion(appContext, lastTransaction, resultListener).show(
					this.appContext.getResources().getString(R.string.dialog_title_conectando), 
					this.appContext.getResources().getString(R.string.transaccion_confirma_ultima));
		}
		else {
			nvaTransaccion = new Transaccion(tipoTransaccion);
		}
		
		return nvaTransaccion;
	}
	
	/**
	 * The status is set before saving, so the stored copy and the list entry both read TERMINADA.
	 */
	private void actualizaTransaccion(Transaccion transaccion) throws IOException {
		transaccion.setStatus(Transaccion.Status.TERMINADA);
		new TransaccionDao().saveTransaction(appContext, transaccion);
		new LastTransactionsListDao(appContext).add(appContext, transaccion);
		new StatisticsProcessor(appContext).AddTransaction(transaccion);
	}
	
	public void realizaVenta(Transaccion venta, Nip nip) throws IOException {
		venta.setFechaHora(new Date());
		venta.setStatus(Transaccion.Status.PENDIENTE);
		// Saved before the remote call, so an exception during that call leaves a PENDIENTE record
		// for the next getNuevaTransaccion to confirm.
		new TransaccionDao().saveTransaction(appContext, venta);
		medusa.realizaVenta(venta, nip);
		actualizaTransaccion(venta);
	}
	
	public void realizaTraspaso(Transaccion traspaso, Nip nip) throws IOException {
		traspaso.setFechaHora(new Date());
		traspaso.setStatus(Transaccion.Status.PENDIENTE);
		new TransaccionDao().saveTransaction(appContext, traspaso);
		medusa.realizaTraspaso(traspaso, nip);
		actualizaTransaccion(traspaso);
	}
	
	public void realizaTraspasoAlPadre(Transaccion traspaso, Nip nip) throws IOException {
		traspaso.setFechaHora(new Date());
		traspaso.setStatus(Transaccion.Status.PENDIENTE);
		new TransaccionDao().saveTransaction(appContext, traspaso);
		medusa.realizaTraspasoAlPadre(traspaso, nip);
		actualizaTransaccion(traspaso);
	}

	private class ConfirmanteTransaccion extends AbstractAsyncProcessDialog {

		private Transaccion lastTransaction;
		private TransactionResultListener resultListener;
		
		public ConfirmanteTransaccion(Context context, Transaccion lastTransaction, TransactionResultListener resultListener) {
			super(context);
			this.lastTransaction = lastTransaction;
			this.resultListener = resultListener;
		}

		@Override
		public boolean backgroundMethod() throws Exception {
			medusa.confirma(lastTransaction);
			actualizaTransaccion(lastTransaction);
			return true;
		}

		@Override
		protected void onFinishedTask(boolean result) {
			if (result) {
				resultListener.showTransactionResult(lastTransaction);
			}
		}

		@Override
		protected void onExecuteError(Exception e) {
			// Shows the error, and its callback finishes the hosting activity.
			new ErrorMessagePresenter(getContext(), new CallbackListener() {
				
				private static final long serialVersionUID = 6178184928096898324L;

				@Override
				public void callbackMethod(int result) {
					appContext.finish();
				}
			}).showErrorGrave(e.getMessage());
		}

	}
}
