/*
 * Collects a phone number, a current balance and a NIP, and asks ClienteTarificador.validaRAM for
 * a DAT key for that phone. The button's listener does this in steps. onBeforeClick validates the
 * phone, rounds the balance into saldoActual and parses the NIP. onAsyncClick sends the three
 * values and keeps the returned key or an error text. onClickResult stores the key and phone on
 * the device and then calls the callback.
 */
package mx.com.draledor.c.activacion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;

/**
 * A simple Fragment subclass.
 */
public class SolicitudRAMFragment extends Fragment {
    private EditText etNumero, etImporte, etNip;
    private Context appContext;
    private CallbackListener mCallbackListener;
    private Device device;
    /**
     * Written by onBeforeClick and read by onAsyncClick, so it carries the validated balance from
     * one step to the next.
     */
    private double saldoActual;

    public SolicitudRAMFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        device = (Device) getArguments().getSerializable(ActivationController.ACTIVATION_DEVICE);
        mCallbackListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_solicitud_ram, container, false);

        etNumero = (EditText) view.findViewById(R.id.etNumero1);
        etImporte = (EditText) view.findViewById(R.id.etImporte);
        etNip = (EditText) view.findViewById(R.id.etNip);
        // Masks the NIP characters as they are typed.
        etNip.setTransformationMethod(PasswordTransformationMethod.getInstance());

        Button btnSolicitar = (Button) view.findViewById(R.id.accion_solicitar);
        btnSolicitar.setOnClickListener(new SolicitaActivacionListener());

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    private class SolicitaActivacionListener extends OnAsyncClickListener {
        /**
         * Key returned by validaRAM, where an empty string counts as failure.
         */
        private String claveDATRAM;
        /**
         * Text for the failure toast: either an exception message or an empty string when the
         * service returned no key.
         */
        private String DescripcionError;
        /**
         * Set only when Nip.parse succeeds in onBeforeClick, and sent by onAsyncClick.
         */
        private Nip nipUsuario; // Nip ingresado por el usuario

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            return getResources().getString(R.string.dialog_text_verificando_info);
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }

        @Override
        protected boolean onBeforeClick(View v) {
            boolean result = false;
            if (etNumero.getText().toString().trim().equals("")) {
                Toast.makeText(appContext, R.string.venta_tae_error_falta_telefono, Toast.LENGTH_SHORT).show();
            } else if (!etNumero.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)) {
                Toast.makeText(appContext, R.string.error_valida_numero_tel, Toast.LENGTH_SHORT).show();
            } else if (etNumero.getText().toString().length() > 0 && etNumero.getText().toString().length() < 10) {
                Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
            } else if (etNumero.getText().toString().startsWith("0")) {
                Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
            } else if (etImporte.getText() != null && !etImporte.getText().toString().isEmpty()) {
                if (etImporte.getText().toString().trim().equals("") || //Hay casos que la cadena puede llegar vacía
                        etImporte.getText().toString().trim().equals(".")) {
                    // A field holding only "." or spaces is treated as a zero balance instead of
                    // being parsed.
                    saldoActual = 0.00f;
                }else {
                    double importe = Double.parseDouble(etImporte.getText().toString());
                    // US format with exactly two decimals and no grouping produces a string such
                    // as "1234.50" that Double.parseDouble accepts. For example, 10.129 formats to
                    // "10.13" and is stored as 10.13.
                    NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                    nf.setMaximumFractionDigits(2);
                    nf.setMinimumFractionDigits(2);
                    nf.setGroupingUsed(false);
                    saldoActual = Double.parseDouble(nf.format(importe));
                }
                // A negative balance is rejected with the same toast as a missing one, while zero
                // is accepted.
                if (saldoActual < 0) {
                    Toast.makeText(appContext, R.string.activacion_error_saldo_actual, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // The NIP is parsed only after the phone and balance pass, and result
                        // becomes true only here.
                        nipUsuario = Nip.parse(etNip.getText().toString());
                        result = true;
                    } catch (Nip.InvalidNipException e) {
                        Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(appContext, R.string.activacion_error_saldo_actual, Toast.LENGTH_SHORT).show();
            }
            return result;
        }

        @Override
        protected boolean onAsyncClick(View v) {
            boolean resultado = false;
            try {
                ClienteTarificador ct = new ClienteTarificador();
                claveDATRAM = ct.validaRAM(etNumero.getText().toString(), saldoActual, nipUsuario);
                // An empty key is a failure with no description, which leaves DescripcionError
                // empty for the toast.
                if (claveDATRAM.equals("")) {
                    DescripcionError = "";
                } else {
                    resultado = true;
                }
            } catch (Exception e) {
                // Exceptions are caught here and their message kept for the toast, so onAsyncClick
                // returns false instead of throwing.
                DescripcionError = e.getMessage();
            }
            return resultado;
        }

        @Override
        protected void onClickResult(boolean result) {
            if (result) {
                device.setClaveDAT(claveDATRAM);
                // Storing the phone as TelefonoRAM is what SolicitudClaveFragment checks when it
                // locks its DAT field and picks SolicitaActivacion.
                device.setTelefonoRAM(etNumero.getText().toString());
                mCallbackListener.callbackMethod(0);
            } else {
                Toast.makeText(appContext, DescripcionError, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onClickError(Exception e) {
            // Exceptions reaching this handler are shown under the request-info title with their
            // message.
            new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.activacion_titulo_soli_info), e.getMessage());
        }
    }

}
