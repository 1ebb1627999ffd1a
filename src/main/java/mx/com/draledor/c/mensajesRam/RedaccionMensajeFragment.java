/*
 * Lets the user write a message and send it to the recipients passed in the fragment's arguments.
 * onCreate reads the result listener and recipient list, and onCreateView reads the device and
 * wires the send button to EnviaMensajeClickListener. That listener keeps the typed text in
 * onBeforeClick and sends it with ClienteMedusa in onAsyncClick. onClickResult then reports the
 * outcome, calling the listener with 0 only when the send succeeded.
 */
package mx.com.draledor.c.mensajesRam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.mensajesRam.Destinatario;
import mx.com.draledor.m.pojos.DeviceInfo;

public class RedaccionMensajeFragment extends Fragment {
	private Context appContext;
	private CallbackListener mResultListener;
	private ArrayList<Destinatario> destinatarios;
	private EditText etMensaje;
	private DeviceInfo device;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must already hold these keys, because getArguments() is used with
		// no null check.
		mResultListener = (CallbackListener)getArguments().getSerializable(MensajesRamController.RESULT_LISTENER);
		destinatarios = (ArrayList<Destinatario>)getArguments().getSerializable(MensajesRamController.DESTINATARIOS);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redaccion_mensaje, container, false);
        // The device is read here rather than in onCreate, so it is read again each time the view
        // is rebuilt; onAsyncClick uses this field.
        device = (DeviceInfo)getArguments().getSerializable(MensajesRamController.DEVICE);
        etMensaje = (EditText)view.findViewById(R.id.etMensaje);
        Button btnEnviar = (Button)view.findViewById(R.id.accion_continuar);
        btnEnviar.setOnClickListener(new EnviaMensajeClickListener());        
        return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The Activity is kept as the Context for every Toast and for the error dialog.
		appContext = activity;		
	}

	private class EnviaMensajeClickListener extends OnAsyncClickListener {
		private String mensaje;
		private ResultadoSolicitud resp;
		
		@Override
		public boolean onBeforeClick(View arg0) {
			boolean resp = false;
			// Only an empty string is refused; text of just spaces passes, because isEmpty is
			// checked without trimming.
			if (etMensaje.getText() != null && !etMensaje.getText().toString().isEmpty()) {
				mensaje = etMensaje.getText().toString();
				resp = true;
			} else {
				Toast.makeText(appContext, R.string.comunicaciones_error_falta_mensaje, Toast.LENGTH_SHORT).show();
			}
			return resp;
		}
		
		@Override
		public boolean onAsyncClick(View v) throws Exception {
			ClienteMedusa cliente = new ClienteMedusa(device);
			// The result is kept in the field resp because onClickResult needs its description
			// when the send is not OK.
			resp = cliente.enviarMensajeRam(device, destinatarios, mensaje);
			return resp.isOK();
		}

		@Override
		protected void onClickResult(boolean result) {
			if (result) {
				Toast.makeText(appContext, R.string.comunicaciones_notifica_envio, Toast.LENGTH_SHORT).show();
				mResultListener.callbackMethod(0);
			} else {
				// On failure the fragment stays open and the listener is not called, so the user
				// can edit the text and send again.
				Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onClickError(Exception e) {
			// The exception message becomes the dialog body, under the new-message title.
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.comunicaciones_titulo_nuevo), e.getMessage());
		}

		@Override
		protected Context getContext() {
			return appContext;
		}

		@Override
		protected String getText() {
			return getResources().getString(R.string.dialog_text_enviando_mensaje);
		}
		
		@Override
		protected String getTitle() {
			return getResources().getString(R.string.dialog_title_conectando);
		}
	}

}
