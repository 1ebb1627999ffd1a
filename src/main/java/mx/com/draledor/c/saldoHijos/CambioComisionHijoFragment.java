/*
 * Lets the user change the commission percentage of one Subsubdistribuidor. It shows the name and
 * current percentage, validates the new value and the NIP, and sends the change through
 * ClienteTarificador. On success it copies the new percentage into the original object and calls
 * the result listener. The click listener keeps the pending change in its own fields between
 * onBeforeClick, onAsyncClick and onClickResult.
 */
package mx.com.draledor.c.saldoHijos;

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
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

public class CambioComisionHijoFragment extends Fragment {
	
	/**
	 * Read from SaldoDeHijosController.RESULT_LISTENER in onCreate and called with 0 after a
	 * successful change.
	 */
	private CallbackListener mResultListener;
	private Context appContext;
	private EditText etNuevaComision;
	private EditText etNip;
	private Button btnProcesar;
	/**
	 * Object from the arguments; it is only updated once the reply is OK, so a failed request
	 * leaves its values untouched.
	 */
	private Subsubdistribuidor subsub;
	private DeviceInfo device;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Callback con acción al regresar la actividad
		mResultListener = (CallbackListener) getArguments().getSerializable(SaldoDeHijosController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cambio_comision_hijo, container, false);
		
		//Datos de entrada
		subsub = (Subsubdistribuidor) getArguments().getSerializable(SaldoDeHijosController.SUBSUBDISTRIBUIDOR);
		device = (DeviceInfo) getArguments().getSerializable(SaldoDeHijosController.DEVICE);
		
		//TV Nombre
		TextView tvSubsub = (TextView) view.findViewById(R.id.tvNombre);
		tvSubsub.setText(subsub.getNombreSubsub());
		
		TextView tvComision = (TextView) view.findViewById(R.id.tvComisionActual);
		// Formats with the default locale to two decimals, so 3.5 is shown as 3.50%.
		tvComision.setText(String.format("%.2f", Double.valueOf(subsub.getPorcComision())) + "%");
		
		//ET Comision
		etNuevaComision = (EditText) view.findViewById(R.id.etNuevaComision);
		
		//ET Nip
		etNip = (EditText) view.findViewById(R.id.etNip);
		etNip.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		//Boton aceptar
		btnProcesar = (Button) view.findViewById(R.id.accion_modificar);
		btnProcesar.setOnClickListener(new SolicitaCambioDeComisionListener());
		
		return view;
	}
	
	private class SolicitaCambioDeComisionListener extends OnAsyncClickListener {
		/**
		 * Set by onBeforeClick only when every check passes; onAsyncClick sends them, and
		 * onClickResult reads resp and subsubProceso.
		 */
		private Subsubdistribuidor subsubProceso;
		private ResultadoSolicitud resp;
		private Nip nip;
		
		@Override
		protected Context getContext() { return appContext;	}
		@Override
		protected String getText() { return getResources().getString(R.string.dialog_text_solicitando_cambio_comision); }
		@Override
		protected String getTitle() { return getResources().getString(R.string.dialog_title_conectando);	}
		
		@Override
		protected boolean onBeforeClick(View v) {
			float nuevaComision;
			boolean continuar = false;
			
			//Intenta convertir comisión
			try {
				// Text that is not a number, including an empty field, throws
				// NumberFormatException and shows the invalid-commission Toast.
				nuevaComision = Float.parseFloat(etNuevaComision.getText().toString());
			} catch(NumberFormatException e) {
				Toast.makeText(appContext, R.string.saldo_hijos_error_comision_invalida, Toast.LENGTH_SHORT).show();
				return continuar;
			}
			
			//Validar comision
			if (nuevaComision < 0 || nuevaComision > 9.9) {	//Es posible cambiar esto si se definen límites diferentes
				Toast.makeText(appContext, R.string.saldo_hijos_error_comision_invalida, Toast.LENGTH_SHORT).show();
				return continuar;
			}
			
			//Recupera nip
			nip = null;
			try {
				nip = Nip.parse(etNip.getText().toString());
			} catch (Nip.InvalidNipException e) {
				Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
				return continuar;
			}
			
			//Ajusta nueva comisión
			subsubProceso = new Subsubdistribuidor(subsub.getNombreSubsub(), subsub.getIdHardware(), nuevaComision);
			return true;
		}
		
		@Override
		protected boolean onAsyncClick(View v) {
			ClienteTarificador cliente = new ClienteTarificador();
			resp = cliente.modificaComision(device, subsubProceso, nip);
			return resp.isOK();
		}

		@Override
		protected void onClickResult(boolean result) {
			if(result) {
				// Copies the accepted percentage back into subsub before the Toast and the
				// listener call.
				subsub.setPorcComision(subsubProceso.getPorcComision());
				Toast.makeText(appContext, R.string.saldo_hijos_cambio_comision, Toast.LENGTH_LONG).show();
				mResultListener.callbackMethod(0);
			} else {
				Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onClickError(Exception e) {
			// Titles the error dialog with the child-balance selection string and shows the
			// exception message.
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.saldo_hijos_titulo_seleccion), e.getMessage());
		}
	}

	@Override
	public void onAttach (Activity activity) {
		super.onAttach(activity);
	    // Provides the context returned by getContext() and used for every Toast.
	    appContext = activity;
	}
}
