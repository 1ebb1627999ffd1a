/*
 * Last step of the new-child flow: shows the confirmed child's name, email and two-decimal
 * commission with the current balance, and its continue button calls the listener from the
 * arguments with 0. NuevoHijoController supplies that listener, which returns to the main screen.
 */
package mx.com.draledor.c.nuevohijo;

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
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class NuevoHijoResultFragment extends Fragment {
	
	/**
	 * Read from the arguments in onCreate, before the view and its button exist.
	 */
	private CallbackListener mCallbackListener;
	
	// DATOS DE ENTRADA
	
	private Subsubdistribuidor hijo;
	
	// ELEMENTOS DE LA INTERFAZ DE USUARIO
	
	private TextView tvSaldo;
	private TextView tvNombre;
	private TextView tvEmail;
	private TextView tvComision;
	
	// SALDO ACTUAL DEL CYBER FICHAS
	private Saldo saldo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackListener = (CallbackListener) getArguments().getSerializable(NuevoHijoController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nuevo_hijo_result, container, false);
		
		// The child comes from the arguments the controller filled after a successful activation.
		hijo = (Subsubdistribuidor) getArguments().getSerializable(NuevoHijoController.HIJO);

		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual); 		
		tvNombre = (TextView) view.findViewById(R.id.tvNombre);
		tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		tvComision = (TextView) view.findViewById(R.id.tvComision);
		
		tvNombre.setText(hijo.getNombreSubsub().toString());
		tvEmail.setText(hijo.getEmail().toString());
		
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// Same two-decimal format as the confirmation screen, so 3 appears as 3.00%.
		tvComision.setText(String.valueOf(nf.format(hijo.getPorcComision())) + "%");
		
		Button botonOk = (Button) view.findViewById(R.id.accion_ok);
		botonOk.setOnClickListener(new ContinuaClickListener());
		
		return view;
	}
			
	@Override
	public void onResume(){
		super.onResume();
		// The balance is read again on each resume.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
	
	private class ContinuaClickListener extends OnSingleClickListener {

		@Override
		public void onSingleClick(View arg0) {
			// The controller's listener ignores the request code and only shows the main screen.
			mCallbackListener.callbackMethod(0);			
		}
		
	}
	
	
}
