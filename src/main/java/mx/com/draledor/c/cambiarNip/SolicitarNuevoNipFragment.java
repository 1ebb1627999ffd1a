/*
 * Asks the service to generate a new NIP for the device after showing a coloured notice and the
 * email address on record. This listener does not override onBeforeClick, so onAsyncClick calls
 * ClienteMedusa.generaNuevoNip with the DeviceInfo from the arguments. A successful reply reports
 * NIP_CAMBIADO to the listener, which in CambiarNipController opens the regenerated notice. A
 * refused reply shows the service's description in a toast, and an exception opens an error dialog
 * titled for regeneration.
 */
package mx.com.draledor.c.cambiarNip;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.pojos.DeviceInfo;

public class SolicitarNuevoNipFragment extends Fragment {
	
	private DeviceInfo device;
	/**
	 * The host activity is saved in onAttach, and both the toasts and the error dialog use it.
	 */
	private Context appContext;
	private CallbackListener mResultListener;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mResultListener = (CallbackListener) getArguments().getSerializable(CambiarNipController.RESULT_LISTENER);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_solicitar_nuevo_nip, container, false);
        
        // The device is read in onCreateView and kept in a field because the click listener's
        // request needs it as well.
        device = (DeviceInfo) getArguments().getSerializable(CambiarNipController.DEVICE);
        
        // This builds the same three-span message as the notice fragments, with white, the
        // emphasized yellow_cream phrase, then white, using the regenerar strings.
        String aviso = "<font color=" + getResources().getColor(android.R.color.white) + ">" 
              		+ getResources().getString(R.string.cambio_nip_aviso_regenerar1) + "</font> "
              		+ "<font color=" + getResources().getColor(R.color.yellow_cream) + ">"
              		+ getResources().getString(R.string.cambio_nip_aviso_modificado_bold) + "</font> "
              		+ "<font color=" + getResources().getColor(android.R.color.white) + ">"
              		+ getResources().getString(R.string.cambio_nip_aviso_regenerar2) + "</font> " ;
        TextView tvAviso = (TextView) view.findViewById(R.id.tvAvisoRegenerar);
        tvAviso.setText(Html.fromHtml(aviso));
        
        TextView tvEmail = (TextView) view.findViewById(R.id.tvEmail);
		tvEmail.setText(device.getEmail().toString());

        Button btnSolicitar = (Button) view.findViewById(R.id.btnOK);
        btnSolicitar.setOnClickListener(new SolicitarNipButtonClickListener());
        
        return view;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	private class SolicitarNipButtonClickListener extends OnAsyncClickListener {

		/**
		 * The reply is kept from the asynchronous call so that onClickResult can show its
		 * description when isOK is false.
		 */
		private ResultadoSolicitud resp;
		
		@Override
		protected boolean onAsyncClick(View v) throws Exception {
			resp = new ClienteMedusa(device).generaNuevoNip(device);
			return resp.isOK();
		}

        @Override
        protected void onClickResult(boolean result) {
        	if (result) {
        		// This reuses CambiarNipFragment.NIP_CAMBIADO; the controller's listener for this
        		// screen ignores the code and always opens the regenerated notice.
        		mResultListener.callbackMethod(CambiarNipFragment.NIP_CAMBIADO);
            } else {
                Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onClickError(Exception e) {
        	ErrorMessagePresenter emp = new ErrorMessagePresenter(getContext());
            emp.showError(getResources().getString(R.string.cambio_nip_titulo_regenerar), e.getMessage());
        }

        @Override
        protected Context getContext() { return SolicitarNuevoNipFragment.this.appContext; }
 
        @Override
        protected String getText() { 
        	// The progress text is the same change-request string that CambiarNipFragment uses,
        	// while the error title differs.
        	return getResources().getString(R.string.cambio_nip_solicitar_cambio);
        }
 
        @Override
        protected String getTitle() { 
			return getResources().getString(R.string.dialog_title_conectando);
        }
	}
}
