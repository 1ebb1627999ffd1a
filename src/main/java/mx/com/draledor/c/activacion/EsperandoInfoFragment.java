/*
 * Each time the screen starts, and until it succeeds, asks the server in a progress dialog whether
 * activation info was sent to the device's email. When it was, the device is saved as
 * INFORMACION_ENVIADA. The button then reports ENVIO_REALIZADO or ENVIO_PENDIENTE to the listener,
 * based on the infoEnviada flag that the background task and its completion handler share.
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
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.pojos.Device;

public class EsperandoInfoFragment extends Fragment {

	/**
	 * Codes sent to the listener; SolicitaActivacion also sends ENVIO_REALIZADO.
	 */
	public static final int ENVIO_PENDIENTE = 1;
	public static final int ENVIO_REALIZADO = 0;
	private Context appContext;
	private Device device;
	/**
	 * Written on the background thread and read by the click handler; it is reset to false when
	 * saving fails, so a later onStart checks again.
	 */
	private boolean infoEnviada = false;
	private CallbackListener mParentListener;

	public EsperandoInfoFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
		mParentListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.appContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_esperando_info, container, false);
		TextView mEmail = (TextView) view.findViewById(R.id.tvEmail);
		mEmail.setText(device.getEmail().toString());

		Button mOpcion1 = (Button) view.findViewById(R.id.esperando_button);
		mOpcion1.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {

				if(infoEnviada){
					mParentListener.callbackMethod(EsperandoInfoFragment.ENVIO_REALIZADO);
				}else{
					mParentListener.callbackMethod(EsperandoInfoFragment.ENVIO_PENDIENTE);
				}
			}
		});
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Skipped once infoEnviada is true, so coming back to this screen after a success does not
		// query the server again.
		if( !infoEnviada ){
			new ObtenStatusActivacion(appContext).show(getResources().getString(R.string.dialog_title_conectando), getResources().getString(R.string.dialog_text_verificando_info));
		}

	}

	private class ObtenStatusActivacion extends AbstractAsyncProcessDialog{

		public ObtenStatusActivacion(Context context) {
			super(context);
		}

		@Override
		public boolean backgroundMethod() throws Exception {
			ResultadoSolicitud resp = new ClienteTarificador().getInfoStatus(device.getEmail());
			// Set on the background thread before the device is saved; a save failure clears it.
			infoEnviada = resp.isOK();
			return resp.isOK();
		}

		@Override
		protected void onFinishedTask(boolean result) {
			// A false result needs no action here: infoEnviada is already false, so the button
			// reports ENVIO_PENDIENTE.
			if( result ){
				device.setEstadoActivacion(Device.EstadoActivacion.INFORMACION_ENVIADA);
				try {
					new DeviceDao().saveDevice(appContext, device);
				} catch (IOException e) {
					infoEnviada = false;
					new ErrorMessagePresenter( appContext ).showError(R.string.error_dialog_caption, R.string.activation_error_almacena_device);
					try {
						finalize();
					} catch (Throwable e1) {
					}
				}
				
			}
		}

		@Override
		protected void onExecuteError(Exception e) {
			// The task only runs while infoEnviada is false, and an exception from getInfoStatus
			// leaves it false, so the next onStart tries again.
			new ErrorMessagePresenter(getContext()).showError( getResources().getString( R.string.activacion_titulo_recibe_info), e.getMessage() );
		}

	}

}
