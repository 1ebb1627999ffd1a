/*
 * Shows the notice that the NIP was changed, and on OK hands NIP_CAMBIADO to the listener it
 * received in its arguments. In CambiarNipController that listener returns to the main screen, so
 * this fragment only displays text and reports one result.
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

public class AvisoNipModificadoFragment extends Fragment {
	
	private CallbackListener mResultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener is read once in onCreate, before the view exists, so that the OK handler
		// built in onCreateView can call it.
		mResultListener = (CallbackListener) getArguments().getSerializable(CambiarNipController.RESULT_LISTENER);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_aviso_nip_modificado, container, false);
        
        // Builds three coloured spans: white text, the emphasized phrase in yellow_cream, then
        // white text again. Each colour is the int returned by getColor, written straight into the
        // font tag's color attribute before Html.fromHtml parses the markup.
        String aviso = "<font color=" + getResources().getColor(android.R.color.white) + ">" 
              		+ getResources().getString(R.string.cambio_nip_aviso_modificado1) + "</font> "
              		+ "<font color=" + getResources().getColor(R.color.yellow_cream) + ">"
              		+ getResources().getString(R.string.cambio_nip_aviso_modificado_bold) + "</font> "
              		+ "<font color=" + getResources().getColor(android.R.color.white) + ">"
              		+ getResources().getString(R.string.cambio_nip_aviso_modificado2) + "</font> " ;
        TextView tvAviso = (TextView) view.findViewById(R.id.tvAvisoModificado);
        tvAviso.setText(Html.fromHtml(aviso));
        
        Button btnOk = (Button) view.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) { mResultListener.callbackMethod(CambiarNipFragment.NIP_CAMBIADO); }
        });

        return view;
    }
	
}
