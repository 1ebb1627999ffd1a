/*
 * Shows a NIP prompt whose title, description and optional button label come from the fragment
 * arguments. It checks the typed NIP through ClienteMedusa and, when the reply is OK, hands the
 * parsed Nip to the RequestNipListener passed in the arguments. The click listener's hooks share
 * state: onBeforeClick parses the field into nipUsuario, onAsyncClick sends it and stores the
 * reply in resp, and onClickResult reads both.
 */
package mx.com.draledor.c.requestNip;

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
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;

public class RequestNipFragment extends Fragment {
	
	/**
	 * Argument keys. getArguments() is used without a null check, so the fragment must be created
	 * with a Bundle; TEXTO_BOTON may be left out.
	 */
	public final static String NIP_LISTENER = "mx.com.draledor.c.requestNip.requestNipFragment.nip_listener";
	public final static String DEVICE = "mx.com.draledor.c.requestNip.requestNipFragment.device";
	public final static String TEXTO_BOTON = "mx.com.draledor.c.requestNip.requestNipFragment.texto_boton";
	public final static String TITULO = "mx.com.draledor.c.requestNip.requestNipFragment.titulo";
	public final static String DESCRIPCION = "mx.com.draledor.c.requestNip.requestNipFragment.descripcion";
	
	/**
	 * Set in onAttach and used for every Toast and for the error dialog.
	 */
	private Context appContext;
	private DeviceInfo device;
	private RequestNipListener resultListener;
	private EditText etNip;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once in onCreate; onClickResult calls it after a successful verification.
        resultListener = (RequestNipListener) getArguments().getSerializable(RequestNipFragment.NIP_LISTENER);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_request_nip, container, false);
		
		//Recupero elementos de entrada
		this.device = ( DeviceInfo )  getArguments().getSerializable(RequestNipFragment.DEVICE);
		
		//TextView de titulo
		TextView titulo = (TextView) view.findViewById(R.id.tvTituloDialogo);
		titulo.setText(getArguments().getString(RequestNipFragment.TITULO));
		
		//TextView descripcion
		TextView descripcion =  (TextView) view.findViewById(R.id.tvTextoDialogo);
		descripcion.setText(getArguments().getString(RequestNipFragment.DESCRIPCION));
		
		//Campo para introducir el NIP
		etNip = (EditText) view.findViewById(R.id.etNip);
		// Masks the digits while they are typed.
		etNip.setTransformationMethod(PasswordTransformationMethod.getInstance());
		String txtBoton = getArguments().getString(RequestNipFragment.TEXTO_BOTON);
		
		//Boton Continuar
		Button btnContinuar = (Button) view.findViewById(R.id.accion_continuar);
		btnContinuar.setOnClickListener(new RegresarNipClickListener());
		// Without a TEXTO_BOTON argument the button keeps the label from the layout.
		if(txtBoton != null)
			btnContinuar.setText(txtBoton);
		
		return view;
	}
	
	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
    	appContext = activity;
    }	
	
	@Override
	public void onResume() {
		super.onResume();
		// Clears the field each time the fragment resumes, so an earlier NIP is not shown on
		// return; etNip is set in onCreateView, which runs before onResume.
		etNip.setText(null);
	}
	
	
	//////////////////////////////////////////////
	//          Clase RegresarNipClickListener   //
	//////////////////////////////////////////////
	private class RegresarNipClickListener extends OnAsyncClickListener {
		
		/**
		 * Filled by onBeforeClick and read by onAsyncClick and onClickResult, so both rely on an
		 * earlier successful onBeforeClick.
		 */
		private Nip nipUsuario;
		private ResultadoSolicitud resp;
		
		@Override
		public boolean onBeforeClick(View view) {
			boolean continuar = false;
			try {
				// If Nip.parse throws InvalidNipException, the assignment is skipped, a Toast is
				// shown and false is returned.
				nipUsuario = Nip.parse(etNip.getText().toString());
				continuar = true;
			} catch (Nip.InvalidNipException e) {
				Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
			}
			return continuar;
		}
		
		@Override
		public boolean onAsyncClick(View v) throws Exception {
			ClienteMedusa cliente = new ClienteMedusa(device);
			// The reply is kept in resp because onClickResult needs its description when isOK() is
			// false.
			resp = cliente.verificaNip(device, nipUsuario);
			return resp.isOK();
		}

		@Override
		protected void onClickResult(boolean result) {
			if (result) {
				// Only an accepted NIP reaches the listener; a rejected one shows the reply's
				// description instead.
				resultListener.setRequestedNip(nipUsuario);
			} else {
				Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
			}		
		}
		
		@Override
		protected void onClickError(Exception e) {
			// Uses the TITULO argument as the dialog title and the exception message as its text.
			new ErrorMessagePresenter(getContext()).showError(getArguments().getString(RequestNipFragment.TITULO), e.getMessage());
		}
		@Override
		protected Context getContext() {
			return appContext;
		}

		/**
		 * getText and getTitle supply the validating and connecting strings from resources.
		 */
		@Override
		protected String getText() {
			return getResources().getString(R.string.validando_nip);
		}

		@Override
		protected String getTitle() {
			return getResources().getString(R.string.dialog_title_conectando);
		}
	}
}
