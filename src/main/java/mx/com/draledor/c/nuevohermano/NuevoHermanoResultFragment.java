/*
 * Shows the result of adding a sibling: the name and activation key from the hermano in the
 * arguments, the device's email and the current balance. Pressing OK calls the listener from the
 * arguments with 0, which the controller uses to return to the main screen.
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
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class NuevoHermanoResultFragment extends Fragment {	
	private Hermano hermano;
	private Device device;
	private TextView tvSaldo;
	private Saldo saldo;
	private TextView tvNombre;
	private TextView tvClave;
	private TextView tvEmail;
	private CallbackListener mCallbackListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackListener = (CallbackListener)getArguments().getSerializable(NuevoHermanoController.RESULT_LISTENER);		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nuevo_hermano_result, container, false);
        // Both hermano and device must be in the arguments, because their values are shown right
        // away without null checks.
        device = (Device)getArguments().getSerializable(NuevoHermanoController.DEVICE);
        hermano = (Hermano)getArguments().getSerializable(NuevoHermanoController.HERMANO);
        tvSaldo = (TextView)view.findViewById(R.id.tvSaldoActual);   
        tvNombre = (TextView)view.findViewById(R.id.tvNombre);
        tvClave = (TextView)view.findViewById(R.id.tvClave);
        tvEmail = (TextView)view.findViewById(R.id.tvEmail);
        
        tvNombre.setText(hermano.getNombre());
        // The activation key is read from the same hermano object that the form gave to the
        // activation request.
        tvClave.setText(hermano.getClaveActivacion());
        tvEmail.setText(device.getEmail().toString());
                        
        Button botonOk = (Button)view.findViewById(R.id.accion_ok);
        botonOk.setOnClickListener(new ContinuarClickListener());
        return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The balance is read from ConsultorSaldo on every resume, so it shows the balance as it
		// stands after the activation.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
	
	private class ContinuarClickListener extends OnSingleClickListener {
		@Override
		public void onSingleClick(View arg0) {
			// 0 only signals that the user is done; the controller's listener ignores the value.
			mCallbackListener.callbackMethod(0);
		}		
	}
}
