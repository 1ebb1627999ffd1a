/*
 * Second step of registering a child subsubdistribuidor: shows the pending child's name, email and
 * commission with the current balance, asks for a NIP and sends the activation request through
 * ClienteTarificador. The device, child and result listener arrive in the fragment arguments under
 * NuevoHijoController's keys; onCreate takes the listener and onCreateView takes the data. On a
 * click, AgregaHijoClickListener first parses the NIP, then sends the request, and on success
 * calls the listener with 0, which the controller uses to open the result screen.
 */
package mx.com.draledor.c.nuevohijo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class ConfirmaNuevoHijoFragment extends Fragment {
	
	/**
	 * Read from the arguments in onCreate; the controller supplies a NewChildListener, so calling
	 * it moves the flow on to the result screen.
	 */
	private CallbackListener mCallbackListener;
	/**
	 * Set in onAttach and used for the toasts and for the dialogs' context, so clicks rely on the
	 * fragment being attached.
	 */
	private Context appContext;
	
	// DATOS DE ENTRADA
	
	private Device device;
	private Subsubdistribuidor hijo;
	
	// ELEMENTOS DE LA INTERFAZ DE USUARIO
	
	private TextView tvSaldo;
	private TextView tvNombre;
	private TextView tvEmail;
	private TextView tvComision;
	private EditText etNIP;
	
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
		View view = inflater.inflate(R.layout.fragment_confirma_nuevo_hijo, container, false);
		
		device = (Device) getArguments().getSerializable(NuevoHijoController.DEVICE);
		// Both values come from the same argument Bundle the controller filled, and hijo is also
		// handed to the click listener.
		hijo = (Subsubdistribuidor) getArguments().getSerializable(NuevoHijoController.HIJO);
		
		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual); 
		
		tvNombre = (TextView) view.findViewById(R.id.tvNombre);
		tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		tvComision = (TextView) view.findViewById(R.id.tvComision);
		
		etNIP = (EditText) view.findViewById(R.id.etNip);
		etNIP.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		tvNombre.setText(hijo.getNombreSubsub().toString());
		tvEmail.setText(hijo.getEmail().toString());
		
		// The commission always shows two decimals, so 5 becomes 5.00% and 2.5 becomes 2.50% where
		// the locale uses a decimal point.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		tvComision.setText(String.valueOf(nf.format(hijo.getPorcComision()))+"%");
		
		Button botonOk = (Button) view.findViewById(R.id.accion_ok);
		botonOk.setOnClickListener(new AgregaHijoClickListener(hijo));
		
		return view;
	}
			
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The balance is read on every resume rather than once, so it is refreshed when the user
		// comes back to this screen; tvSaldo already exists because onCreateView runs before
		// onResume.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
	
	private class AgregaHijoClickListener extends OnAsyncClickListener {

		Subsubdistribuidor hijo;
		/**
		 * Filled by onBeforeClick and read by onAsyncClick, so the NIP sent is the one parsed for
		 * this click.
		 */
		Nip nip;
		
		public AgregaHijoClickListener(Subsubdistribuidor hijo) {
			this.hijo = hijo;
		}
		
		@Override
		protected Context getContext() {
			return appContext;
		}

		@Override
		protected String getText() {
			return getResources().getString(R.string.nvo_hijo_solicitando_act);
		}

		@Override
		protected String getTitle() {
			return getResources().getString(R.string.dialog_title_conectando);
		}

		@Override
		protected boolean onBeforeClick(View v) {
			boolean 
				isOK = false;
			try {
				// Nip.parse rejects malformed input with InvalidNipException; the method then
				// shows a toast and returns false, and it returns true only after a successful
				// parse.
				nip = Nip.parse(etNIP.getText().toString());
				isOK = true;
			} catch (Nip.InvalidNipException e) {
				Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
			}
			return isOK;
		}

		@Override
		protected boolean onAsyncClick(View v) throws Exception {
			ClienteTarificador tarificador = new ClienteTarificador();
			ResultadoSolicitud resp = tarificador.solicitaActivarHijo(device, nip, hijo);
			// A refused request becomes an Exception carrying the response description, which
			// onClickError shows as the detail under the generic failure text.
			if (!resp.isOK())
				throw new Exception(resp.getDescResputesta());
			return true;
		}

		@Override
		protected void onClickError(Exception e) {
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.nvo_hijo_error_alta), e.getMessage());
		}

		@Override
		protected void onClickResult(boolean success) {
			// Only a successful result reports back; 0 is the request code passed to the
			// controller's listener.
			if (success)
				mCallbackListener.callbackMethod(0);
		}
		
	}
	
	
}
