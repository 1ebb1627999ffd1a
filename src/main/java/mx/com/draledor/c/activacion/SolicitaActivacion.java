/*
 * Click handler that sends the activation request for a device. It first asks the validator, then
 * in the background sends the name, distributor key, email and phone to the server. On success it
 * saves the device as CLAVE_ENVIADA and tells the listener ENVIO_REALIZADO. A refused request
 * shows the server's description in a toast, and an exception shows an error dialog; neither of
 * these paths calls the listener.
 */
package mx.com.draledor.c.activacion;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import java.io.IOException;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.pojos.Device;

public class SolicitaActivacion extends OnAsyncClickListener{

	private Device device;
	private Context appContext;
	private ValidadorDatosActivacion validadorDatos;
	/**
	 * Written by onAsyncClick and read by onClickResult for the refusal message.
	 */
	private ResultadoSolicitud resp;
	private CallbackListener mCallbackListener;

	public SolicitaActivacion(Device device, Context appContext, ValidadorDatosActivacion validadorDatos, CallbackListener callbackListener){
		this.device = device;
		this.appContext = appContext;
		this.validadorDatos = validadorDatos;
		this.mCallbackListener = callbackListener;

	}

	@Override
	protected Context getContext() {
		return appContext;
	}

	@Override
	protected String getText() {
		return appContext.getResources().getString(R.string.dialog_text_solicitando_activacion);
	}
	
	@Override
	protected String getTitle() {
		return appContext.getResources().getString(R.string.dialog_title_conectando);
	}
	
	@Override
	protected boolean onBeforeClick(View v) {
		// A false result stops the click before any network call.
		return validadorDatos.validaDatos();
	}
	
	@Override
	protected boolean onAsyncClick(View v) throws Exception {
		resp = new ClienteTarificador().solicitaActivacion(device.getNombre(), device.getClaveDAT(), device.getEmail(), device.getTelefonoRAM());
		return resp.isOK();
	}

	@Override
	protected void onClickResult(boolean result) {
		if(result ){
			// Saving comes before the callback; if it fails, the error dialog is shown and the
			// method returns without calling the listener, so the flow does not advance even
			// though the server accepted the request.
			device.setEstadoActivacion(Device.EstadoActivacion.CLAVE_ENVIADA);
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
			mCallbackListener.callbackMethod(EsperandoInfoFragment.ENVIO_REALIZADO);
		}else{
			Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onClickError(Exception e) {
		new ErrorMessagePresenter(appContext).showError(appContext.getResources().getString(R.string.activacion_titulo_confirma_activa), e.getMessage() );		
	}

}
