/*
 * First step of the new-child flow: reads the child's name, email and commission, checks them in
 * that order and, when all pass, builds a Subsubdistribuidor and hands it to the SeleccionListener
 * from the arguments. The first failing check shows a toast and stops the click. The current
 * balance is refreshed on each resume.
 */
package mx.com.draledor.c.nuevohijo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class NuevoHijoFragment extends Fragment {
	
	/**
	 * Cast without a type check in onCreate; the controller supplies a listener that opens the
	 * confirmation screen for a non-null child.
	 */
	private SeleccionListener<Subsubdistribuidor> mCallbackListener;
	private Context appContext;
	
	// DATOS DE ENTRADA
	private EditText etNombre;	// Nombre del subsubdistribuidor hijo
	private EditText etEmail;	// Email del subsubdistribuidor hijo
	private EditText etComision;	// Comision del subsubdistribuidor hijo
	
	// ELEMENTOS DE LA INTERFAZ DE USUARIO
	
	private TextView tvSaldo;
	
	
	// SALDO ACTUAL DEL CYBER FICHAS
	private Saldo saldo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackListener = (SeleccionListener) getArguments().getSerializable(NuevoHijoController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_nuevo_hijo, container, false);
		
		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual); 
		
		etNombre = (EditText) view.findViewById(R.id.etNombre);
		etEmail = (EditText) view.findViewById(R.id.etEmail);
		etComision = (EditText) view.findViewById(R.id.etComision);
		
		Button botonOk = (Button) view.findViewById(R.id.accion_ok);
		botonOk.setOnClickListener(new ContinuaClickListener());
		
		return view;
	}
			
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
		
	private class ContinuaClickListener extends OnSingleClickListener {

		@Override
		public void onSingleClick(View arg0) {
			// Blank names, including ones of only spaces, are rejected first; the pattern check
			// and the stored name use the untrimmed text, so leading or trailing spaces are judged
			// by the pattern too.
			if(etNombre.getText().toString().trim().equals(""))
				Toast.makeText(appContext, R.string.nvo_hermano_error_nombre_vacio, Toast.LENGTH_SHORT).show();
			else if(!etNombre.getText().toString().matches(AppController.CARACTERES_PERMITIDOS))
				Toast.makeText(appContext, "No se permiten ni acentos ni caracteres especiales en el nombre del hijo", Toast.LENGTH_SHORT).show();
			else{
				
				Email nvoEmail;
				
				try {
					nvoEmail = Email.parse(etEmail.getText().toString());
				} catch (Email.InvalidEmailException e) {
					Toast.makeText(appContext, R.string.activation_error_email_incorrecto, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// -1 marks a rejected commission: text that does not parse as a float leaves it at
				// -1, and a parsed value outside 0 to 9.9 inclusive is reset to it; so 5 and 9.9
				// pass, while 10 and abc both give -1.
				float valor = -1;
				try {
					valor = Float.parseFloat(etComision.getText().toString());
					if (!(valor >= 0 && valor <= 9.9))
						valor = -1;
				} catch (Exception e) {}

				if (valor == -1) {
					Toast.makeText(appContext, R.string.nvo_hijo_error_comision, Toast.LENGTH_SHORT).show();
				} else {
					// Built only after the name, email and commission have all passed their
					// checks.
					Subsubdistribuidor hijo = new Subsubdistribuidor(etNombre.getText().toString(), "", valor, nvoEmail);
					// Hands the child to the controller, which opens ConfirmaNuevoHijoFragment
					// with it.
					mCallbackListener.setResultadoSeleccion(hijo);
				}
			}
		}
		
	}
}
