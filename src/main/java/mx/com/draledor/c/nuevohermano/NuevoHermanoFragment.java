/*
 * A form for a new sibling's name and NIP that requests the sibling's activation from the server.
 * onCreateView reads the device and hermano from the arguments and hands them to
 * AgregaHermanoClickListener. onBeforeClick checks the name and parses the NIP. onAsyncClick calls
 * ClienteTarificador.solicitaActivarHermano, and onClickResult calls the controller's listener
 * with 0 on success or shows the server's description on failure. The balance is refreshed on each
 * resume.
 */
package mx.com.draledor.c.nuevohermano;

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

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class NuevoHermanoFragment extends Fragment {
	private Context appContext;
	private Device device;
	private EditText etNombre;
	private EditText etNIP;
	private TextView tvSaldo;
	private Hermano hermano;
	private Saldo saldo;
	private CallbackListener mCallbackListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackListener = (CallbackListener)getArguments().getSerializable(NuevoHermanoController.RESULT_LISTENER);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nuevo_hermano, container, false);
        tvSaldo = (TextView)view.findViewById(R.id.tvSaldoActual);        
        device = (Device)getArguments().getSerializable(NuevoHermanoController.DEVICE);
        hermano = (Hermano)getArguments().getSerializable(NuevoHermanoController.HERMANO);
        etNombre = (EditText)view.findViewById(R.id.etNombre);
        etNIP = (EditText)view.findViewById(R.id.etNip);
        // Masks the NIP as it is typed.
        etNIP.setTransformationMethod(PasswordTransformationMethod.getInstance());
        Button botonAgrega = (Button)view.findViewById(R.id.accion_ok);
        botonAgrega.setOnClickListener(new AgregaHermanoClickListener(device, hermano));
        return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}

	private class AgregaHermanoClickListener extends OnAsyncClickListener {
		private Device device;
		private Hermano hermano;
		private Nip nip;
		/**
		 * nip is filled by onBeforeClick and read by onAsyncClick; resp is filled by onAsyncClick
		 * and read by onClickResult on failure.
		 */
		private ResultadoSolicitud resp;		
		
		public AgregaHermanoClickListener(Device device, Hermano hermano) {
			this.device = device;
			this.hermano = hermano;			
		}

		@Override
		protected Context getContext() {
			return appContext;
		}

		@Override
		protected String getText() {
			return getResources().getString(R.string.dialog_text_solicitando_alta_hermano);
		}

		@Override
		protected String getTitle() {
			return getResources().getString(R.string.dialog_title_conectando);
		}

		@Override
		protected boolean onBeforeClick(View v) {
			boolean validado = false;
			// The name is trimmed only for this test, so "  " is refused as empty.
			if (etNombre.getText().toString().trim().equals("")) {
				Toast.makeText(appContext, R.string.nvo_hermano_error_nombre_vacio, Toast.LENGTH_SHORT).show();
			} else if (!etNombre.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)) {
					Toast.makeText(appContext, "No se permiten ni acentos ni caracteres especiales en el nombre del hermano", Toast.LENGTH_SHORT).show();
			} else {
				// nip is cleared first so that a NIP refused by the parse leaves no value from an
				// earlier attempt.
				nip = null;
				try {
				    nip = Nip.parse(etNIP.getText().toString());
				} catch (Nip.InvalidNipException e) {
			    	Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
			    	return false;
			    }
				// The name is set on hermano only after both the name and the NIP pass, and it is
				// stored as typed, untrimmed.
				hermano.setNombre(etNombre.getText().toString());
				validado = true;
			}
			return validado;
		}

		@Override
		protected boolean onAsyncClick(View v) {
			ClienteTarificador client = new ClienteTarificador();
			resp = client.solicitaActivarHermano(device, nip, hermano);
			return resp.isOK();
		}
		
		@Override
		protected void onClickResult(boolean result) {
			// On failure the form stays open with its input, so the user can correct it and retry.
			if (result == true) {
				mCallbackListener.callbackMethod(0);
			} else {
				Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onClickError(Exception e) {
			// An exception during the request is shown in a dialog under the add-sibling error
			// title, with the exception message as text.
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.nvo_hermano_error_alta), e.getMessage());
		}
	}
}
