/*
 * Base screen for reports that asks for a day and a NIP, then runs the query in two background
 * steps. Subclasses only fill in the abstract hooks: texts, image, day limit, argument reading and
 * the query in procesaReporte. Pressing OK opens SolicitanteFechaDialog, which fetches the
 * server's current date; on completion it checks the day span and parses the NIP, then opens
 * SolicitanteMovtosDialog. That dialog verifies the NIP remotely and calls procesaReporte, and a
 * true result fires the CallbackListener from the arguments. The OK button's listener is reset
 * from the error handlers and from onTerminated.
 */
package mx.com.draledor.c.general;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import mx.com.draledor.R;
import mx.com.draledor.android.AbstractAsyncDialog;
import mx.com.draledor.android.AbstractSingleClickListener;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.datePicker.DatePickerDialog;
import mx.com.draledor.c.datePicker.DatePickerListener;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;

/**
 * 
 * Clase para solicitar al usuario la fecha para obtener un reporte<br>
 *
 */
public abstract class FechaReportesFragment extends Fragment {
	/**
	 * Bundle keys the caller must fill: the device used by the remote clients, and the listener
	 * fired once the report succeeds.
	 */
	public static final String DEVICE = "mx.com.draledor.c.FechaReportesFragment.device";
	public static final String RESULT_LISTENER = "mx.com.draledor.c.FechaReportesFragment.result_listener";
	
