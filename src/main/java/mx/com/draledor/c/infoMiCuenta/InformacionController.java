package mx.com.draledor.c.infoMiCuenta;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.requestNip.RequestNipFragment;
import mx.com.draledor.c.requestNip.RequestNipListener;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.HermanoDao;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

/**
 * Drives the account information screen. It shows the device data with the stored brothers and
 * children. On request it asks for the NIP, refreshes one list from medusa, saves it and shows the
 * screen again.
 */
public class InformacionController implements Serializable {
	private static final long serialVersionUID = 1L;
	
	// Nombre de llaves para pasar información entre fragmentos
	public static final String DEVICE = "mx.com.draledor.c.infoMiCuenta.device";	
	public static final String LISTA_HERMANOS = "mx.com.draledor.c.infoMiCuenta.lista_hermanos";	
	public static final String LISTA_HIJOS = "mx.com.draledor.c.infoMiCuenta.lista_hijos";	
	public static final String RESULT_LISTENER = "mx.com.draledor.c.infoMiCuenta.result_listener";

	// callback con parametro byte
	public static final byte BOTON_OK = 0;	
	public static final byte ACTUALIZA_HERMANOS = 1;
	public static final byte ACTUALIZA_HIJOS = 2;
	
	// Atributos para manejar la infomación temporalmente
	private ArrayList<Hermano> hermanos; // Copia en memoria de los hermanos
	private ArrayList<Subsubdistribuidor> subsubs;	// Copia en memoria de los hijos
	/**
	 * Set by ObtenerNipListener before the refresh dialog starts. Only UpdateBrothers sends it to
	 * medusa.
	 */
	private Nip nip; // Nip para actualizar los hermanos y/o los hijos

	// Muestra la información del fragmento sin actualizar nada.
	public void StartInformation() {
		// Obtiene la lista de hermanos
		if (hermanos == null) {
			// Each list is read from storage only while it is null. Once this instance has loaded
			// it, the in-memory copy is shown again, including after a refresh.
			try {
				HermanoDao hermanoDao = new HermanoDao(AppController.getContext());
				this.hermanos = hermanoDao.load();
			} catch (IOException e) {
				// A read failure shows an empty list, which the fragment renders as "(Sin
				// hermanos)". The error itself is not reported.
				this.hermanos = new ArrayList<Hermano>();
			}
		}
		
	    // Obtiene la lista de hijos 
		if ( subsubs == null ) {
			try {
				SubsubdistribuidorDao ssHDao = new SubsubdistribuidorDao(AppController.getContext());
				this.subsubs = ssHDao.load();
			} catch (IOException e) {
				// As with the brothers, a read failure leaves an empty list and the fragment shows
				// "(Sin hijos)".
				this.subsubs = new ArrayList<Subsubdistribuidor>();
			}
		}
		
		Bundle args = new Bundle();
		
		// Se envía el dispositivo al fragmento
		args.putSerializable(DEVICE, AppController.getDevice());
		// Se envía la lista de hermanos al fragmento
		args.putSerializable(LISTA_HERMANOS, hermanos);
		// Se envía la lista de hijos al fragmento
		args.putSerializable(LISTA_HIJOS, subsubs);
		
		// Define el listener asignado al fragmento.
		CallbackListener listener = new CallbackListener() {			
			private static final long serialVersionUID = -1142404273236959253L;
			
			@Override
			public void callbackMethod(int result) {
				// Any value other than BOTON_OK counts as a refresh request. The fragment only
				// sends ACTUALIZA_HERMANOS or ACTUALIZA_HIJOS, and the cast to byte keeps both
				// values.
				if (result == BOTON_OK) { // Vuelve a pantalla anterior
					AppController.showMainScreen();
					return;
				} else {
					// Ya se cargó la información, se actualiza
					showRequestNip((byte)result);
				}				
			}			
		};
		args.putSerializable(RESULT_LISTENER, listener);
		
        AppController.cambiaFragment(new InformacionFragment(), args, AppController.BackStackState.NOT_IN_STACK);
	}
	
	// Pide el NIP del usuario para actualizar hermanos o hijos.
	private void showRequestNip(byte result) {
		Bundle args = new Bundle();
		
		// Se pasa el dispositivo
		args.putSerializable(RequestNipFragment.DEVICE, AppController.getDevice());		
		
		// Se pasan el título y la descripción de la pantalla.
		args.putString(RequestNipFragment.TITULO, AppController.getReference().getResources().getString(R.string.mi_cuenta_titulo));
		args.putString(RequestNipFragment.DESCRIPCION, AppController.getReference().getResources().getString(R.string.mi_cuenta_solicitar_nip));		
		// Define el listener para recibir el nip ingresado.
		args.putSerializable(RequestNipFragment.NIP_LISTENER, new ObtenerNipListener(result));
		
        AppController.cambiaFragment(new RequestNipFragment(), args, AppController.BackStackState.NOT_IN_STACK);
	}

