/*
 * Shows the about screen: a logo whose drawable id comes in the fragment arguments, and two
 * underlined links. A tap on a link passes that link's option number to the CallbackListener,
 * which also comes in the arguments, and the listener decides which screen follows. onCreate reads
 * the listener before onCreateView builds the links, so every click handler finds it set.
 */
package mx.com.draledor.c.acercaDe;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;

/**
 * About screen: the application's logo and two links. The directory link reports 0 to the
 * listener and the products link reports 1.
 */
public class AcercaDeFragment extends Fragment {

	public static final int OPCION_DIRECTORIO = 0;
	public static final int OPCION_PRODUCTOS = 1;

	private CallbackListener mResultListener;

	//***********************************
	//Comportamiento de fragment
	//***********************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs arguments; without them getArguments() returns null and this line
		// throws.
		mResultListener = (CallbackListener) getArguments().getSerializable(AcercaDeController.RESULT_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_acerca_de, container, false);

		ImageView ivLogo = (ImageView) view.findViewById(R.id.ivLogoApp);
		// The id is stored as a Serializable under a literal key, so a missing entry makes the
		// unboxing cast throw NullPointerException.
		ivLogo.setImageResource((Integer) getArguments().getSerializable("mx.com.draledor.c.acercaDe.AcercaDeController.id_icono_app"));

		configurarLink(view, R.id.tvDirectorio, OPCION_DIRECTORIO);
		configurarLink(view, R.id.tvProductos, OPCION_PRODUCTOS);

		return view;
	}

	private void configurarLink(View view, int idTextView, final int opcion) {
		TextView tvLink = (TextView) view.findViewById(idTextView);
		// The underline flag is ORed in, so the view keeps the paint flags it already had.
		tvLink.setPaintFlags(tvLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvLink.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// opcion is captured per link, so tapping tvProductos passes 1 and tapping
				// tvDirectorio passes 0.
				mResultListener.callbackMethod(opcion);
			}
		});
	}
}
