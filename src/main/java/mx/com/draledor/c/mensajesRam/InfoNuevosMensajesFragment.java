/*
 * Tells the user that new messages were retrieved and offers two buttons, continue and go to
 * messages. Each button sends its own result code to a CallbackListener. The listener must be
 * stored in the fragment arguments under this class's RESULT_LISTENER key before onCreate runs.
 */
package mx.com.draledor.c.mensajesRam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;

/**
 * Fragmento para informar que se han recuperado nuevos mensajes. Permite ir a los mensajes
 * o continuar con la siguiente pantalla.
 */
public class InfoNuevosMensajesFragment extends Fragment {

	/**
	 * These result codes differ from the 0 and 1 that CentroComunicacionesFragment sends, so a
	 * single listener can tell the two screens apart.
	 */
	public static final int IR_A_MENSAJES = 1000;
	public static final int IR_A_SIGUIENTE = 1001;
	/**
	 * Unlike the other fragments in this package, this screen reads its listener under its own
	 * key, not under MensajesRamController.RESULT_LISTENER.
	 */
	public static final String RESULT_LISTENER = "mx.com.draledor.c.mensajesRam.InfoNuevosMensajesFragment.result_listener";

    private CallbackListener mResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        mResultListener = (CallbackListener) getArguments().getSerializable(RESULT_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_info_nuevos_mensajes, container, false);

		// accion_ok is the continue button; it sends IR_A_SIGUIENTE, not IR_A_MENSAJES.
		Button btnContinuar = (Button) view.findViewById(R.id.accion_ok);
		btnContinuar.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
		        mResultListener.callbackMethod(IR_A_SIGUIENTE);
			}
        });

		Button btnMensajes = (Button) view.findViewById(R.id.accion_mensajes);
		btnMensajes.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
		        mResultListener.callbackMethod(IR_A_MENSAJES);
			}
        });

        return view;
	}
	
}
