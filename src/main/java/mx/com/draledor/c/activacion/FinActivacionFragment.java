/*
 * Final activation screen: shows the new PIN from the arguments and, when OK is pressed, signals
 * the listener with 0 to end the flow. Both the Nip and the listener must be in the arguments
 * under the ActivationController keys.
 */
package mx.com.draledor.c.activacion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.dataTypes.Nip;

public class FinActivacionFragment extends Fragment {

	private Nip newNip;
	private CallbackListener mCallbackListener;
	
	public FinActivacionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		newNip = (Nip) getArguments().getSerializable(ActivationController.ACTIVATION_NEW_NIP);
		mCallbackListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_fin_activacion, container, false);
		TextView mNip = (TextView) view.findViewById(R.id.tvNip);
		// The PIN text is whatever Nip.toString() produces.
		mNip.setText(newNip.toString());
		Button confirmar = (Button) view.findViewById(R.id.ok_button);
		confirmar.setOnClickListener( new OnSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				terminaActivacion();				
			}
		} );
		return view;
	}
	
	private void terminaActivacion() {
		// 0 is the only code this screen ever sends.
		mCallbackListener.callbackMethod(0);
	}
	
	

}