	protected Context appContext;
	private CallbackListener mCallbackListener;
	private EditText etNIP;
	private Button btnFecha;
	private Date fechaBoton;
	protected Device device;
	private AbstractSingleClickListener getReporteClickListener;
	
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackListener = (CallbackListener) getArguments().getSerializable(RESULT_LISTENER);
        getParametros();
    }
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fecha_reportes, container, false);
		device = (Device) getArguments().getSerializable(DEVICE);
		
		// Defaults to today on the device clock each time the view is built, and the date picker
		// replaces it.
		fechaBoton = new Date();
		
		TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
	    tvTitulo.setText(getIdTitulo());
	    
	    ImageView ivFondo = (ImageView) view.findViewById(R.id.ivFondo);
	    ivFondo.setImageResource(getIdImagenFondo());
	    
	    TextView tvTextoDia = (TextView) view.findViewById(R.id.tvTituloDia);
	    tvTextoDia.setText(getIdTextoDia());
	    
	    // Obtiene el botón de fecha y establece la fecha actual
		btnFecha = (Button) view.findViewById(R.id.btnFecha);
		// Relies on appContext, which is set in onAttach; the lifecycle runs onAttach before
		// onCreateView.
		btnFecha.setText(DateFormat.getLongDateFormat(appContext).format(fechaBoton));
		btnFecha.setOnClickListener(new OnSingleClickListener() {
			public void onSingleClick(View view) {
				// Para mostrar el DatePickerDialog creamos un nuevo fragmento y lo mostrarmos en la interfaz
		        DatePickerDialog newFragment = new DatePickerDialog(appContext, fechaBoton, new DatePickedListener());
		        newFragment.show(getFragmentManager(), getResources().getString(getIdTituloDialogoFecha()));
			}
		});
		
		// Obtiene el campo para introducir el NIP
		etNIP = (EditText) view.findViewById(R.id.etNip);
		etNIP.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		Button btnOk = (Button) view.findViewById(R.id.accion_ok);
		// Kept in a field so the asynchronous dialogs can call resetState on it when a request
		// ends.
		getReporteClickListener = new AbstractSingleClickListener() {
			public void onSingleClick(View arg0) {
				new SolicitanteFechaDialog(appContext).show(getResources().getString(R.string.dialog_title_conectando),
						                                    getResources().getString(R.string.dialog_text_verificando_parametros));
			}
	    };
		btnOk.setOnClickListener(getReporteClickListener);
		return view;
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
    
    @Override
    public final void onStart() {
    	super.onStart();
    	// Clears the NIP each time the fragment starts, including when it returns from the back
    	// stack, so a previous entry is not left in the field.
    	etNIP.setText(null);
    }

	private class DatePickedListener implements DatePickerListener {
		public void OnDateSelected(Date date) {
			fechaBoton = date;
            btnFecha.setText(DateFormat.getLongDateFormat(appContext).format(date));
		}
	}
	
	protected abstract void getParametros();
	protected abstract int getIdImagenFondo();
	protected abstract int getIdTitulo();
	protected abstract int getIdTituloDialogoFecha();
	protected abstract int getIdTextoDia();
	protected abstract boolean procesaReporte(Date fecha, Nip nip) throws Exception;
	protected abstract boolean getValidarDias();
	protected abstract short getNumeroDiasPermitidos();

	private class SolicitanteFechaDialog extends AbstractAsyncProcessDialog {
		private Date fechaHoy;
		
		public SolicitanteFechaDialog(Context context) {
			super(context);
		}
		
		@Override
		protected boolean backgroundMethod() throws Exception {
			// Obtenemos fecha y hora del servidor
			fechaHoy = new ClienteTarificador().getNow();
			return true;
		}
		
		@Override
		protected void onExecuteError(Exception e) {
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(getIdTitulo()), e.getMessage());
			getReporteClickListener.resetState();
		}
		
		@Override
		protected void onFinishedTask(boolean result) {
			try {	
				// A null date from the server is turned into an exception so that it reaches the
				// Toast in the catch below.
				if ( fechaHoy == null )
					throw new Exception(getContext().getResources().getString(R.string.resumen_movtos_error_fecha_hoy));

				// Validación en caso de requerirlo
				if ( getValidarDias() ) {
					Calendar calPaso = Calendar.getInstance();
					Calendar calDesde = Calendar.getInstance();
					Calendar calHasta = Calendar.getInstance();
					calPaso.setTime(fechaBoton);
					// Both calendars keep the time of day at which they were created and take only
					// year, month and day from the two dates, so their difference is close to
					// whole days. A chosen day 20 days before the server's day gives 20, which is
					// over a 15-day limit. A chosen day after the server's day gives a negative
					// count, which passes.
					calDesde.set(calPaso.get(Calendar.YEAR), calPaso.get(Calendar.MONTH), calPaso.get(Calendar.DAY_OF_MONTH));
					calPaso.setTime(fechaHoy);
					calHasta.set(calPaso.get(Calendar.YEAR), calPaso.get(Calendar.MONTH), calPaso.get(Calendar.DAY_OF_MONTH));
		
					long milisegDesde = calDesde.getTimeInMillis();
					long milisegHasta = calHasta.getTimeInMillis();
					// Rounded, so a day that daylight saving shortens or lengthens counts whole.
					long DiasDif = Math.round((milisegHasta - milisegDesde) / (1000.0 * 60 * 60 * 24));
					if ( DiasDif > getNumeroDiasPermitidos() )
						throw new Exception(String.format(appContext.getResources().getString(R.string.resumen_movtos_error_fecha),
								getNumeroDiasPermitidos()));
				}
					
				Nip nipUsuario;
				try {
					// An invalid NIP becomes a plain Exception with a readable message, so it goes
					// through the same Toast and reset path as the date errors.
					nipUsuario = Nip.parse(etNIP.getText().toString());
				} catch ( Nip.InvalidNipException exc ) {
					// El NIP tiene un formato inválido
					throw new Exception(getContext().getResources().getString(R.string.venta_tae_error_nip_invalido));
				}
				
				// Avanzamos con el proceso de solicitar los movimientos
				new SolicitanteMovtosDialog(getContext(), nipUsuario).show( getResources().getString(R.string.dialog_title_conectando),
																	        getResources().getString(R.string.rep_texto_spinner) + " " +
																	        getResources().getString(getIdTitulo()) );
			} catch ( Exception exc ) {
				// Errors found here, before any network call for movements, are shown as a short
				// Toast rather than a dialog.
				Toast.makeText(appContext, exc.getMessage(), Toast.LENGTH_SHORT).show();
				getReporteClickListener.resetState();
			}
		}
	}
	
	private class SolicitanteMovtosDialog extends AbstractAsyncDialog {
		private Nip nipUsuario;
		
		public SolicitanteMovtosDialog(Context context, Nip nipUsuario) {
			super(context);
			this.nipUsuario = nipUsuario;
		}
		
		@Override
		protected boolean backgroundMethod() throws Exception {
			ResultadoSolicitud resp = new ClienteMedusa(device).verificaNip(device, nipUsuario);
			if ( !resp.isOK() ) {
				// A rejected NIP stops the process before procesaReporte runs. The server's
				// description becomes the error message shown by onExecuteError.
				throw new Exception(resp.getDescResputesta());
			} else {
				return procesaReporte(fechaBoton, nipUsuario);
			}
		}
		
		@Override
		protected void onFinishedTask(boolean result) {
			// A false from procesaReporte ends without calling the listener.
			if ( result )
				mCallbackListener.callbackMethod(0);
		}
		
		@Override
		protected void onExecuteError(Exception e) {
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(getIdTitulo()), e.getMessage());
			
		}
		
		@Override
		protected void onTerminated()
		{
			// The button is reset here; onExecuteError in this class does not reset it.
			getReporteClickListener.resetState();
		}
	}
}
