/*
 * Shows the current balance and eight fixed-amount recharge buttons for a pending TAE sale.
 * Tapping a button checks its amount against the balance, writes the amount into the Transaccion
 * taken from the arguments and notifies the CallbackListener, which also comes from the arguments.
 * The balance is reread on every resume and shared with the click handlers.
 */
package mx.com.draledor.c.ventaTae;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;

/**
 * Fragment para que el usuario seleccione el importe a recargar
 */
public class ImportesVentaTaeFragment extends Fragment {
    private Context appContext;
    private CallbackListener mCallbackListener;
    private Transaccion venta;

    private TextView tvSaldo;
    private Saldo saldo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackListener = (CallbackListener) getArguments().getSerializable(SalesController.SALES_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_importes_venta_tae, container, false);
        venta = (Transaccion) this.getArguments().getSerializable(SalesController.TRANSACCION);

        tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);

        // Each row pairs a button id with the amount it sells, e.g. ib_tae_050_pesos with 50, and
        // the loop gives each button its own listener holding that amount.
        int[][] botones = {{R.id.ib_tae_020_pesos, 20}, {R.id.ib_tae_030_pesos, 30},
                {R.id.ib_tae_050_pesos, 50}, {R.id.ib_tae_100_pesos, 100},
                {R.id.ib_tae_150_pesos, 150}, {R.id.ib_tae_200_pesos, 200},
                {R.id.ib_tae_300_pesos, 300}, {R.id.ib_tae_500_pesos, 500}};

        for(int i=0; i <= botones.length-1; i++) {
            ImageButton botonTae = (ImageButton) view.findViewById(botones[i][0]);
            botonTae.setOnClickListener(new ImporteTaeClickListener(botones[i][1]));
        }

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
        // Reloaded on each resume, so onSingleClick compares against the latest balance from
        // ConsultorSaldo and not the one from view creation.
        saldo = ConsultorSaldo.getInstance().getSaldo();
        tvSaldo.setText(saldo.toString());
    }

    private class ImporteTaeClickListener extends OnSingleClickListener {

        private int importeTae;

        public ImporteTaeClickListener(int importeTae){
            this.importeTae = importeTae;
        }

        @Override
        public void onSingleClick(View view) {
            // Strictly greater: with a balance of 50, tapping 50 goes ahead, while 100 only shows
            // the insufficient-balance message and leaves the sale unchanged.
            if (importeTae > saldo.getSaldo()){
                Toast.makeText(appContext, R.string.venta_tae_error_saldo_insuficiente, Toast.LENGTH_SHORT).show();
            }
            else {
                venta.setMonto(importeTae);
                // The listener that SalesController builds ignores this result code and moves on
                // to the phone-number screen.
                mCallbackListener.callbackMethod(0);
            }
        }


    }
}
