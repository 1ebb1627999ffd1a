/*
 * Collects the destination phone number twice, plus the NIP, for a TAE sale whose amount was
 * already chosen, and shows that amount and the current balance. On the request button it
 * validates the input, then performs the sale through the TransactionProcessor and hands the
 * transaction to the result listener. The Transaccion, the DeviceInfo and the listener all come
 * from the fragment arguments. Focus listeners give early feedback on the phone fields, but
 * onBeforeClick repeats its own checks before anything is sent.
 */
package mx.com.draledor.c.ventaTae;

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
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;
import mx.com.draledor.m.transactions.TransactionProcessor;
import mx.com.draledor.m.transactions.TransactionResultListener;

/**
 * Fragment para que el usuario introduzca el numero de telefono y su NIP
 */
public class TelefonoVentaTaeFragment extends Fragment {
    private Activity appContext;
    private TransactionResultListener mResultListener;
    private Transaccion venta;
    private DeviceInfo device;

    private TextView tvSaldo;
    private Saldo saldo;

    private EditText tel1;
    private EditText tel2;
    private Button btnVenta;
    private EditText nip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate; onClickResult relies on it to show the outcome.
        mResultListener = (TransactionResultListener) getArguments().getSerializable(SalesController.SALES_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_telefono_venta_tae, container, false);
        venta = (Transaccion) getArguments().getSerializable(SalesController.TRANSACCION);
        device = (DeviceInfo) getArguments().getSerializable(SalesController.DEVICE);

        tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);

        TextView tvMonto = (TextView) view.findViewById(R.id.tvMonto_recarga);
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        // With no fraction digits, a monto of 50 is shown as a whole amount in the default
        // locale's currency format, without cents.
        nf.setMaximumFractionDigits(0);
        tvMonto.setText(nf.format(venta.getMonto()));

        tel1 = (EditText) view.findViewById(R.id.etNumero1);
        tel1.setOnFocusChangeListener(new TelefonoFocusChangeListener());
        tel2 = (EditText) view.findViewById(R.id.etNumero2);
        tel2.setOnFocusChangeListener(new Telefono2FocusChangeListener());
        nip = (EditText) view.findViewById(R.id.etNip);
        // Masks the NIP as it is typed.
        nip.setTransformationMethod(PasswordTransformationMethod.getInstance());
        btnVenta = (Button) view.findViewById(R.id.accion_solicitar);
        btnVenta.setOnClickListener(new RecargaTaeClickListener());



        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The balance label is refreshed from ConsultorSaldo on each resume.
        saldo = ConsultorSaldo.getInstance().getSaldo();
        tvSaldo.setText(saldo.toString());
    }

    private class RecargaTaeClickListener extends OnAsyncClickListener
    {
        /**
         * Parsed in onBeforeClick and read by onAsyncClick, so the two hooks share the NIP through
         * this field.
         */
        private Nip nipVenta;

        @Override
        protected boolean onBeforeClick(View v) {
            boolean result = false;
            if (tel1.getText().toString().trim().equals("")){
                Toast.makeText(appContext, R.string.venta_tae_error_falta_telefono, Toast.LENGTH_SHORT).show();
            } else if (!tel1.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)){
                Toast.makeText(appContext, R.string.error_valida_numero_tel, Toast.LENGTH_SHORT).show();
            } else if (tel1.getText().toString().length()>0 && tel1.getText().toString().length()<10){
                Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
            } else if (tel2.getText().toString().trim().equals("")){
                Toast.makeText(appContext, R.string.venta_tae_error_falta_telefono, Toast.LENGTH_SHORT).show();
            } else if (!tel2.getText().toString().matches(AppController.CARACTERES_PERMITIDOS)){
                Toast.makeText(appContext, R.string.error_valida_numero_tel, Toast.LENGTH_SHORT).show();
            } else if (tel2.getText().toString().length()>0 && tel2.getText().toString().length()<10){
                Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
            } else if(!tel1.getText().toString().equals(tel2.getText().toString())){
                Toast.makeText(appContext, R.string.venta_tae_error_numeros_diferentes, Toast.LENGTH_SHORT).show();
            }
            else {
                try {
                    nipVenta = Nip.parse(nip.getText().toString());
                } catch (Nip.InvalidNipException e) {
                    Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
                    // result is still false, so an invalid NIP blocks the sale before the
                    // transaction is touched.
                    return result;
                }
                // tel2 equals tel1 at this point, having passed the comparison above.
                venta.setDestino(tel2.getText().toString());
                result = true;
            }
            return result;
        }

        @Override
        protected boolean onAsyncClick(View v) throws Exception {
            // Builds the processor from the DeviceInfo and Activity given to this fragment and
            // runs the sale with the parsed NIP. An exception here leaves the method instead of
            // returning true.
            TransactionProcessor.getInstance(device, appContext).realizaVenta(venta, nipVenta);
            return true;
        }

        @Override
        protected void onClickResult(boolean result) {
            // Only a true result shows the transaction result; false does nothing here.
            if(result)
                mResultListener.showTransactionResult(venta);
        }

        @Override
        protected void onClickError(Exception e) {
            // Pairs a fixed sale-error text with the exception's own message.
            new ErrorMessagePresenter(appContext).showError(getResources().getString(R.string.venta_tae_error_venta), e.getMessage());
        }

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            // This hook and getTitle return resource strings that the base listener asks for.
            return getResources().getString(R.string.venta_tae_dialogo_solicitando);
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }

    }

    /**
     * Maneja cambios de Foco en el campo que se le asignó
     */
    private class TelefonoFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // Focusing the first number empties the confirmation field, so after any change to the
            // first number the second must be typed again.
            if (hasFocus){
                tel2.getText().clear();
            }
            else {
                // Leaving the field with 1 to 9 characters warns at once. An empty field gives no
                // warning here and is left to onBeforeClick.
                if(tel1.getText().toString().length() > 0 && tel1.getText().toString().length() < 10){
                    Toast.makeText(appContext, R.string.venta_tae_error_longitud_telefono, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class Telefono2FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (!hasFocus){
                // Warns on leaving the second field when the first is non-empty and the two
                // differ; the request button still repeats this check.
                if(tel1.getText().toString().length() > 0 && !tel1.getText().toString().equals(tel2.getText().toString())){
                    Toast.makeText(appContext, R.string.venta_tae_error_numeros_diferentes, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


}
