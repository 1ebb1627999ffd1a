/*
 * Shows one message: the date and time it was sent, and its text. The message is the MensajeRam
 * stored in the arguments under MensajesRamController.MENSAJE_RAM, and showing it marks it as
 * read.
 */
package mx.com.draledor.c.mensajesRam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.m.pojos.MensajeRam;

/**
 * Fragmento para mostrar el detalle de un mensaje para un Distribuidor.
 */
public class DetalleMensajeFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_detalle_mensaje, container, false);

		MensajeRam mensaje = (MensajeRam) getArguments().getSerializable(MensajesRamController.MENSAJE_RAM);
		// Only the object taken from the bundle is marked; nothing in this fragment saves the
		// change. MensajesRamController.showDetalleMensaje marks and saves its own list before it
		// opens this screen.
		mensaje.markAsReaded();
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
		TextView tvFechaEnvio = (TextView) view.findViewById(R.id.tv_fecha_envio);
		// The day, the abbreviated month and the four-digit year, separated by slashes, are
		// followed by a space and the locale's short time format. Both parts use the device's
		// default locale.
		tvFechaEnvio.setText(sdf.format(mensaje.getFechaHora())+" "+DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault()).format(mensaje.getFechaHora()));
		
		TextView tvContenido = (TextView) view.findViewById(R.id.tv_texto_mensaje);
		tvContenido.setText(mensaje.getMensaje());
		
		return view;
	}
	
}
