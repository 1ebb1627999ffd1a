/*
 * A warning screen shown before adding a sibling. It displays the current balance and calls the
 * listener from the arguments with 0 when OK is pressed.
 */
package mx.com.draledor.c.nuevohermano;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class AdvierteNvoHermanoFragment extends Fragment {
	private TextView tvSaldo;
	private Saldo saldo;
	private CallbackListener mCallbackListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	mCallbackListener = (CallbackListener) getArguments().getSerializable(NuevoHermanoController.RESULT_LISTENER);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advierte_nvo_hermano, container, false);
        tvSaldo = (TextView)view.findViewById(R.id.tvSaldoActual);        
        Button botonOk = (Button)view.findViewById(R.id.accion_ok);
        botonOk.setOnClickListener(new ContinuarClickListener());
    	return view;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The balance is read on every resume, so it is current when the user comes back; tvSaldo
		// is already set, since onCreateView runs before onResume.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
	
	private class ContinuarClickListener extends OnSingleClickListener {
		@Override
		public void onSingleClick(View arg0) {
			// The controller's listener ignores the code, so 0 only signals that the user chose to
			// continue.
			mCallbackListener.callbackMethod(0);
		}		
	}
}
