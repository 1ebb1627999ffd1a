/*
 * Lets the user move part of their balance to the parent account, checking the amount and NIP
 * before running the transfer through TransactionProcessor. The Transaccion, DeviceInfo and result
 * listener come in the fragment arguments set by TraspasoPadreController. A TextWatcher keeps
 * montoTraspaso in step with the amount field. The click listener reads that amount and the
 * balance loaded in onResume, checks them with the NIP, and writes the amount into the shared
 * traspaso object before processing it. On success the same object is handed to the result
 * listener.
 */
package mx.com.draledor.c.traspasoPadre;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;
import mx.com.draledor.m.transactions.TransactionProcessor;
import mx.com.draledor.m.transactions.TransactionResultListener;

@SuppressWarnings("serial")
public class TraspasoAlPadreFragment extends Fragment {

    private DeviceInfo device;
    private Transaccion traspaso;
    private Saldo saldo;
    /**
     * Read from the arguments in onCreate and given the finished transaction once a transfer
     * succeeds.
     */
    private TransactionResultListener mResultListener;
    /**
     * Set in onAttach and used as the context for toasts, the processor and error dialogs.
     */
    private Activity appContext;
    private EditText etMontoTrasp;
    private TextView tvSaldo;
    private Button btnTraspasar;
    /**
     * Amount parsed from the amount field and rounded to two decimals; 0 means blank or not yet
     * valid.
     */
    private double montoTraspaso = 0;
    private EditText nip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mResultListener = (TransactionResultListener) getArguments().getSerializable(TraspasoPadreController.RESULT_LISTENER);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_traspaso_al_padre, container, false);

        // The transaction and device are read from the arguments again each time the view is
        // built.
        traspaso = (Transaccion) getArguments().getSerializable(TraspasoPadreController.TRANSACCION);
        device = (DeviceInfo) getArguments().getSerializable(TraspasoPadreController.DEVICE);

        tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);

        etMontoTrasp = (EditText) view
                .findViewById(R.id.etImporteTraspaso);
        etMontoTrasp.addTextChangedListener(new ImporteTraspasoChangeListener());

        nip = (EditText) view
                .findViewById(R.id.etNip);

        // Masks the NIP as it is typed.
        nip.setTransformationMethod(PasswordTransformationMethod.getInstance());

        btnTraspasar = (Button) view.findViewById(R.id.accion_solicitar);
        btnTraspasar.setOnClickListener(new TraspasoTaeClickListener());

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

        // The balance is fetched again on every resume, so the limit check uses the latest value
        // from ConsultorSaldo.
        saldo = ConsultorSaldo.getInstance().getSaldo();
        tvSaldo.setText(saldo.toString());

        // Clearing the amount field fires the TextWatcher with empty text, which resets
        // montoTraspaso to 0.
        etMontoTrasp.setText(null);
        nip.setText(null);
    }

    /**
     * Checks the input, then runs the transfer and sends the result to the listener or to the
     * error presenter.
     */
    private class TraspasoTaeClickListener extends OnAsyncClickListener {

        private Nip nipVenta;

        @Override
        public boolean onBeforeClick(View v) {
            // The checks run in order (positive amount, not over the balance, valid NIP); the
            // first one to fail shows its toast and returns false.
            if (montoTraspaso <= 0) {
                Toast.makeText(appContext, R.string.trasp_hijos_error_importe_incorrecto, Toast.LENGTH_SHORT).show();
                return false;
            }
            else
            if (montoTraspaso > saldo.getSaldo()) {
                // An amount equal to the balance passes; only a larger one is rejected.
                Toast.makeText(appContext, R.string.trasp_hijos_error_saldo_insuficiente, Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                try {
                    // Nip.parse either returns the parsed NIP or throws InvalidNipException, which
                    // is shown as an invalid-NIP toast.
                    nipVenta = Nip.parse(nip.getText().toString());
                }
                catch (Nip.InvalidNipException nie) {
                    Toast.makeText(appContext, R.string.venta_tae_error_nip_invalido, Toast.LENGTH_SHORT).show();
                    return false;
                }
                // The amount is written into the shared transaction only after every check passes.
                traspaso.setMonto(montoTraspaso);
                return true;
            }
        }

        @Override
        protected boolean onAsyncClick(View v) throws Exception {
            // Uses the nipVenta and amount that onBeforeClick has just set.
            TransactionProcessor.getInstance(device, appContext)
                    .realizaTraspasoAlPadre(traspaso, nipVenta);
            return true;
        }

        @Override
        protected void onClickResult(boolean result) {
            if (result) {
                // Passes the same traspaso object, now holding the amount, to the result listener.
                mResultListener.showTransactionResult(traspaso);
            }
        }

        @Override
        protected void onClickError(Exception e) {
            // The dialog uses a fixed transfer-error title and the exception message as its
            // detail.
            new ErrorMessagePresenter(appContext).showError(
                    getResources().getString(R.string.trasp_hijos_error_traspaso), e.getMessage());
        }

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            return getResources().getString(R.string.trasp_hijos_dialogo_traspasando);
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }
    }

    /**
     * Keeps montoTraspaso in step with the amount field on every edit.
     */
    public class ImporteTraspasoChangeListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void afterTextChanged(Editable s) {
            // A blank field or a lone dot counts as zero, so a partly typed amount such as "."
            // does not reach parseDouble.
            if (s.toString().trim().equals("")
                    || s.toString().trim().equals(".")) {
                montoTraspaso = 0;
            }
            else {
                montoTraspaso = Double.parseDouble(s.toString());

                // Locale.US gives a dot as the decimal separator, and grouping is off, so the
                // formatted text can be parsed back by Double.parseDouble.
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
                nf.setMaximumFractionDigits(2);
                nf.setMinimumFractionDigits(2);
                nf.setGroupingUsed(false);

                // Rounds to two decimals by formatting and parsing again, e.g. "7.129" becomes
                // "7.13" and then 7.13.
                montoTraspaso = Double.parseDouble(nf.format(montoTraspaso));
            }

        }
    }

}
