/*
 * Shows the distributor key of the device being activated and wires the confirm button to a
 * SolicitaActivacion click handler. That handler receives the device, the host activity, this
 * fragment as validator and the listener from the arguments. The arguments must hold the device
 * and the listener. The activity must already be stored by onAttach when the view is built,
 * because the handler captures that context when the button is wired.
 */
package mx.com.draledor.c.activacion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Device;

public class ConfirmaActivacionFragment extends Fragment implements ValidadorDatosActivacion {

	private Device device;
	private Context appContext;
	private CallbackListener mCallbackListener;

	public ConfirmaActivacionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values come from the arguments bundle under the ActivationController keys; if the
		// bundle or an entry is missing, this fails here or later when the view uses them.
		device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
		mCallbackListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_confirma_activacion, container, false);
		TextView tvCveDat = (TextView) view.findViewById(R.id.tvDistribuidor);
		tvCveDat.setText(device.getClaveDAT());

		Button confirmar = (Button) view.findViewById(R.id.confirma_button);
		// appContext is already set at this point because onAttach runs before onCreateView.
		confirmar.setOnClickListener(new SolicitaActivacion(device, appContext, this, mCallbackListener));

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.appContext = activity;
	}

	@Override
	public boolean validaDatos() {
		//TODO validar informacion
		return true;
	}



}
