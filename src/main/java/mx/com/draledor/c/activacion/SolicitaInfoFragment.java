/*
 * Collects an e-mail address and asks ClienteTarificador to send information to it. onCreate takes
 * the device and callback from the fragment arguments, and the view prefills the address from the
 * device. The button's listener then works in three steps: onBeforeClick parses the field into
 * nvoEmail, onAsyncClick sends that address with solicitarInfo and keeps the reply in resp, and
 * onClickResult either saves the updated device and calls the callback or shows the reply's
 * description.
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
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.pojos.Device;

/**
 * Fragment support para solicitar la información de activación o desactivación.
 */
public class SolicitaInfoFragment extends Fragment {
    /**
     * Gets callbackMethod(0) only after the device has been saved with its new state and address.
     */
    private CallbackListener mSelectionListener;
    /**
     * Set in onAttach from the host activity. It is used for toasts, for DeviceDao, and as the
     * context the listener returns from getContext.
     */
    private Context appContext;
    private Device device;
    private EditText mEmail;

    public SolicitaInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding both ActivationController keys.
        device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
        mSelectionListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicita_info, container, false);


        mEmail = (EditText) view.findViewById(R.id.etEmail);
        // Prefills only when the device already has a non-empty address, so a first request starts
        // with an empty field.
        if (device.getEmail() != null && !device.getEmail().toString().equals(""))
            mEmail.setText(device.getEmail().toString());

        Button mOpcion1 = (Button) view.findViewById(R.id.accion);
        mOpcion1.setOnClickListener(new SolicitaInfoTarificadorListener());

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    private class SolicitaInfoTarificadorListener extends OnAsyncClickListener {
        /**
         * Filled by onAsyncClick and read by onClickResult when the request fails, to show its
         * description.
         */
        private ResultadoSolicitud resp;
        /**
         * Set only when onBeforeClick parses the field, and both later steps use this value rather
         * than re-reading the field.
         */
        private Email nvoEmail = null;

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            return getResources().getString(R.string.dialog_text_solicitando_info);
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }

        @Override
        protected boolean onBeforeClick(View v) {
            boolean result = false;
            if (mEmail.getText().toString().trim().equals("")) {
                Toast.makeText(appContext, R.string.activation_error_email_vacio, Toast.LENGTH_SHORT).show();
            } else {
                try {
                    nvoEmail = Email.parse(mEmail.getText().toString());
                    result = true;
                } catch (Email.InvalidEmailException e) {
                    Toast.makeText(appContext, R.string.activation_error_email_incorrecto, Toast.LENGTH_SHORT).show();
                }
            }
            return result;
        }

        @Override
        protected boolean onAsyncClick(View v) {
            ClienteTarificador ct = new ClienteTarificador();

            // Envía el correo para recibir la actualizacion
            resp = ct.solicitarInfo(nvoEmail);
            // The boolean passed on is resp.isOK(), and resp stays available for the failure
            // toast.
            return resp.isOK();
        }

        @Override
        protected void onClickError(Exception e) {
            // Exceptions from the request are shown under the info-request error title with the
            // exception's message.
            new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.activation_error_solicita_info), e.getMessage());
        }

        @Override
        protected void onClickResult(boolean result) {
            if (result) {
                // State and address are changed on the device before the save, so the object
                // carries them even if saveDevice fails.
                device.setEstadoActivacion(Device.EstadoActivacion.ESPERANDO_INFORMACION);
                device.setEmail(nvoEmail);
                try {
                    new DeviceDao().saveDevice(getContext(), device);
                } catch (IOException e) {
                    new ErrorMessagePresenter(getContext()).showError(R.string.error_dialog_caption, R.string.activation_error_almacena_device);
                    try {
                        finalize();
                    } catch (Throwable throwable) {
                        // ignored
                    }
                    // Leaves without calling the callback, so the flow does not move on when the
                    // device could not be stored.
                    return;
                }
                mSelectionListener.callbackMethod(0);
            } else {
                // A false result shows the description the service returned in resp.
                Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
