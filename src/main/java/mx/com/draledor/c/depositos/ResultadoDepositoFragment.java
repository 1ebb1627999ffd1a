/*
 * Shows the outcome of a deposit that has already been made. It reads a Deposito and a
 * CallbackListener from its arguments, fills in the amount, a coloured description sentence and
 * the reference, and reports back through the listener when OK is tapped. The listener is read in
 * onCreate and the deposit in onCreateView, so both keys must be in the arguments Bundle before
 * the fragment is attached.
 */
package mx.com.draledor.c.depositos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Deposito;

/**
 * Fragmento para la vista que muestra el resultado del depósito.
 * 
 */
public class ResultadoDepositoFragment extends Fragment {

    /**
     * Listener supplied by the caller under DepositosController.RESULT_LISTENER; its
     * callbackMethod is the only way this screen hands control back.
     */
    private CallbackListener mResultListener;
    
    /**
     * Depósito realizado.
     */
    private Deposito deposito;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the stored object is not a CallbackListener, and
        // getArguments() must not be null here.
        mResultListener = (CallbackListener) getArguments().getSerializable(DepositosController.RESULT_LISTENER);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resultado_deposito, container, false);
        deposito = (Deposito) getArguments().getSerializable(DepositosController.DEPOSITO);
        TextView tvImporte = (TextView) view.findViewById(R.id.tvImporteDeposito);
        // The amount is formatted as currency for the device's default locale, with symbol and
        // grouping included.
        tvImporte.setText(NumberFormat.getCurrencyInstance().format(deposito.getImporte()));
        // The pattern gives the day, the month name abbreviated in the default locale and a
        // four-digit year, separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
        // Builds one sentence that alternates white fixed phrases from string resources with
        // yellow_cream values: bank name, deposit date and time, then the "with reference" phrase
        // whose value is shown in tvReferencia below. Hour and minute are zero-padded, so hora 9
        // and minuto 5 give 09:05.
        String infoDeposito = "<font color=" + getResources().getColor(android.R.color.white) + ">"
                + getResources().getString(R.string.notifica_body_realizado_en) + "</font>"
                + " <font color=" + getResources().getColor(R.color.yellow_cream) + ">" 
                + deposito.getBanco().getName() + "</font>"
                + " <font color=" + getResources().getColor(android.R.color.white) + ">" 
                + getResources().getString(R.string.notifica_body_el) + "</font>"
                + " <font color=" + getResources().getColor(R.color.yellow_cream) + ">" 
                + sdf.format(deposito.getFecha()) + "</font>"
                + " <font color=" + getResources().getColor(android.R.color.white) + ">" 
                + getResources().getString(R.string.notifica_body_a_las) + "</font>"
                + " <font color=" + getResources().getColor(R.color.yellow_cream) + ">" 
                + String.format("%02d", deposito.getHora()) + ":" + String.format("%02d", deposito.getMinuto()) + "</font>"
                + " <font color=" + getResources().getColor(android.R.color.white) + ">" 
                + getResources().getString(R.string.notifica_body_con_referencia)
                + "</font>";
        TextView tvDescripcion = (TextView) view.findViewById(R.id.tvDescripcionDeposito);
        // Html.fromHtml turns the font tags into coloured spans, so the colours live in the text
        // rather than in the TextView.
        tvDescripcion.setText(Html.fromHtml(infoDeposito));
        TextView tvReferencia = (TextView) view.findViewById(R.id.tvReferenciaDeposito);
        tvReferencia.setText(deposito.getReferencia());
        Button btnOK = (Button) view.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Result code 0 is passed; the caller's listener decides what happens next.
                mResultListener.callbackMethod(0);
            }
        });
        return view;
    }
}
