/*
 * Shown while the device waits for activation: it displays the distributor name, an optional
 * contact box, and an OK button. The button asks the server, through OnAsyncClickListener, whether
 * activation is done. On success the device is marked activated and saved, the new PIN from the
 * server is copied into the Nip read from the arguments, and EQUIPO_REGISTRADO goes to the
 * listener. Otherwise a notice is shown, and EQUIPO_NO_REGISTRADO is reported once it is
 * dismissed.
 */
package mx.com.draledor.c.activacion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.ContactoDATDao;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.ContactoDAT;
import mx.com.draledor.m.pojos.Device;

public class EsperandoActFragment extends Fragment {

	/**
	 * Result codes that VerificaActivacion sends to the listener.
	 */
	public static final int EQUIPO_REGISTRADO = 0;
	public static final int EQUIPO_NO_REGISTRADO = 1;
	
	private Context appContext;
	private Device device;
	private Nip nip;
	private CallbackListener mCallbackListener;

	public EsperandoActFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
		nip = (Nip) getArguments().getSerializable(ActivationController.ACTIVATION_NEW_NIP);
		mCallbackListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_esperando_act, container, false);
		TextView mDat = (TextView) view.findViewById(R.id.tvDistribuidor);
		mDat.setText(device.getNombreDAT());
		Button confirmar = (Button) view.findViewById(R.id.ok_button);
		confirmar.setOnClickListener(new VerificaActivacion());
		
		// Stays true, which hides the contact box, when the contact can't be read, is null, or has
		// all four fields null or empty.
		boolean eliminarLayout = true;
		try {
			ContactoDAT contacto = new ContactoDATDao().getContact(appContext);
			if( contacto != null ){
				// The box is kept when at least one of the four fields has text; fields without
				// text are cleared explicitly rather than left with whatever the layout holds.
				if( (contacto.getTexto1() != null && !contacto.getTexto1().equals("")) ||
					(contacto.getTel1() != null && !contacto.getTel1().equals("")) ||
					(contacto.getTexto2() != null && !contacto.getTexto2().equals("")) ||
					(contacto.getTel2() != null && !contacto.getTel2().equals("")) ){
					eliminarLayout = false;
					TextView texto1 = (TextView) view.findViewById(R.id.tvTitulo1);
					if( contacto.getTexto1() != null && !contacto.getTexto1().equals("")){
						texto1.setText(contacto.getTexto1());
					}else
						texto1.setText("");
					TextView tel1 = (TextView) view.findViewById(R.id.tvTel1);
					if( contacto.getTel1() != null && !contacto.getTel1().equals("")){
						tel1.setText(contacto.getTel1());
					}else
						tel1.setText("");
					TextView texto2 = (TextView) view.findViewById(R.id.tvTitulo2);
					if( contacto.getTexto2() != null && !contacto.getTexto2().equals("")){
						texto2.setText(contacto.getTexto2());		
					}else
						texto2.setText("");
					TextView tel2 = (TextView) view.findViewById(R.id.tvTel2);
					if( contacto.getTel2() != null && !contacto.getTel2().equals("")){
						tel2.setText(contacto.getTel2() );
					}else
						tel2.setText("");
				}
			}
		} catch (IOException e) {
			// si no se puede leer el contacto se oculta el recuadro
		}
		if (eliminarLayout ) { view.findViewById(R.id.lytContacto).setVisibility(View.GONE);}

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.appContext = activity;
	}

	/**
	 * resultado starts at EQUIPO_NO_REGISTRADO and changes only after a successful save, so the
	 * not-yet-active path reports that value.
	 */
	private class VerificaActivacion extends OnAsyncClickListener{

		Nip nvoNip;
		int resultado = EQUIPO_NO_REGISTRADO;

		@Override
		public boolean onAsyncClick(View v) throws Exception {
			nvoNip = new ClienteMedusa(device).solicitaStatusActivacion(device);
			return nvoNip != null;
		}

		@Override
		protected void onClickResult(boolean result) {
			if( result ){
				// The state is saved before the PIN is copied and the listener is called; if
				// saving fails, the flow stops after the error dialog and the listener is never
				// called.
				device.setEstadoActivacion(Device.EstadoActivacion.TELEFONO_ACTIVADO);
				try {
					new DeviceDao().saveDevice(appContext, device);
				} catch (IOException e) {
					new ErrorMessagePresenter( appContext ).showError(R.string.error_dialog_caption, R.string.activation_error_almacena_device);
					try {
						finalize();
					} catch (Throwable e1) {
					}
					return;
				}
				nip.cloneNip(nvoNip);
				resultado = EQUIPO_REGISTRADO;
				mCallbackListener.callbackMethod(resultado);
			}else{
				// The listener is called from the dialog's own callback, so the caller hears of
				// the pending state only after the notice closes; the dialog's result value is
				// ignored.
				ErrorMessagePresenter pError = new ErrorMessagePresenter(getContext(), new CallbackListener() {
					private static final long serialVersionUID = -8851271946694511650L; 
					@Override
					public void callbackMethod(int result) {
						mCallbackListener.callbackMethod(resultado);
					}
				});
				pError.showError( getResources().getString(R.string.dialog_text_validando_activacion), getResources().getString(R.string.activacion_en_proceso));
			}
		}

		@Override
		protected void onClickError(Exception e) {
			// Exceptions thrown by onAsyncClick end here, and the listener is not called on this
			// path.
			new ErrorMessagePresenter( getContext() ).showError(getResources().getString(R.string.dialog_text_validando_activacion), e.getMessage() );
		}

		@Override
		protected Context getContext() {
			return appContext;
		}

		@Override
		protected String getText() {
			return getResources().getString(R.string.dialog_text_validando_activacion);
		}
		
		@Override
		protected String getTitle() {
			return getResources().getString(R.string.dialog_title_conectando);
		}

	}
	
}
