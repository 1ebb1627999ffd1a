/*
 * Shows the notice that a new NIP was generated, together with the device's email address, and on
 * OK reports NIP_CAMBIADO to the listener from its arguments. In CambiarNipController that
 * listener returns to the main screen. The message has the same three-part coloured layout as the
 * changed notice and shares its emphasized middle string, but uses the regenerated first and last
 * parts.
 */
package mx.com.draledor.c.cambiarNip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.DeviceInfo;

public class AvisoNipRegeneradoFragment extends Fragment {
	
	private DeviceInfo device;
	private CallbackListener mResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mResultListener = (CallbackListener) getArguments().getSerializable(CambiarNipController.RESULT_LISTENER);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aviso_nip_regenerado, container, false);
        
        // The DeviceInfo comes from the DEVICE argument set by the controller. It must carry an
        // email, because toString is called on it directly below.
        device = (DeviceInfo) getArguments().getSerializable(CambiarNipController.DEVICE);
        
        String aviso = "<font color=" + getResources().getColor(android.R.color.white) + ">" 
              		+ getResources().getString(R.string.cambio_nip_aviso_regenerado1) + "</font> "
              		+ "<font color=" + getResources().getColor(R.color.yellow_cream) + ">"
              		+ getResources().getString(R.string.cambio_nip_aviso_modificado_bold) + "</font> "
              		+ "<font color=" + getResources().getColor(android.R.color.white) + ">"
              		+ getResources().getString(R.string.cambio_nip_aviso_regenerado2) + "</font> " ;
        TextView tvAviso = (TextView) view.findViewById(R.id.tvAvisoRegenerar);
        tvAviso.setText(Html.fromHtml(aviso));
        
        TextView tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		tvEmail.setText(device.getEmail().toString());

        Button btnOk = (Button) view.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View arg0) {
				// NIP_CAMBIADO is sent even though the NIP was regenerated; the controller's
				// listener for this screen ignores the value.
				mResultListener.callbackMethod(CambiarNipFragment.NIP_CAMBIADO);
			}});

        return view;
    }
}
