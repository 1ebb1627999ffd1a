package mx.com.draledor.c.traspasoHijos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;
import mx.com.draledor.m.transactions.TransactionProcessor;
import mx.com.draledor.m.transactions.TransactionResultListener;

/**
 * Second step of a transfer. It takes the amount charged, adds the child's commission and fills
 * the transaction before sending it.
 */
public class ImporteTraspasoFragment extends Fragment {

	private Transaccion traspaso;
	private Subsubdistribuidor subsub;
	private DeviceInfo device;
	private Activity appContext;
	private double montoTraspaso = 0;
	private double impCobrado = 0;
	private TextView tvMontoTrasp;
	private TextView tvSaldo;
	private Saldo saldo;
	private EditText etImpCobrado;
	private EditText nip;
	private Button btnTraspasar;
	private TransactionResultListener mResultListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This listener shows the result once the transfer finishes. TraspasoController supplies
		// it.
		mResultListener = (TransactionResultListener) getArguments().getSerializable(TraspasoController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_importe_traspaso, container, false);
		
		// Recupera el elemento transaccion.
		traspaso = (Transaccion) getArguments().getSerializable(TraspasoController.TRANSACCION);
		// Recupera el elemento subsub.
		subsub = (Subsubdistribuidor) getArguments().getSerializable(TraspasoController.SUBSUBDISTRIBUIDOR);
		// Recupera el elemento device.
		device = (DeviceInfo) getArguments().getSerializable(TraspasoController.DEVICE);
		
		// Inicializa la TextView del saldo actual; el saldo se muestra en onResume.
		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);
		
		// Muestra el nombre del subsub en la TextView correspondiente. 
		TextView tvSubsub = (TextView) view.findViewById(R.id.tv_nombre_subsub);
		tvSubsub.setText(subsub.getNombreSubsub());
		
		// Inicializa la EditText que recibe el ImpCobrado y agrega el TextChangeListener para el TextView de monto a traspasar.
		etImpCobrado = (EditText) view.findViewById(R.id.etImporteTraspaso);
		etImpCobrado.addTextChangedListener(new ImporteTraspasoChangeListener());
		
		// Inicializa la TextView de Monto de Traspaso.
		tvMontoTrasp = (TextView) view.findViewById(R.id.tvMontoTraspaso);
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		tvMontoTrasp.setText(nf.format(0.0));
		
		// Prepara el input de Nip para recibir datos sin mostrar los valores tecleados.				
		nip = (EditText) view.findViewById(R.id.etNip);
		nip.setTransformationMethod(PasswordTransformationMethod.getInstance());					
		
		// Inicializa el boton btnTraspasar y le pasa el click listener.
		btnTraspasar = (Button) view.findViewById(R.id.accion_solicitar);
		btnTraspasar.setOnClickListener(new TraspasoTaeClickListener());
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for toasts, dialogs and the TransactionProcessor, which all need
		// it.
		appContext = activity;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recupera el saldo actual y lo muestra en la TextView correspondiente en forma de cadena.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		// saldo is read again on every resume, and it is the balance that onBeforeClick checks
		// against.
		tvSaldo.setText(saldo.toString());
	}
	
	public class ImporteTraspasoChangeListener implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			// Si el contenido de s no es vacio obtiene el valor del ImpCobrado y calcula el monto del traspaso a partir de la comision del subsubdistribuidor. 
			if(!s.toString().trim().equals("")&&!s.toString().trim().equals("."))
			{ 
				impCobrado = Double.parseDouble(s.toString());
				// The commission is a percentage added on top. For example, 100.00 entered with
				// PorcComision 5 gives 105.00 to transfer.
				montoTraspaso = impCobrado + impCobrado * (subsub.getPorcComision()/100.0);
				// US locale without grouping yields text like "1234.50" that parseDouble can read
				// back. This rounds both amounts to two decimals, so 33.333 becomes 33.33.
				NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
				nf.setMaximumFractionDigits(2);
				nf.setMinimumFractionDigits(2);
				nf.setGroupingUsed(false);
				impCobrado = Double.parseDouble(nf.format(impCobrado));
				montoTraspaso = Double.parseDouble(nf.format(montoTraspaso));
			}
			// De lo contrario deja los montos en cero.
			else
			{
				montoTraspaso = 0;
				impCobrado = 0;
			}							
			// This formatter uses the device locale and is only for display. Its output is never
			// parsed.
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			
			// Hace un setText de la TextView que contiene el Monto de Traspaso.
			tvMontoTrasp.setText(nf.format(montoTraspaso));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}

	private class TraspasoTaeClickListener extends OnAsyncClickListener{
		private Nip nipVenta;

		@Override
		protected boolean onAsyncClick(View v) throws Exception {
			// This relies on onBeforeClick having parsed nipVenta and filled traspaso.
			TransactionProcessor tp = TransactionProcessor.getInstance(device, appContext);
			tp.realizaTraspaso(traspaso, nipVenta);
			return true;
		}

		@Override
		protected void onClickError(Exception e) {
			new ErrorMessagePresenter(appContext).showError(getResources().getString(R.string.trasp_hijos_error_traspaso), e.getMessage());
		}

		@Override
		protected void onClickResult(boolean result) {
			// On false nothing is shown, because errors go to onClickError instead.
			if(result)
			{
				//CONFIRMACION DE OPERACION
				mResultListener.showTransactionResult(traspaso);
			}
		}

		/**
		 * Checks run in order: a positive amount, an amount within saldo, then a valid NIP.
		 * traspaso is written only when all three pass, so a rejected click leaves it untouched.
		 */
		@Override
		public boolean onBeforeClick(View v) {	
			boolean valid = false;
			//Si el Monto de Traspaso no es mayor que cero
			if(montoTraspaso<=0)
			{
				Toast.makeText(appContext, R.string.trasp_hijos_error_importe_incorrecto, Toast.LENGTH_SHORT).show();
			}
			//De lo contrario Si el Monto de Traspaso es mayor que el Saldo Actual
			else if(montoTraspaso>saldo.getSaldo())
			{
				Toast.makeText(appContext, R.string.trasp_hijos_error_saldo_insuficiente, Toast.LENGTH_SHORT).show();
			}
			//De lo contrario, Si el Nip no corresponde a uno valido
			else
			{				
				try {
					nipVenta = Nip.parse(nip.getText().toString());
				} catch (Nip.InvalidNipException e) {
					Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
					return valid;
				}
				//Establece Destino igual al IdHardware del Subsub seleccionado.
				traspaso.setDestino(subsub.getIdHardware());
				//Establece ImpTraspasado igual al ImpCobrado obtenido de la EditText correspondiente.				
				traspaso.setImpTraspasado(impCobrado);
				//Establece Monto igual al Monto de traspaso calculado a partir de los PorcComision.
				traspaso.setMonto(montoTraspaso);
				//SE PUEDE HACER EL TRASPASO
				valid = true;
			}
			return valid;
		}

		@Override
		protected Context getContext() {
			return appContext;
		}

		@Override
		protected String getText() {
			return getResources().getString(R.string.trasp_hijos_dialogo_traspasando);
		}

		@Override
		protected String getTitle() {
			return getResources().getString(R.string.dialog_title_conectando);
		}
		
	}
}
