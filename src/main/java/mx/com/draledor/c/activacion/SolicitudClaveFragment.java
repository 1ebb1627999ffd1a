/*
 * Collects a name, a DAT key and an e-mail address for activation, and picks what its button does.
 * If the device already has a RAM phone, or the arguments set SHOW_DAT to false, the button gets a
 * SolicitaActivacion listener, which is given this fragment as its ValidadorDatosActivacion.
 * Otherwise VerificaInfoListener validates the form, checks the key with
 * ClienteTarificador.verificaDat, stores the key on the device and calls the callback. validaDatos
 * is the check both paths can use: it normalizes the key, and it writes the name and address into
 * the device only when every field passes.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.pojos.Device;

/**
 * Fragment para solicitar la información de activación.
 */
public class SolicitudClaveFragment extends Fragment implements ValidadorDatosActivacion {
    /**
     * Argument key for a Boolean that is read only when the device has no RAM phone. A false value
     * hides the DAT label and field.
     */
    public static final String SHOW_DAT = "mx.com.draledor.c.activacion.SolicitudClaveFragment.show_dat";
    private EditText mNombre;
    private EditText mEmail;
    private EditText mClaveDat;
    private Context appContext;
    private CallbackListener mCallbackListener;
    /**
     * Shared with the listeners: validaDatos writes the name and e-mail into it, and
     * VerificaInfoListener writes the DAT key.
     */
    private Device device;

    public SolicitudClaveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
        mCallbackListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicitud_clave, container, false);

        // True when the DAT key is not entered here, either because a RAM phone already supplied
        // it or because the field is hidden. It decides which listener the button gets below.
        boolean rastreoOTarificador = false;
        mNombre = (EditText) view.findViewById(R.id.etNombre);
        if (device.getNombre() != null && !device.getNombre().equals(""))
            mNombre.setText(device.getNombre());

        mClaveDat = (EditText) view.findViewById(R.id.etCveDAT);
        if (device.getClaveDAT() != null && !device.getClaveDAT().equals(""))
            mClaveDat.setText(device.getClaveDAT());

        // With a RAM phone, the key field stays visible with its prefilled value but cannot be
        // edited, focused or clicked.
        if (device.getTelefonoRAM() != null && !device.getTelefonoRAM().toString().equals("")) {
            mClaveDat.setEnabled(false);
            mClaveDat.setFocusable(false);
            mClaveDat.setClickable(false);
            rastreoOTarificador = true;
        } else {
            // Read only in this branch, so SHOW_DAT matters only for devices without a RAM phone.
            Boolean showDAT = (Boolean) getArguments().getSerializable(SHOW_DAT);
            if (!showDAT) {
                TextView tvClaveDat = (TextView) view.findViewById(R.id.tvCveDAT);
                tvClaveDat.setVisibility(View.GONE);
                mClaveDat.setVisibility(View.GONE);
                rastreoOTarificador = true;
            }
        }

        mEmail = (EditText) view.findViewById(R.id.etEmail);
        if (device.getEmail() != null && !device.getEmail().toString().trim().equals(""))
            mEmail.setText(device.getEmail().toString());

        Button mOpcion1 = (Button) view.findViewById(R.id.accion_solicitar);
        if (rastreoOTarificador) {
            // appContext is already set here because onAttach runs before onCreateView.
            mOpcion1.setOnClickListener(new SolicitaActivacion(device, appContext, this, mCallbackListener));
        } else {
            // In this path the typed DAT key still has to be confirmed by the service.
            mOpcion1.setOnClickListener(new VerificaInfoListener());
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    @Override
    public boolean validaDatos() {
        boolean result = false;
        if (mNombre.getText().toString().trim().equals("")) {
            Toast.makeText(appContext, R.string.activation_error_nombre_vacio, Toast.LENGTH_SHORT).show();
        } else {
            if (!mNombre.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)) {
                Toast.makeText(appContext, R.string.error_valida_nombre, Toast.LENGTH_SHORT).show();
            } else if (mClaveDat.getText().toString().trim().equals("")) {
                Toast.makeText(appContext, R.string.activation_error_cve_dat_invalida, Toast.LENGTH_SHORT).show();
            } else if (!mClaveDat.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)) {
                Toast.makeText(appContext, R.string.error_valida_cve_dat, Toast.LENGTH_SHORT).show();
            } else if (mEmail.getText().toString().trim().equals("")) {
                Toast.makeText(appContext, R.string.activation_error_email_vacio, Toast.LENGTH_SHORT).show();
            } else {
                // Uppercases and trims the key in the field itself, so verificaDat and setClaveDAT
                // later read the normalized text; for example " ab12 " becomes "AB12". This step
                // runs even if the e-mail then fails to parse.
                mClaveDat.setText(mClaveDat.getText().toString().toUpperCase(Locale.getDefault()).trim());
                Email nvoEmail;
                try {
                    nvoEmail = Email.parse(mEmail.getText().toString());
                } catch (Email.InvalidEmailException e) {
                    Toast.makeText(appContext, R.string.activation_error_email_incorrecto, Toast.LENGTH_SHORT).show();
                    // Returns false before touching the device, so a bad address also leaves the
                    // stored name unchanged.
                    return result;
                }

                // Name and address reach the device only here, after every check has passed.
                device.setNombre(mNombre.getText().toString());
                device.setEmail(nvoEmail);
                result = true;
            }
        }
        return result;
    }

    private class VerificaInfoListener extends OnAsyncClickListener {
        /**
         * Set by onAsyncClick, and onClickResult reads its description when verification fails.
         */
        ResultadoSolicitud resp;

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            return SolicitudClaveFragment.this.getResources().getString(R.string.dialog_text_solicitando_activacion);
        }

        @Override
        protected String getTitle() {
            return SolicitudClaveFragment.this.getResources().getString(R.string.dialog_title_conectando);
        }

        @Override
        protected boolean onBeforeClick(View v) {
            return validaDatos();
        }

        @Override
        protected boolean onAsyncClick(View v) {
            ClienteTarificador ct = new ClienteTarificador();

            // Sends the key as validaDatos normalized it during onBeforeClick.
            resp = ct.verificaDat(mClaveDat.getText().toString());
            return resp.isOK();
        }

        @Override
        protected void onClickResult(boolean result) {
            if (result) {
                // The key is stored only after the service accepts it. The name and e-mail were
                // already stored by validaDatos.
                device.setClaveDAT(mClaveDat.getText().toString());
                mCallbackListener.callbackMethod(0);
            } else {
                Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onClickError(Exception e) {
            // Exceptions from the verification are shown under the confirm-activation title with
            // their message.
            new ErrorMessagePresenter(getContext()).showError(SolicitudClaveFragment.this.getResources().getString(R.string.activacion_titulo_confirma_activa), e.getMessage());
        }

    }
}