	// Recibe el NIP ingresado por el usuario y actualiza hermanos o hijos.
	private class ObtenerNipListener implements RequestNipListener {
		private static final long serialVersionUID = -3069378074082667960L;
		private byte result;
		
		public ObtenerNipListener(byte result) {
			this.result = result;
		}		
		@Override
		public void setRequestedNip(Nip userNip) {
			// Stored on the controller before the dialog starts, because UpdateBrothers reads the
			// NIP from there, not from this listener.
			InformacionController.this.nip = userNip;
			// Procede a actualizar la información con el nip obtenido.
			SolicitanteInformacion dialog = new SolicitanteInformacion(
					AppController.getReference(), result);
			dialog.show(AppController.getContext().getResources().getString(R.string.dialog_title_conectando),
						    AppController.getContext().getResources().getString(R.string.rep_texto_spinner)+ " " +
		                    AppController.getContext().getResources().getString(R.string.mi_cuenta_titulo) );			
		}		
	}	
	
	/**
	 * Refreshes one list in the background. On success it shows the information screen again with
	 * the new data.
	 */
	private class SolicitanteInformacion extends AbstractAsyncProcessDialog {
		private byte tipoInformacion;
		public SolicitanteInformacion(Context context, byte tipoInformacion) {
			super(context);
			this.tipoInformacion = tipoInformacion;
		}

		// Solicita los hermanos o los hijos, acuerdo a la variable 'tipoInformacion'.
		@Override
		public boolean backgroundMethod() throws Exception {
			// There is no default case. An unknown type updates nothing and still returns true, so
			// the screen is simply shown again.
			switch (this.tipoInformacion) {
			case ACTUALIZA_HERMANOS: UpdateBrothers(); break;
			case ACTUALIZA_HIJOS: UpdateChildren(); break;
			}
			return true;
		}
		
		@Override
		protected void onFinishedTask(boolean result) {
			// Both lists are non-null here, so StartInformation reuses the updated memory copies
			// instead of reloading storage.
			if ( result ) { // Se actualizó bien, se envía a mostrar la pantalla
				StartInformation();
			}			
		}
		
		@Override
		protected void onExecuteError(Exception e) {
			// For storage or platform failures the message is the localized text thrown by the
			// Update methods. Any other exception shows its own message.
			ErrorMessagePresenter presenter = new ErrorMessagePresenter(getContext());
			presenter.showError(AppController.getReference().getResources().getString(R.string.mi_cuenta_titulo), e.getMessage());
		}
		
		// Actualiza la lista de hermanos del usuario
		private void UpdateBrothers() throws Exception {
			// Realiza las llamadas necesarias a los servicios en medusa
			ArrayList<Hermano> brothers;
			// Only IOException becomes the platform error text. Anything else thrown by the client
			// reaches onExecuteError unchanged.
			try {
				// Inicia la comunicación con el cliente medusa.
				ClienteMedusa client = new ClienteMedusa(AppController.getDevice());				
				brothers = client.getHermanos(AppController.getDevice(), nip);			
			} catch (IOException e) { // Error y/o caída del SP en medusa.
				throw new Exception(getContext().getResources().getString(R.string.resumen_movtos_error_plataforma));
			}
			
			// Salva los datos obtenidos de los hermanos.
			HermanoDao hermanoDao = new HermanoDao(AppController.getContext());
			// The list is saved before memory is touched, so if storage fails the in-memory list
			// keeps its previous contents.
			try {
				hermanoDao.save(brothers);
			} catch (IOException e) {
				throw new Exception(getContext().getResources().getString(R.string.activation_error_almacena_device));
			}
			
			// The list is refilled in place rather than replaced. It is non-null because
			// StartInformation ran before any refresh could be requested.
			InformacionController.this.hermanos.clear();
			InformacionController.this.hermanos.addAll(brothers);
		}	

		// Actualiza la lista de hijos
		private void UpdateChildren() throws Exception {
			ArrayList<Subsubdistribuidor> hijos;			
			try {
				// Inicia la comunicación con el cliente medusa.
				ClienteMedusa medusa = new ClienteMedusa(AppController.getDevice());
				// Children are requested by hardware ID only; the NIP entered is not sent here.
				hijos = medusa.getSubsubdistribuidores(AppController.getDevice().getIdHardware());
			} catch (IOException e) { // Caída del SP en medusa.
				throw new Exception(getContext().getResources().getString(R.string.resumen_movtos_error_plataforma));
			}
			
			// Salva los datos obtenidos de los hijos.
			SubsubdistribuidorDao ssDao = new SubsubdistribuidorDao(AppController.getContext());
			try {
				ssDao.save(hijos);
			} catch (IOException e) {
				throw new Exception(getContext().getResources().getString(R.string.activation_error_almacena_device));
			}
			
			// Actualiza los datos de los hijos en memoria
			InformacionController.this.subsubs.clear();
			InformacionController.this.subsubs.addAll(hijos);
		}		
	}
}
