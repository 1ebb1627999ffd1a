/*
 * Shows the details of one stored transaction: time, type, destination, amount as currency, and
 * either the authorization code or the response description. The transaction and a
 * CallbackListener arrive in the arguments from UltimosMovimientosController, and the OK button
 * calls that listener.
 */
package mx.com.draledor.c.ultimosMov;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Transaccion;

@SuppressWarnings("serial")
public class DetalleUltimoMovimientoFragment extends Fragment {

    private CallbackListener mCallbackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is read once in onCreate; the transaction is read in onCreateView.
        mCallbackListener = (CallbackListener) getArguments().getSerializable(UltimosMovimientosController.RESULT_LISTENER);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detalle_movimiento, container, false);

        Transaccion transaccion = (Transaccion) getArguments().getSerializable(UltimosMovimientosController.TRANSACCION);

        TextView tvHora = (TextView) view.findViewById(R.id.tvHora);
        tvHora.setText(transaccion.getHora());

        TextView tvTipo = (TextView) view.findViewById(R.id.tvTipo);
        tvTipo.setText(transaccion.getTipo().toString());

        TextView tvDestino = (TextView) view.findViewById(R.id.tvDestino);
        tvDestino.setText(transaccion.getDestino());

        TextView tvMonto = (TextView) view.findViewById(R.id.tvMonto);
        // Currency format for the default locale with no decimals, so an amount of 150.75 is
        // rounded and shows as 151 with that locale's currency symbol.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(0);
        tvMonto.setText(nf.format(transaccion.getMonto()));

        TextView tvResultado = (TextView) view.findViewById(R.id.tvResultado);

        TableRow trFolioAut = (TableRow) view.findViewById(R.id.trFolioAut);

        // A response code of 0 shows the fixed result label and the authorization row. Any other
        // code shows the response description and removes the row from the layout with GONE.
        if (transaccion.getCodRespuesta() == 0) {
            tvResultado.setText(getResources().getString(R.string.ultimos_movtos_col_head_resultado));
            trFolioAut.setVisibility(View.VISIBLE);

            TextView tvFolioAut = (TextView) view.findViewById(R.id.tvFolioAut);
            tvFolioAut.setText(transaccion.getCveAutorizacion());
        }
        else {
            tvResultado.setText(transaccion.getDesRespuesta());
            trFolioAut.setVisibility(View.GONE);
        }

        Button btnOk = (Button) view.findViewById(R.id.accion_ok);
        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View arg0) {
                // The value 0 is the only result sent; the controller's listener handles it by
                // going back.
                mCallbackListener.callbackMethod(0);
            }
        });

        return view;
    }

}
