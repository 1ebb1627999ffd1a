package mx.com.draledor.c.infoMiCuenta;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

/**
 * Shows the data prepared by InformacionController.StartInformation. Each tap is reported through
 * the listener in the arguments as BOTON_OK, ACTUALIZA_HERMANOS or ACTUALIZA_HIJOS.
 */
public class InformacionFragment extends Fragment {

	private Device device;
	private ArrayList<Hermano> hermanos;
	private ArrayList<Subsubdistribuidor> subsubs;
	private CallbackListener mResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// These keys must match the ones InformacionController puts in the bundle. A missing
		// listener or list makes a later click or CreaLista call throw NullPointerException.
		mResultListener = (CallbackListener)getArguments().getSerializable(InformacionController.RESULT_LISTENER);
		hermanos = (ArrayList<Hermano>)getArguments().getSerializable(InformacionController.LISTA_HERMANOS);
		subsubs = (ArrayList<Subsubdistribuidor>)getArguments().getSerializable(InformacionController.LISTA_HIJOS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View view = inflater.inflate(R.layout.fragment_informacion, container, false);
		
		// Obtiene el dispositivo del usuario.
        device = (Device)getArguments().getSerializable(InformacionController.DEVICE);
        
		// Obtiene las referencias a las vistas del fragmento.
        TextView tvIDTelefono = (TextView)view.findViewById(R.id.tvIDTelefono);
        TextView tvEmail = (TextView)view.findViewById(R.id.tvEmail);
        TextView tvCaja =  (TextView)view.findViewById(R.id.tvCaja);
        TextView tvProveedor = (TextView)view.findViewById(R.id.tvProveedor);
        TextView tvHermanos = (TextView)view.findViewById(R.id.tvHermanos);
        TextView tvHijos = (TextView)view.findViewById(R.id.tvHijos);
        
        // Completa todos los datos correspondientes: ID de teléfono (Hardware), correo, 
        // nombre de la caja, nombre del DAT
        if ( device.getIdHardware() == null ) {
        	// A null field is shown as empty text. The same rule applies to the caja and the DAT
        	// name below.
        	tvIDTelefono.setText("");
        } else {
        	tvIDTelefono.setText(device.getIdHardware());
        }
        
        // Starts empty and is overwritten only when both the email object and its text are
        // non-null.
        tvEmail.setText("");
        if ( device.getEmail() != null && device.getEmail().toString() != null ) {
        	tvEmail.setText(device.getEmail().toString());
        }
        
        if ( device.getCaja() == null ) {
        	tvCaja.setText("");
        } else {
        	tvCaja.setText(device.getCaja());
        }
        
        if ( device.getNombreDAT() == null ) {
        	tvProveedor.setText("");
        } else {
        	tvProveedor.setText(device.getNombreDAT());
        }
        
        // Completa los campos correspondientes a hermanos y a los hijos.
        tvHermanos.setText( this.CreaListaHermanos() );
        tvHijos.setText( this.CreaListaHijos() );
                
        // Asigna el evento para que se actualice la lista de hermanos si el usuario da clic en la leyenda.
     	TextView tvActualizaHermanos = (TextView)view.findViewById(R.id.tvActualizaHermanos);
     	// OR-ing in the underline flag keeps the existing paint flags and makes the legend look
     	// like a link.
     	tvActualizaHermanos.setPaintFlags(tvActualizaHermanos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
     	tvActualizaHermanos.setOnClickListener(new OnSingleClickListener() {
     		@Override
     		public void onSingleClick(View arg0) {		
     			// The byte constant widens to int here, and InformacionController casts it back to
     			// byte.
     			mResultListener.callbackMethod(InformacionController.ACTUALIZA_HERMANOS);
     		}
     	});

     	// Asigna el evento para que se actualice la lista de hijos si el usuario da clic en la leyenda.
        TextView tvActualizaHijos = (TextView)view.findViewById(R.id.tvActualizaHijos);
        tvActualizaHijos.setPaintFlags(tvActualizaHijos.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tvActualizaHijos.setOnClickListener(new OnSingleClickListener() {
        	@Override
        	public void onSingleClick(View arg0) {		
        		mResultListener.callbackMethod(InformacionController.ACTUALIZA_HIJOS);
     		}
     	});

        // Asigna el evento de clic al botón OK.
        Button btnOk = (Button) view.findViewById(R.id.accion_ok);
        btnOk.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View arg0) {
				// BOTON_OK (0) makes the controller return to the main screen.
				mResultListener.callbackMethod(InformacionController.BOTON_OK);
			}
        });
        
		return view;
	}
	
	// Construye la cadena con los nombres de los hermanos.
	private String CreaListaHermanos() {
		// Names are joined with "\n" and no trailing separator, e.g. ["Ana", "Luis"] gives
		// "Ana\nLuis". An empty list shows "(Sin hermanos)".
		String listaNombres = "";		
		for ( int i = 0; i < hermanos.size(); i++ ) {
			if ( listaNombres.length() > 0 ) listaNombres += "\n";
		    listaNombres += hermanos.get(i).getNombre();
		}
		
		// This is also reached when every name is an empty string, since only the length of the
		// built text is checked.
		if ( listaNombres.length() == 0 ) listaNombres = "(Sin hermanos)";		
		return listaNombres;
	}

	// Construye la cadena con los nombres de los hijos.
	private String CreaListaHijos() {
		// Follows the same rule as CreaListaHermanos, using getNombreSubsub() and "(Sin hijos)"
		// when the result is empty.
		String listaNombres = "";
		
		for ( int i = 0; i < subsubs.size(); i++ ) {
			if ( listaNombres.length() > 0 ) listaNombres += "\n";
			listaNombres += subsubs.get(i).getNombreSubsub();
		}
		
		if ( listaNombres.length() == 0 ) listaNombres = "(Sin hijos)";
		return listaNombres;
	}

}
