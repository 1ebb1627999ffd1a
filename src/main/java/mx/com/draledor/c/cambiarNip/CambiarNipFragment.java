/*
 * Lets the user change the NIP by reading the current, new and confirmation NIPs from three masked
 * fields, validating them, and then asking ClienteMedusa to change the NIP for the device's
 * hardware id. A successful reply reports NIP_CAMBIADO to the listener from the arguments, a
 * refused reply shows the service's description in a toast, and an exception opens an error
 * dialog. The regenerate button skips the service and reports REGENERAR_NIP, so the controller
 * moves to the new-NIP request screen.
 */
package mx.com.draledor.c.cambiarNip;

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
import android.widget.Toast;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;

/**
 * A simple {@link Fragment} subclass.
 *
 */
public class CambiarNipFragment extends Fragment {
	
	/**
	 * These are the result codes sent through the CallbackListener. CambiarNipListener in the
	 * controller treats NIP_CAMBIADO as a change and any other value as a regenerate request.
	 */
	public static final int NIP_CAMBIADO  = 0;
	public static final int REGENERAR_NIP = 1;
	
	/**
	 * This is set in onAttach to the host activity and is used for toasts and error dialogs, so
	 * those need the fragment to be attached.
	 */
	private Context appContext;
	private EditText etOldNip;
	private EditText etNvoNip;
	private EditText etConfNip;
	private CallbackListener mResultListener;
	private DeviceInfo device;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mResultListener = (CallbackListener) getArguments().getSerializable(CambiarNipController.RESULT_LISTENER);
	}

	/**
	 * Metodo que se invoca cuando se crea la vista del fragmento, aqui tambien se asignan
	 * a las variables sus componentes graficos correspondientes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_cambiar_nip, container, false);

		device = (DeviceInfo) this.getArguments().getSerializable(CambiarNipController.DEVICE);
        // Get references to some components
		etOldNip = (EditText) view.findViewById(R.id.etNipActual);
		// Each field shows its characters as password dots, while getText still returns what was
		// typed.
		etOldNip.setTransformationMethod(PasswordTransformationMethod.getInstance());
				
		etNvoNip = (EditText) view.findViewById(R.id.etNipNuevo);
		etNvoNip.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		etConfNip = (EditText) view.findViewById(R.id.etNipConfirmar);
		etConfNip.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		Button	btnCambiar = (Button) view.findViewById(R.id.accion_cambiar);
		btnCambiar.setOnClickListener(new CambiarButtonClickListener());
		
		Button btnRegenerar = (Button) view.findViewById(R.id.accion_regenerar);
		btnRegenerar.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void onSingleClick(View v) {
                mResultListener.callbackMethod(REGENERAR_NIP);
			}
		});
		
		return view;

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	/**
	 * Clase que se encarga de recibir el evento del boton hacer la validaciones correspondientes
	 * y pasar los datos al servicio de medusa.
	 *
	 */
	private class CambiarButtonClickListener extends OnAsyncClickListener {
		
		/**
		 * onBeforeClick fills oldNip and newNip and onAsyncClick reads them, so validation has to
		 * run first. resp is kept so that onClickResult can show its description when the change
		 * fails.
		 */
		private Nip oldNip;
		private Nip newNip;
		private ResultadoSolicitud resp;
		
		/**
		 * Metodo que se invoca antes de levantar el hilo, aqui se hacen las validaciones 
		 * correspondientes.
		 */
		@Override
	    public boolean onBeforeClick(View v) {

			try {
				// The fields are parsed in order, and the first invalid one ends the check with
				// its own toast. An invalid confirmation shows the same "different" message as a
				// mismatch.
				oldNip = Nip.parse(etOldNip.getText().toString());
			} catch (Nip.InvalidNipException e) {
				Toast.makeText(appContext, R.string.cambio_nip_error_old_nip, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			try {
				newNip = Nip.parse(etNvoNip.getText().toString());
			} catch (Nip.InvalidNipException e) {
				Toast.makeText(appContext, R.string.cambio_nip_error_nuevo_nip, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			Nip confNip;
			try {
				confNip = Nip.parse(etConfNip.getText().toString());
			} catch (Nip.InvalidNipException e) {
				Toast.makeText(appContext, R.string.cambio_nip_error_diferentes, Toast.LENGTH_SHORT).show();
				return false;
			}
			
			if (newNip.equals(confNip)) {
				return true;
			} else {
				Toast.makeText(appContext, R.string.cambio_nip_error_diferentes, Toast.LENGTH_SHORT).show();
				return false;
			}
			
		}
		
		@Override
        protected boolean onAsyncClick(View arg0) throws Exception {
			// The device from the arguments supplies both the client and the hardware id. A reply
			// that is not OK returns false and leaves resp set for the failure toast.
			resp = new ClienteMedusa(device).cambiaNip(device.getIdHardware(), oldNip, newNip);
			return resp.isOK();
        }

        @Override
        protected void onClickResult(boolean result) {
        	if (result) {
        		mResultListener.callbackMethod(NIP_CAMBIADO);
            } else {
                Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onClickError(Exception e) {
        	ErrorMessagePresenter emp = new ErrorMessagePresenter(getContext());
            // The dialog title is the change-NIP title and the body is the exception message,
            // which can be null.
            emp.showError(getResources().getString(R.string.cambio_nip_titulo), e.getMessage());
        }

        @Override
        protected Context getContext() { return CambiarNipFragment.this.appContext; }
 
        @Override
        protected String getText() { 
        	return getResources().getString(R.string.cambio_nip_solicitar_cambio);
        }
 
        @Override
        protected String getTitle() { 
			return getResources().getString(R.string.dialog_title_conectando);
        }
	}
}
