package mx.com.draledor.c.mainMenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;

// Clase base para los fragmentos que constituyen los menús (principal, de movimientos, de reportes,
// de red y de mi cuenta).
public abstract class AbstractMenuFragment extends Fragment {

	/**
	 * Receives the idResultado of the tapped option. It comes from the arguments under
	 * MainMenuController.OPCION_MENU_LISTENER.
	 */
	private CallbackListener mCallbackListener;
	
	/**
	 * Declared final, so subclasses only supply the layout and the option list. The listener
	 * lookup and the wiring stay here.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mCallbackListener = (CallbackListener)getArguments().getSerializable(MainMenuController.OPCION_MENU_LISTENER);
	}
	
	// Asigna el manejador de eventos para cada una de las opciones del menú. 
	// Las opciones se definen en cada una de las clases hijas.
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getIdFragment(), container, false);

		// Recorre las opciones de menú del fragmento 
		for (OpcionDeMenu opcion : getOpcionesMenu()) {
			// The icon and the label of an option both report the same result code.
			this.asignaClickListener(view, opcion.idImageView, opcion.idTextView, opcion.idResultado);
		}		
		return view;
	}
	
	// Devuelve el ID del recurso layout correspondiente al fragmento.
	protected abstract int getIdFragment();

	// Devuelve la lista de opciones del fragmento de menú.
	protected abstract ArrayList<OpcionDeMenu> getOpcionesMenu();	

	// -------------------------------------------------------------------------------------
	// OPCION DE MENU
	// -------------------------------------------------------------------------------------
	// Opción de menú, define la vista del texto, la del icono y el resultado que produce.
	protected final class OpcionDeMenu {
		/**
		 * The first two are view IDs in the layout from getIdFragment(); the third is the code
		 * sent to the listener.
		 */
		private int idImageView, idTextView, idResultado;
		public OpcionDeMenu(int idImageView, int idTextView, int idResultado) {
			this.idImageView = idImageView;
			this.idTextView = idTextView;
			this.idResultado = idResultado;
		}
	}
	
	// Asigna el listener a cada vista de la opción 
	private final void asignaClickListener(View view, int idImageView, int idTextView, int idOpcion) {
		// Both IDs must exist in the inflated layout. Otherwise findViewById returns null and
		// setOnClickListener throws.
		ImageView imageView = (ImageView) view.findViewById(idImageView);
		imageView.setOnClickListener(new OpcionMenuListener(idOpcion));
		
		TextView textView = (TextView) view.findViewById(idTextView);
		textView.setOnClickListener(new OpcionMenuListener(idOpcion));
	}

	// Listener para las vistas de una opción del menú
	private class OpcionMenuListener extends OnSingleClickListener {
		private int idOpcion;
		public OpcionMenuListener(int idOpcion) {
			this.idOpcion = idOpcion;
		}
		
		@Override
		public void onSingleClick(View arg0) {
			// The code is sent unchanged. The controller's switch decides what it opens and
			// ignores unknown codes.
			mCallbackListener.callbackMethod(idOpcion);
		}
	}
}
