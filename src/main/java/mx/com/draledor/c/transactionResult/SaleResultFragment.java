/*
 * Shows the outcome of a successful sale: amount, destination phone, authorization code and
 * current balance, all taken from the arguments prepared by TransactionResultController. Its two
 * buttons hand ACCION_OK or ACCION_SALDOS back to the callback from the same arguments, and that
 * callback decides the next screen.
 */
package mx.com.draledor.c.transactionResult;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class SaleResultFragment extends Fragment {
	
	private CallbackListener mCallbackListener;
	private TextView tvSaldo;
	private Transaccion venta;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken in onCreate so it is set before any button can be pressed.
		mCallbackListener = (CallbackListener)getArguments().getSerializable(TransactionResultController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tae_result, container, false);

		venta = (Transaccion)getArguments().getSerializable(TransactionResultController.TRANSACCION);
		boolean hasInfoSaldo = getArguments().getBoolean(TransactionResultController.HAS_INFO_SALDO);
		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);
		
		TextView tvMonto = (TextView) view.findViewById(R.id.tvMonto_recarga);
		NumberFormat nf = NumberFormat.getCurrencyInstance();		//Definir un formato para el monto.
		// No decimals are shown, e.g. an amount of 100.0 appears as a whole currency value without
		// cents.
		nf.setMaximumFractionDigits(0);
		tvMonto.setText(nf.format(venta.getMonto()));				//Pone el monto en el recuadro.
		
		TextView tvTelefono = (TextView) view.findViewById(R.id.tvTelefono);
		tvTelefono.setText(venta.getDestino());								//Pone el teléfono en el recuadro.
		
		
		TextView tvFolioAut = (TextView) view.findViewById(R.id.tvFolio_aut);
		tvFolioAut.setText(venta.getCveAutorizacion());		
		
		Button btnOk = (Button)view.findViewById(R.id.ok_button);
		btnOk.setOnClickListener(new OnButtonClickListener(TransactionResultController.ACCION_OK));
		
		Button btnDiasSaldo = (Button)view.findViewById(R.id.dias_saldo_button);
		// The days-of-balance button is only wired when the controller found stored statistics.
		// Otherwise INVISIBLE hides it but keeps its place in the layout, and it has no listener.
		if(hasInfoSaldo) {
			btnDiasSaldo.setVisibility(View.VISIBLE);
			btnDiasSaldo.setOnClickListener(new OnButtonClickListener(TransactionResultController.ACCION_SALDOS));
		} else {
			btnDiasSaldo.setVisibility(View.INVISIBLE);			
		}
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume so the label follows ConsultorSaldo's latest value.
		Saldo saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
	
	/**
	 * Holds a fixed action code, so both buttons share one class. The base class calls
	 * onSingleClick.
	 */
	private class OnButtonClickListener extends OnSingleClickListener {
		
		private short result;
		
		public OnButtonClickListener(short actionToPerform) {
			result = actionToPerform;
		}

		@Override
		public void onSingleClick(View arg0) {
			mCallbackListener.callbackMethod(result);
		}
		
	}
}
