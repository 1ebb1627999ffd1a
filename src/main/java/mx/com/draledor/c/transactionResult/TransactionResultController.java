/*
 * Turns a finished transaction into the next screen. On a zero response code it checks for stored
 * statistics, packs the transaction, that flag and a ResultSelectionListener into a Bundle, and
 * shows the sale or the transfer result fragment. Any other code shows an error dialog whose
 * callback leads back to the main screen. ResultSelectionListener then sends the result screen's
 * buttons either to the main screen or to DiasSaldoFragment, reusing the same StatisticsProcessor.
 */
package mx.com.draledor.c.transactionResult;

import android.os.Bundle;
import android.widget.Toast;

import java.io.IOException;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.pojos.Statistics;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.StatisticsProcessor;
import mx.com.draledor.m.transactions.TransactionResultListener;

public class TransactionResultController implements TransactionResultListener {
	
	/**
	 * Bundle keys shared with the result fragments; INFO_DIAS_SALDO has the same text as
	 * DiasSaldoFragment's own constant of that name.
	 */
	public static final String RESULT_LISTENER = "mx.com.draledor.c.transactionResult.result_listener";
	public static final String TRANSACCION = "mx.com.draledor.c.transactionResult.transaccion";
	public final static String INFO_DIAS_SALDO = "mx.com.draledor.c.transactionResult.info_dias_saldo";
	public static final String HAS_INFO_SALDO = "mx.com.draledor.c.transactionResult.has_info_saldo";
	
	/**
	 * Action codes that the result screens' buttons send to ResultSelectionListener.
	 */
	public static final short ACCION_OK = 0;
	public static final short ACCION_SALDOS = 1;

	private static final long serialVersionUID = 3782388715554322582L;
	
	@Override
	public void showTransactionResult(Transaccion transaccion) {
		if(transaccion.getCodRespuesta() == 0) {
			boolean hasInfoSaldo = false;
			// Created for this result, so it reads today's total as stored now.
			StatisticsProcessor statisticsProcessor = null;
			// If the constructor throws, the processor stays null. If only hasStatistics throws,
			// the processor is kept but the flag stays false. Either way the result screen still
			// appears.
			try {
				statisticsProcessor = new StatisticsProcessor(AppController.getContext());
				hasInfoSaldo = statisticsProcessor.hasStatistics();
			} catch(IOException e) {
				// Si llega al catch se forza a que no tenga estadisticas.
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable(TRANSACCION, transaccion);
			bundle.putBoolean(HAS_INFO_SALDO, hasInfoSaldo);
			bundle.putSerializable(RESULT_LISTENER, new ResultSelectionListener(statisticsProcessor));
			// Only VENTA_TAE gets the sale screen; every other type gets the transfer screen.
			if(transaccion.getTipo().equals(Transaccion.TipoTransaccion.VENTA_TAE)) {
				AppController.cambiaFragment(new SaleResultFragment(), bundle, AppController.BackStackState.NOT_IN_STACK);				
			} else {
				AppController.cambiaFragment(new TraspasoResultFragment(), bundle, AppController.BackStackState.NOT_IN_STACK);
			}
		} else {
			// The error title follows the same sale-versus-other split, and the server's
			// description is passed along as the detail text.
			int msjError = transaccion.getTipo().equals(Transaccion.TipoTransaccion.VENTA_TAE) ? R.string.venta_tae_error_venta : R.string.trasp_hijos_error_traspaso;
			new ErrorMessagePresenter(AppController.getReference(), new MainScreenCaller()).showError(AppController.getReference().getResources().getString(msjError), transaccion.getDesRespuesta());
		}
	}

	private void showDiasSaldo(Statistics diasSaldo) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(INFO_DIAS_SALDO, diasSaldo);
		bundle.putSerializable(DiasSaldoFragment.CALLBACK_LISTENER, new MainScreenCaller());
		// Added with ADD_TO_STACK, while the result screens use NOT_IN_STACK.
		AppController.cambiaFragment(new DiasSaldoFragment(), bundle, AppController.BackStackState.ADD_TO_STACK);
	}
	
	protected void showMainScreen() {
		AppController.showMainScreen();
	}
	
	/**
	 * As an inner class it keeps a reference to this controller, so serializing it into the Bundle
	 * also serializes the controller.
	 */
	private class ResultSelectionListener implements CallbackListener {
		
		private static final long serialVersionUID = -6278989711121203568L;
		transient StatisticsProcessor statisticsProcessor;	// No se guarda con el estado: sin él vuelve a la venta
		
		public ResultSelectionListener(StatisticsProcessor statisticsProcessor) {
			this.statisticsProcessor = statisticsProcessor;
		}
		
		@Override
		public void callbackMethod(int result) {
			// A null processor takes the main-screen path even for ACCION_SALDOS. The processor is
			// null when its constructor failed, or when this listener was restored from serialized
			// form, where the transient field is lost.
			if(result == TransactionResultController.ACCION_OK || statisticsProcessor == null) {				//Si presiona el boton "Aceptar" o si alguna otra cosa salio mal.
				showMainScreen();
			} else {								//Si presiona el boton "Días de saldo".
				try {
					showDiasSaldo(statisticsProcessor.getSaldosPromedio());
				} catch(IOException ex) {
					// A failed read of the averages shows a short toast and falls back to the main
					// screen, so no graph is built.
					Toast.makeText(AppController.getReference(), R.string.dias_saldo_error, Toast.LENGTH_SHORT).show();
					TransactionResultController.this.showMainScreen();
				}
			}
		}
	}
	
	/**
	 * Ignores the result code, so any button that calls it goes to the main screen.
	 */
	private class MainScreenCaller implements CallbackListener {
		
		private static final long serialVersionUID = -7485628306838614110L;

		@Override
		public void callbackMethod(int result) {
			showMainScreen();
		}
	}
}
