/*
 * Displays a Movimiento from the arguments as a read-only summary: its date and seven amounts,
 * each formatted as currency with exactly two decimals. Pressing OK only calls the
 * CallbackListener from the arguments with 0. Navigation is left to whoever built that listener,
 * such as ResumenMovtosController's return-to-menu callback.
 */
package mx.com.draledor.c.resumenMovtos;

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

public class ResumenMovtosResultFragment extends Fragment {

	private CallbackListener mResultListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Listener con acción al regresar la actividad
		mResultListener = (CallbackListener) getArguments().getSerializable(ResumenMovtosController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_resumen_movimientos_result, container, false);
		
		//Recupero movimiento
		Movimiento movto = (Movimiento) getArguments().getSerializable(ResumenMovtosController.MOVIMIENTO);
		
		/******************* Recupero de la vista ***********************/
		TextView tvFecha = (TextView) view.findViewById(R.id.tvFecha);
		TextView tvSaldoInicial = (TextView) view.findViewById(R.id.tvSaldoInicial);
		TextView tvCompras = (TextView) view.findViewById(R.id.tvCompras);
		TextView tvVentas = (TextView) view.findViewById(R.id.tvVentas);
		TextView tvTraspasos = (TextView) view.findViewById(R.id.tvTraspasos);
		TextView tvTraspasosPadre = (TextView) view.findViewById(R.id.tvTraspasosPadre);
		TextView tvComisiones = (TextView) view.findViewById(R.id.tvComision);
		TextView tvSaldoFinal = (TextView) view.findViewById(R.id.tvSaldoFinal);
		
		/*Formateadores*/
		NumberFormat nf = NumberFormat.getCurrencyInstance();
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		// Day, abbreviated month name in the default locale, and four-digit year, separated by
		// slashes.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());

		/******************* Asigno información ***********************/
		tvFecha.setText(sdf.format(movto.getFecha()));
		tvSaldoInicial.setText(nf.format(movto.getSaldoInicial()));
		tvCompras.setText(nf.format(movto.getCompras()));
		tvVentas.setText(nf.format(movto.getVentas()));
		tvTraspasos.setText(nf.format(movto.getTraspasos()));
		tvTraspasosPadre.setText(nf.format(movto.getTraspasosPadre()));
		tvComisiones.setText(nf.format(movto.getComisiones()));
		tvSaldoFinal.setText(nf.format(movto.getSaldoFinal()));

		/******************* Boton Ok ***********************/
		Button btnOk = (Button) view.findViewById(R.id.accion_ok);
		btnOk.setOnClickListener(new ShowSummaryClickListener());

		return view;
	}
	
	//////////////////////////////////////////////////////////////
	//                  Regresar al menu                        //
	//////////////////////////////////////////////////////////////
	
	private class ShowSummaryClickListener extends OnSingleClickListener {
		@Override
		public void onSingleClick(View view) {
			// Passes 0 as the button id; ResumenMovtosController's callback ignores it.
			mResultListener.callbackMethod(0);
		}
	}
}
