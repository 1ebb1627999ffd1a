/*
 * Shows the main Communications Center screen with a read button and a compose button, and reports
 * which one was pressed to a CallbackListener. The listener comes from the fragment arguments
 * under MensajesRamController.RESULT_LISTENER. It must be there before onCreate runs, because both
 * click handlers call it. The read button is enabled only when MessageManager reports stored
 * messages.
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
import mx.com.draledor.m.mensajesRam.MessageManager;

/**
 * Esta clase implementa la interfaz gráfica de la pantalla principal del Centro de Comunicaciones
 */
public class CentroComunicacionesFragment extends Fragment {

    /**
     * Result codes sent to the listener. MensajesRamController treats LEER_MENSAJES as "read" and
     * any other value as "compose".
     */
    public static final int LEER_MENSAJES = 0;
    public static final int REDACTAR_MENSAJE = 1;

    private CallbackListener mResultListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // getArguments() must return a bundle that holds the listener. Without a bundle this line
        // throws a NullPointerException, and without the listener every click would throw.
        mResultListener = (CallbackListener) getArguments().getSerializable(MensajesRamController.RESULT_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    						 Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_centro_comunicaciones, container, false);
        
        Button btnLeer = (Button) view.findViewById(R.id.accion_leer);
        // The enabled state is computed only when the view is built. Messages that arrive later do
        // not enable the button until the view is created again.
        btnLeer.setEnabled(MessageManager.getInstance().hasMessages());
        btnLeer.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
		        mResultListener.callbackMethod(LEER_MENSAJES);
			}
        });
        
        Button btnRedactar = (Button) view.findViewById(R.id.accion_redactar);
        btnRedactar.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
		        mResultListener.callbackMethod(REDACTAR_MENSAJE);
			}
        });
        
        return view;
    }
    
}
