/*
 * Runs the sub-distributor balance flow. It asks for the NIP through RequestNipFragment, then
 * opens ConsultaSaldoHijosFragment with the device, the NIP and this controller's list, and opens
 * CambioComisionHijoFragment for a row once one is chosen. Each step starts from a serializable
 * listener placed in the next fragment's arguments, and these inner classes hold a reference to
 * this controller, so the controller implements Serializable too. When the commission screen calls
 * back, the list is saved through SubsubdistribuidorDao and a back press is issued.
 */
package mx.com.draledor.c.saldoHijos;

import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.c.requestNip.RequestNipFragment;
import mx.com.draledor.c.requestNip.RequestNipListener;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

public class SaldoDeHijosController implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Argument keys carry the class name as a prefix so they do not clash with other keys in the
	 * same Bundle; ConsultaSaldoHijosFragment reads its arguments with these keys.
	 */
	public final static String DEVICE = "mx.com.draledor.c.saldoHijos.SaldoDeHijosController.device";
	public final static String USER_NIP = "mx.com.draledor.c.saldoHijos.SaldoDeHijosController.nip";
	public final static String LISTA_HIJOS = "mx.com.draledor.c.saldoHijos.SaldoDeHijosController.lista_hijos";
	public final static String SUBSUBDISTRIBUIDOR = "mx.com.draledor.c.saldoHijos.SaldoDeHijosController.subsubdistribuidor";
	
	public final static String RESULT_LISTENER = "mx.com.draledor.c.saldoHijos.SaldoDeHijosController.result_listener";
	
	private Nip nip;
	/**
	 * Starts empty, so the first list screen shown fetches from the service in its onResume.
	 */
	private ArrayList<Subsubdistribuidor> subsubs;
	
	
	public SaldoDeHijosController(){
		subsubs = new ArrayList<Subsubdistribuidor>();
	}
	
	/**
	 * Entry point of the flow; nothing else is shown until the NIP listener is called.
	 */
	public void startConsultaSaldos(){
		showRequestNip();
	}
	
	private void showRequestNip() {
		Bundle argumentos = new Bundle();
		
		argumentos.putString(RequestNipFragment.TITULO,  
				AppController.getReference().getResources().getString(R.string.saldo_hijos_titulo_seleccion));
		argumentos.putString(RequestNipFragment.DESCRIPCION,
				AppController.getReference().getResources().getString(R.string.saldo_hijos_body_solicitar_nip));
		argumentos.putSerializable(RequestNipFragment.DEVICE, AppController.getDevice());
		argumentos.putSerializable(RequestNipFragment.NIP_LISTENER, new ObtenerNipListener());
		
		AppController.cambiaFragment(new RequestNipFragment(), argumentos, AppController.BackStackState.ADD_TO_STACK);
	}

	private class ObtenerNipListener implements RequestNipListener {
		private static final long serialVersionUID = 7330989792428643057L;

		@Override
		public void setRequestedNip(Nip nip) {
			// The NIP is stored before showSaldosHijos runs because that method puts it into the
			// fragment arguments.
			SaldoDeHijosController.this.nip = nip;
			showSaldosHijos();
		}
	}
	
	private void showSaldosHijos() {
		Bundle argumentos = new Bundle();
		argumentos.putSerializable(DEVICE, AppController.getDevice());
		argumentos.putSerializable(USER_NIP, nip);
		argumentos.putSerializable(LISTA_HIJOS, subsubs);
		argumentos.putSerializable(RESULT_LISTENER, new SeleccionListener<Subsubdistribuidor>() {
			private static final long serialVersionUID = -5684164193979398153L;
			@Override
			public void setResultadoSeleccion(Subsubdistribuidor subsub) {
				showCambioComisionHijo(subsub);
			}
		});
		
		AppController.cambiaFragment(new ConsultaSaldoHijosFragment(), argumentos, AppController.BackStackState.ADD_TO_STACK);
	}
	
	private void showCambioComisionHijo(Subsubdistribuidor subsub) {
		
		Bundle argumentos = new Bundle();
		argumentos.putSerializable(DEVICE, AppController.getDevice());
		argumentos.putSerializable(SUBSUBDISTRIBUIDOR, subsub);
		// The status argument is not read: on any callback the list is saved and the screen is
		// left.
		argumentos.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = 5790806037887797482L;
			
			@Override
			public void callbackMethod(int status) {
				guardaCambiosSubsubs();
				AppController.getReference().onBackPressed();
			}
		});
		// Opened with NOT_IN_STACK, while the NIP and list screens are opened with ADD_TO_STACK.
		AppController.cambiaFragment(new CambioComisionHijoFragment(), argumentos, AppController.BackStackState.NOT_IN_STACK);
	}
	
	private void guardaCambiosSubsubs() {
		try {
			new SubsubdistribuidorDao(AppController.getContext()).save(subsubs);
		} catch (IOException e) {
			new ErrorMessagePresenter(AppController.getReference()).showErrorGrave(R.string.saldo_hijos_error_almacenar_cambio);
			// After a failed save the controller switches to a new empty list, so the next
			// showSaldosHijos passes an empty list and the list screen fetches again in onResume.
			subsubs = new ArrayList<Subsubdistribuidor>();
		}
	}

}
