/*
 * Validates an activation key, a "caja" text and a phone number, then asks ClienteTarificador to
 * validate the key and reports the outcome to the listener that built this screen. The Device, Nip
 * and CallbackListener are read from the fragment arguments in onCreate, and the form's fields are
 * bound in onCreateView before the button can be pressed. The button's SolicitaActivacion listener
 * runs in phases: onBeforeClick gates the request, onAsyncClick does the server and storage work,
 * and onClickResult or onClickError reports back. If the server reports the device as active, a
 * new NIP is fetched through ClienteMedusa and the listener receives EQUIPO_ACTIVO; otherwise any
 * returned contact data is saved and the listener receives EQUIPO_NO_ACTIVO.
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
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.communications.ResultadoSolicitudObj;
import mx.com.draledor.m.dao.ContactoDATDao;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.ContactoDAT;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.DeviceInfo;

public class ActivarEquipoFragment extends Fragment {

    /**
     * Result codes passed to the listener's callbackMethod; ActivationController treats
     * EQUIPO_ACTIVO as finished activation and any other value as "wait for registration".
     */
    public static final int EQUIPO_NO_ACTIVO = 0;
    public static final int EQUIPO_ACTIVO    = 1;

    private EditText mClaveAct;
    private EditText mCaja;
    private EditText etNumero;

    private Device device;
    private Nip nip;
    private CallbackListener mCallbackListener;

    private Context appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All three arguments are stored under ActivationController's keys; device must be
        // non-null because onCreateView and the click listener dereference it.
        device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
        nip = (Nip) getArguments().getSerializable(ActivationController.ACTIVATION_NEW_NIP);
        mCallbackListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activar_equipo, container, false);

        mClaveAct = (EditText) view.findViewById(R.id.etClaveAct);
        mCaja = (EditText) view.findViewById(R.id.etCaja);
        etNumero = (EditText) view.findViewById(R.id.etNumero1);

        final Button confirmar = (Button) view.findViewById(R.id.accion_activar);

        confirmar.setOnClickListener(new SolicitaActivacion());

        // Prefills the phone field from the number already stored on the device, so a user
        // returning to this form does not retype it.
        if (device.getTelefonoRAM() != null) {
            etNumero.setText(device.getTelefonoRAM().toString());
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept as the context for toasts, DAOs and dialogs; onAttach runs before
        // onCreateView, so it is set before the button can be clicked.
        appContext = activity;
    }

    private class SolicitaActivacion extends OnAsyncClickListener {

        /**
         * Server reply set in onAsyncClick and read again in onClickResult, where getData()
         * chooses between the active and not-active branches.
         */
        private ResultadoSolicitudObj<Boolean> resp;
        /**
         * Empty contact object that validaClaveActivacion may fill; onClickResult inspects it when
         * the device is not yet active.
         */
        private ContactoDAT contacto;

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }

        @Override
        protected String getText() {
            return getResources().getString(R.string.dialog_text_activando_equipo);
        }

        @Override
        protected boolean onBeforeClick(View v) {

            // Checks run in a fixed order: key, caja, phone. The first failing check shows its
            // toast and leaves the result false, so only a fully valid form proceeds to
            // onAsyncClick.
            boolean resultado = false;

            if (mClaveAct.getText().toString().trim().equals("")) {
                Toast.makeText(appContext, R.string.activation_error_cve_activacion_vacia, Toast.LENGTH_SHORT).show();
            } else {

                // The pattern accepts one or more spaces, periods, commas, '#', ASCII letters or
                // digits; for example "ab-12" fails because of the hyphen.
                if ((!mClaveAct.getText().toString().matches("[ .,#a-zA-Z0-9]+"))) {
                    Toast.makeText(appContext, R.string.error_valida_cve_activacion, Toast.LENGTH_SHORT).show();
                } else {
                    // Writes the key back trimmed and upper-cased, so onAsyncClick sends the
                    // normalized value; for example " abc1 " becomes "ABC1".
                    mClaveAct.setText(mClaveAct.getText().toString().toUpperCase(Locale.getDefault()).trim());

                    if (mCaja.getText().toString().trim().equals("")) {
                        Toast.makeText(appContext, R.string.activation_error_nombre_tel_vacio, Toast.LENGTH_SHORT).show();
                    } else {
                        if ((!mCaja.getText().toString().matches("[ .,#a-zA-Z0-9]+"))) {
                            Toast.makeText(appContext, R.string.error_valida_nombre_tel, Toast.LENGTH_SHORT).show();
                        } else {
                            if (etNumero.getText().toString().trim().equals("")) {
                                Toast.makeText(appContext, R.string.venta_tae_error_falta_telefono, Toast.LENGTH_SHORT).show();
                            } else {
                                if ((!etNumero.getText().toString().matches("[ .,#a-zA-Z0-9]+"))) {
                                    Toast.makeText(appContext, R.string.error_valida_numero_tel, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Length is measured on the untrimmed text, so spaces count.
                                    // "551234567" has 9 characters and is rejected, while
                                    // "5512345678" has 10 and passes.
                                    if (etNumero.getText().toString().length() > 0 && etNumero.getText().toString().length() < 10) {
                                        Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A leading zero is rejected with the same length message.
                                        if (etNumero.getText().toString().startsWith("0")) {
                                            Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
                                        } else {
                                            resultado = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return resultado;
        }

        @Override
        public boolean onAsyncClick(View v) throws Exception {

            boolean resultado = false;

            // The key and caja are stored on the device before the call so the request carries
            // them.
            device.setIdHardware(mClaveAct.getText().toString());
            device.setCaja(mCaja.getText().toString());

            contacto = new ContactoDAT();

            // resp.isOK() tells whether the key was accepted. resp.getData() tells whether the
            // device is already active. The contacto argument is filled in by the call.
            resp = (new ClienteTarificador()).validaClaveActivacion(device, contacto, etNumero.getText().toString());

            if (resp.isOK()) {

                if (!etNumero.getText().toString().equals("")) {
                    device.setTelefonoRAM(etNumero.getText().toString());
                }
                // The state is saved as ESPERANDO_REGISTRO before the NIP query, so if a later
                // step fails, the controller's next getDevice call resumes at the
                // waiting-for-registration screen.
                device.setEstadoActivacion(Device.EstadoActivacion.ESPERANDO_REGISTRO);

                try {
                    (new DeviceDao()).saveDevice(appContext, device);
                } catch (IOException e) {
                    (new ErrorMessagePresenter(appContext)).showError(R.string.error_dialog_caption, R.string.activation_error_almacena_device);
                    // On a storage failure the error dialog is shown and the method returns false.
                    try {
                        finalize();
                    } catch (Throwable t) {
                    }
                    return resultado;
                }

                // An active device triggers a status request whose NIP is copied into the nip
                // object received from the arguments. A null reply leaves the result false. A
                // device that is not active yet counts as success.
                if (resp.getData()) {

                    DeviceInfo deviceInfo = device;
                    Nip nvoNip = (new ClienteMedusa(deviceInfo)).solicitaStatusActivacion(deviceInfo);

                    if (nvoNip != null) {
                        nip.cloneNip(nvoNip);
                        resultado = true;
                    }
                } else {
                    resultado = true;
                }
            }

            // False here means one of three cases: the server rejected the key, the device could
            // not be stored, or no NIP came back.
            return resultado;
        }

        @Override
        protected void onClickResult(boolean result) {

            // A true result maps to EQUIPO_ACTIVO or EQUIPO_NO_ACTIVO from resp.getData(); a false
            // result only shows a toast and does not call the listener.
            int estatusActivacion;

            if (result) {
                if (resp.getData()) {

                    estatusActivacion = ActivarEquipoFragment.EQUIPO_ACTIVO;
                    // Saving TELEFONO_ACTIVADO lets the controller start the application directly
                    // next time. If the save fails, the method returns without a callback and the
                    // user stays on this screen.
                    device.setEstadoActivacion(Device.EstadoActivacion.TELEFONO_ACTIVADO);

                    try {
                        (new DeviceDao()).saveDevice(appContext, device);
                    } catch (IOException e) {
                        (new ErrorMessagePresenter(appContext)).showError(R.string.error_dialog_caption, R.string.activation_error_almacena_device);
                        try {
                            finalize();
                        } catch (Throwable t) {
                        }
                        return;
                    }
                } else {
                    // Contact data is stored only if at least one of its four fields is non-blank;
                    // the checks stop at the first non-blank field. A failed save still shows an
                    // error and then continues to the callback.
                    boolean guardarDao = false;

                    estatusActivacion = ActivarEquipoFragment.EQUIPO_NO_ACTIVO;

                    // Verificar si viene algun dato de contacto para almacenar

                    if (contacto.getTexto1() != null && !contacto.getTexto1().toString().equals("")) {
                        guardarDao = true;
                    } else if (contacto.getTel1() != null && !contacto.getTel1().toString().equals("")) {
                        guardarDao = true;
                    } else if (contacto.getTexto2() != null && !contacto.getTexto2().toString().equals("")) {
                        guardarDao = true;
                    } else if (contacto.getTel2() != null && !contacto.getTel2().toString().equals("")) {
                        guardarDao = true;
                    }

                    if (guardarDao) {
                        try {
                            (new ContactoDATDao()).saveContact(appContext, contacto);
                        } catch (IOException e) {
                            (new ErrorMessagePresenter(appContext)).showError(R.string.error_dialog_caption, R.string.activation_error_almacena_device);
                        }
                    }
                }

                // Hands the status code back to the controller, which chooses the next screen.
                mCallbackListener.callbackMethod(estatusActivacion);

            } else {
                // An OK reply here means the NIP or the device's storage failed after it.
                Toast.makeText(appContext, resp.isOK() ? getResources().getString(R.string.activation_error_incompleta)
                        : resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows the exception's message under the phone-activation title; no callback is made, so
         * the form stays open for another try.
         */
        @Override
        protected void onClickError(Exception e) {
            (new ErrorMessagePresenter(getContext())).showError(ActivarEquipoFragment.this.getResources().getString(R.string.activacion_titulo_activa_tel), e.getMessage());
        }
    };
}
