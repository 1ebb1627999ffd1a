/*
 * Shows the outcome of a successful balance transfer: the amount with two decimals, titles chosen
 * by destination type, the authorization code and the current balance, all from the arguments
 * built by TransactionResultController. For TRASPASO_TAE the receiver's name is looked up by
 * destination in onActivityCreated. That lookup uses the context stored in onAttach and the
 * transaction read in onCreateView; other types clear the name instead. Buttons send ACCION_OK or
 * ACCION_SALDOS to the callback from the arguments.
 */
package mx.com.draledor.c.transactionResult;

import android.app.Activity;
import android.content.Context;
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
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class TraspasoResultFragment extends Fragment {
	
	private CallbackListener mCallbackListener;
	private TextView tvSaldo;
	private Transaccion traspaso;
	/**
	 * Kept as a field because its text is set in onActivityCreated, after the view is built.
	 */
	private TextView tvNombreSubsub;
	private Context appContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackListener = (CallbackListener)getArguments().getSerializable(TransactionResultController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_traspaso_result, container, false);
		
		traspaso = (Transaccion)getArguments().getSerializable(TransactionResultController.TRANSACCION);
		boolean hasInfoSaldo = getArguments().getBoolean(TransactionResultController.HAS_INFO_SALDO);
		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);
		
		TextView tvMonto = (TextView) view.findViewById(R.id.tvMontoTraspaso);
		NumberFormat formatoMoneda = NumberFormat.getCurrencyInstance();
		// Always exactly two decimals, e.g. 1234.5 appears as 1,234.50 with the currency sign
		// under a US-style locale.
		formatoMoneda.setMaximumFractionDigits(2);
		formatoMoneda.setMinimumFractionDigits(2);
		tvMonto.setText(formatoMoneda.format(traspaso.getMonto()));
		
		TextView tvTitulo = (TextView) view.findViewById(R.id.titulo_destino_traspaso);
		TextView tvDestino = (TextView) view.findViewById(R.id.tv_desc_destino);
		tvNombreSubsub = (TextView) view.findViewById(R.id.tvNombreSubsub);
		// TRASPASO_TAE uses the to-child wording. Any other type uses the parent wording and
		// blanks the name, since no lookup is done for it.
		if(traspaso.getTipo() == Transaccion.TipoTransaccion.TRASPASO_TAE) {
			tvTitulo.setText(R.string.trasp_hijos_tutulo_traspasar2);
			tvDestino.setText(R.string.trasp_hijos_body_al_hijo);
		} else {
			tvTitulo.setText(R.string.trasp_padre_tutulo_traspasar);
			tvDestino.setText(R.string.trasp_padre_nombre_padre);
			tvNombreSubsub.setText("");
		}
		
		
		TextView tvFolioAut = (TextView) view.findViewById(R.id.tvFolio_aut);
		tvFolioAut.setText(traspaso.getCveAutorizacion());
		
		Button btnOk = (Button)view.findViewById(R.id.ok_button);
		btnOk.setOnClickListener(new OnButtonClickListener(TransactionResultController.ACCION_OK));
		
		Button btnDiasSaldo = (Button)view.findViewById(R.id.dias_saldo_button);
		// Wired only when statistics exist; INVISIBLE keeps the button's space in the layout.
		if(hasInfoSaldo) {
			btnDiasSaldo.setVisibility(View.VISIBLE);
			btnDiasSaldo.setOnClickListener(new OnButtonClickListener(TransactionResultController.ACCION_SALDOS));
		} else {
			btnDiasSaldo.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView has set traspaso and after onAttach has stored the context the
		// DAO needs.
		if(traspaso.getTipo() == Transaccion.TipoTransaccion.TRASPASO_TAE) {
			SubsubdistribuidorDao subsubDao = new SubsubdistribuidorDao(appContext);
			Subsubdistribuidor subsub = subsubDao.get(traspaso.getDestino());
			// A destination missing from the local store shows the unknown-receiver text rather
			// than an empty label.
			if(subsub != null) {
				tvNombreSubsub.setText(subsub.getNombreSubsub());
			} else {
				tvNombreSubsub.setText(getResources().getString(R.string.trasp_hijos_desconocido));
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume to show ConsultorSaldo's current balance.
		Saldo saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
	
	/**
	 * Each instance holds the action code it passes to the callback, the same pattern the sale
	 * screen uses.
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
