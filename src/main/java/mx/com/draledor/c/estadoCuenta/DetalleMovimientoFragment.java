/*
 * Shows one statement movement in full, with its date and its five amounts, and an OK button that
 * hands control back through a listener. Both values come from the arguments bundle the controller
 * builds: the movement under MOVIMIENTO and a CallbackListener under RESULT_LISTENER. Pressing OK
 * calls that listener, which in the controller opens the results list again.
 */
package mx.com.draledor.c.estadoCuenta;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Movimiento;

/**
 * 
 * Clase que muestra el detalle de un movimiento seleccionado del resumen general
 *
 */
public class DetalleMovimientoFragment extends Fragment {
	
	private CallbackListener mResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once when the fragment is created, because the OK button's listener calls it later.
		mResultListener = (CallbackListener) getArguments().getSerializable(EstadoDeCuentaController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_detalle_edo_cta, container, false);
		
		Movimiento movto = (Movimiento) getArguments().getSerializable(EstadoDeCuentaController.MOVIMIENTO);
		
		TextView tvFecha = (TextView) view.findViewById(R.id.tvFecha);
		TextView tvCompras = (TextView) view.findViewById(R.id.tvCompras);
		TextView tvVentas = (TextView) view.findViewById(R.id.tvVentas);
		TextView tvTraspasos = (TextView) view.findViewById(R.id.tvTraspasos);
		TextView tvTraspasosPadre = (TextView) view.findViewById(R.id.tvTraspasosPadre);
		TextView tvComisiones = (TextView) view.findViewById(R.id.tvComision);
		
		// Always shows exactly two decimals with the default locale's currency symbol and
		// grouping, so 1234.5 is shown as 1,234.50 with that symbol.
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		
		// Formats as day, abbreviated month name and four-digit year, separated by slashes, in the
		// default locale. Day 5 is written as 05.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
		
		tvFecha.setText(sdf.format(movto.getFecha()));
		tvCompras.setText(nf.format(movto.getCompras()));
		tvVentas.setText(nf.format(movto.getVentas()));
		tvTraspasos.setText(nf.format(movto.getTraspasos()));
		tvTraspasosPadre.setText(nf.format(movto.getTraspasosPadre()));
		tvComisiones.setText(nf.format(movto.getComisiones()));
		
		Button btnOk = (Button) view.findViewById(R.id.accion_ok);
		btnOk.setOnClickListener(new ShowSummaryClickListener());
		
		return view;
	}
	
	private class ShowSummaryClickListener extends OnSingleClickListener {
		@Override
        public void onSingleClick(View clickedView) {
			// The result code is always 0, and the listener the controller passes ignores it and
			// shows the results list again.
			mResultListener.callbackMethod(0);
        }
	}
}
