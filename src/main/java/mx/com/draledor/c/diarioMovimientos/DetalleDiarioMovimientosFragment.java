/*
 * Shows the details of a single Transaccion taken from the arguments. The title and the visible
 * fields depend on the transaction type, and the response code decides whether the authorisation
 * key or the error text is shown. The OK button returns result 0 through the CallbackListener
 * stored under DiarioMovimientosController.RESULT_LISTENER, which the controller uses to go back.
 */
package mx.com.draledor.c.diarioMovimientos;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Transaccion;

public class DetalleDiarioMovimientosFragment extends Fragment {

    private CallbackListener mCallbackListener;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackListener = (CallbackListener) getArguments().getSerializable(
                DiarioMovimientosController.RESULT_LISTENER);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_detalle_diario_movimientos, container, false);
        Transaccion transaccion = (Transaccion) getArguments().getSerializable(DiarioMovimientosController.TRANSACCION);
        TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
        TextView tvMonto = (TextView) view.findViewById(R.id.tvMonto);
        View vLineMonto = view.findViewById(R.id.vOrangeLine);
        TextView tvHeaderDestino = (TextView) view.findViewById(R.id.tvHeaderDestino);
        TextView tvDestino = (TextView) view.findViewById(R.id.tvDestino);
        // A VENTA_TAE sale hides the amount, its underline and the destination pair; every other
        // type is treated as a balance transfer and shows them.
        if (transaccion.getTipo() == Transaccion.TipoTransaccion.VENTA_TAE){
            tvTitulo.setText(R.string.rep_ventas_tae_titulo_detalle);
            tvMonto.setVisibility(View.GONE);
            vLineMonto.setVisibility(View.GONE);
            tvHeaderDestino.setVisibility(View.GONE);
            tvDestino.setVisibility(View.GONE);
        } else {
            tvTitulo.setText(R.string.rep_traspasos_saldo_titulo_detalle);
            tvMonto.setVisibility(View.VISIBLE);
            vLineMonto.setVisibility(View.VISIBLE);
            // Fraction digits are pinned to two, so 150 prints as 150.00 with the locale's
            // currency sign.
            NumberFormat nf = NumberFormat.getCurrencyInstance();
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            tvMonto.setText(nf.format(transaccion.getMonto()));
            tvHeaderDestino.setVisibility(View.VISIBLE);
            tvDestino.setVisibility(View.VISIBLE);
            // For transfers, DiarioMovimientosController.sustituyeNombreSubsub may already have
            // replaced this destination with a readable name before the list was shown.
            tvDestino.setText(transaccion.getDestino());
        }
        TextView tvCaja = (TextView) view.findViewById(R.id.tvNombreCaja);
        tvCaja.setText(transaccion.getCaja());
        TextView tvHeaderFolioAut = (TextView) view.findViewById(R.id.tvHeaderFolioAut);
        TextView tvFolioAut = (TextView) view.findViewById(R.id.tvFolioAut);
        TextView tvHeaderError = (TextView) view.findViewById(R.id.tvHeaderError);
        TextView tvError = (TextView) view.findViewById(R.id.tvError);
        // Response code 0 counts as success and shows the authorisation key; any other value,
        // negative included, shows the error description instead. Each branch sets every
        // visibility explicitly, so neither pair depends on the layout defaults.
        if (transaccion.getCodRespuesta() == 0){
            tvHeaderFolioAut.setVisibility(View.VISIBLE);
            tvFolioAut.setVisibility(View.VISIBLE);
            tvFolioAut.setText(transaccion.getCveAutorizacion());
            tvHeaderError.setVisibility(View.GONE);
            tvError.setVisibility(View.GONE);
        } else {
            tvHeaderFolioAut.setVisibility(View.GONE);
            tvFolioAut.setVisibility(View.GONE);
            tvHeaderError.setVisibility(View.VISIBLE);
            tvError.setVisibility(View.VISIBLE);
            tvError.setText(transaccion.getDesRespuesta());
        }
        Button btnOk = (Button) view.findViewById(R.id.accion_ok);
        btnOk.setOnClickListener(new OnSingleClickListener() {
    
            @Override
            public void onSingleClick(View view) {
                // The controller's listener ignores this value and simply performs a back
                // navigation.
                mCallbackListener.callbackMethod(0);
            }
        });
        return view;
    }
}
