/*
 * Collects the amount, reference and PIN for the deposit and sends the deposit notification.
 * `onBeforeClick` checks the fields in order and shows a toast for the first one that fails. The
 * amount is rounded to two decimals and the trimmed reference is stored in the `Deposito` taken
 * from the arguments. `onAsyncClick` then sends the deposit, the device info and the PIN through
 * `ClienteMedusa`. On success, the result listener is called with 0; otherwise the server's
 * description is shown.
 */
package mx.com.draledor.c.depositos;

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
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Deposito;
import mx.com.draledor.m.pojos.DeviceInfo;

public class ReferenciaDepositoFragment extends Fragment {
    /**
     * Upper bound on the amount, inclusive; any amount above it, and any amount of zero or less,
     * is rejected.
     */
    private static final float LIMITE_MAXIMO_IMPORTE = 99999.99f;
    private Context appContext;

    private CallbackListener mResultListener;

    private Deposito deposito;
    private DeviceInfo device;
    private EditText etImporte;
    private EditText etReferencia;
    private EditText etNip;
    private Button btnNotificar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultListener = (CallbackListener) getArguments().getSerializable(DepositosController.RESULT_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referencia_deposito, container, false);

        deposito = (Deposito) getArguments().getSerializable(DepositosController.DEPOSITO);
        device = (DeviceInfo) getArguments().getSerializable(DepositosController.DEVICE);

        etImporte = (EditText) view.findViewById(R.id.etImporteDeposito);

        etReferencia = (EditText) view.findViewById(R.id.etReferenciaDeposito);

        etNip = (EditText) view.findViewById(R.id.etNip);
        etNip.setTransformationMethod(PasswordTransformationMethod.getInstance());

        btnNotificar = (Button) view.findViewById(R.id.accion_notificar);
        btnNotificar.setOnClickListener(new NotificaDepositoClickListener());
        return view;
    }

    private class NotificaDepositoClickListener extends OnAsyncClickListener {

        /**
         * Set by `onAsyncClick` and read by `onClickResult` when the result is false, to show the
         * server's description.
         */
        private ResultadoSolicitud resp;
        private  Nip nipUsuario;

        @Override
        public boolean onBeforeClick(View v) {
            if(etImporte.getText() == null || etImporte.getText().toString().isEmpty()){
                Toast.makeText(appContext, R.string.notifica_error_falta_importe, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (!etImporte.getText().toString().trim().equals("") && !etImporte.getText().toString().trim().equals(".")){
                float importe = Float.parseFloat(etImporte.getText().toString());

                // Redondear el importe a dos decimales.
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
                nf.setGroupingUsed(false);
                importe = Float.parseFloat(nf.format(importe));

                deposito.setImporte(importe);
            }
            else{
                deposito.setImporte(0.00f);
            }

            // The amount check runs before the reference checks, so only the first failing field
            // is reported.
            if (deposito.getImporte() <= 0f || deposito.getImporte() > LIMITE_MAXIMO_IMPORTE) {
                Toast.makeText(appContext, R.string.notifica_error_importe_incorrecto, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (etReferencia.getText() == null || etReferencia.getText().toString().trim().isEmpty()){
                Toast.makeText(appContext, R.string.notifica_error_falta_referencia, Toast.LENGTH_SHORT).show();
                return false;
            }
            else if (!etReferencia.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)){
                Toast.makeText(appContext, R.string.error_valida_referencia, Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                deposito.setReferencia(etReferencia.getText().toString().trim());
            }

            try{
                // PIN format errors stop the click here with a toast, before any request is made.
                nipUsuario = Nip.parse(etNip.getText().toString());

            }catch (Nip.InvalidNipException e){
                Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
                return false;
            }

            return true;
        }

        @Override
        public boolean onAsyncClick(View v) throws Exception {
            // The deposit already holds the amount and reference set in `onBeforeClick`.
            resp = new ClienteMedusa(device).notificaDeposito(device, deposito, nipUsuario);
            return resp.isOK();
        }

        @Override
        protected void onClickResult(boolean result) {
            if (result) {
                // On success, the controller's listener opens the result screen.
                mResultListener.callbackMethod(0);
            } else {
                Toast.makeText(appContext, resp.getDescResputesta(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onClickError(Exception e) {
            ErrorMessagePresenter msgPresenter = new ErrorMessagePresenter(getContext());
            msgPresenter.showError(getResources().getString(R.string.notifica_titulo_importe), e.getMessage());
        }

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            return getResources().getString(R.string.notifica_solicita_notificacion);
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }
}
