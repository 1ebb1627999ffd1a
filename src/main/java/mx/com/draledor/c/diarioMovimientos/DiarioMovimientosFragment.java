/*
 * Lists the transactions of one day, with hour, destination, amount and a success mark on each
 * row. The title and column header depend on whether the report is of sales or transfers. Tapping
 * a row sends that Transaccion to the SeleccionListener from the arguments, and the back button
 * sends null, leaving the controller to choose the next screen. The list, the date and the report
 * type are all read from the arguments under DiarioMovimientosController keys.
 */
package mx.com.draledor.c.diarioMovimientos;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.pojos.Transaccion;

public class DiarioMovimientosFragment extends ListFragment {
    
    private ArrayList<Transaccion> movimientos;
    
    private SeleccionListener<Transaccion> mCallbackListener;
    
    private TransactionsAdapter adapter;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter wraps this same list object, so its rows are the entries in it.
        movimientos = (ArrayList<Transaccion>) getArguments().getSerializable(DiarioMovimientosController.LISTA_MOVIMIENTOS);
        adapter = new TransactionsAdapter(movimientos);
        setListAdapter(adapter);
        mCallbackListener = (SeleccionListener<Transaccion>) getArguments()
                .getSerializable(DiarioMovimientosController.RESULT_LISTENER);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diario_movimientos, container, false);
        
        DiarioMovimientosController.TipoDeDiario tipoReporte = (DiarioMovimientosController.TipoDeDiario) getArguments()
                .getSerializable(DiarioMovimientosController.TIPO_REPORTE);
        Date fechaReporte = (Date) getArguments().getSerializable(DiarioMovimientosController.FECHA_REPORTE);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy", Locale.getDefault());
        TextView tvFecha = (TextView) view.findViewById(R.id.tvFechaReporte);
        // The caption is the "on the day" text, a space, then the date as day/abbreviated
        // month/year in the default locale.
        tvFecha.setText(new StringBuilder(getResources().getString(R.string.rep_ventas_tae_el_dia))
                .append(" ").append(sdf.format(fechaReporte)).toString());
        
        TextView tvTitulo = (TextView) view.findViewById(R.id.tvTitulo);
        TextView tvColDestino = (TextView) view.findViewById(R.id.tvColHeaderDestino);
        // Any type other than VENTAS, null included, gets the transfer title and the destination
        // header.
        if(tipoReporte == DiarioMovimientosController.TipoDeDiario.VENTAS){
            tvTitulo.setText(R.string.rep_ventas_tae_titulo);
            tvColDestino.setText(R.string.rep_ventas_tae_col_head_telefono);
        } else {
            tvTitulo.setText(R.string.rep_traspasos_saldo_titulo);
            tvColDestino.setText(R.string.ultimos_movtos_col_head_destino);
        }
        
        // Text colour, not visibility, toggles the empty-list notice: silver when there are no
        // movements and transparent otherwise, so the layout keeps its space either way.
        TextView tvNoHijos = (TextView) view.findViewById(R.id.tv_no_hijos);
        tvNoHijos.setTextColor(movimientos.isEmpty() ? getResources().getColor(R.color.silver) : 
            getResources().getColor(android.R.color.transparent));
        
        Button btnRegresar = (Button) view.findViewById(R.id.accion_ok);
        btnRegresar.setOnClickListener(new OnSingleClickListener() {
    
            @Override
            public void onSingleClick(View view) {
                // Null means no transaction was picked; the controller treats it as leaving the
                // report.
                mCallbackListener.setResultadoSeleccion(null);
            }
        });
        
        return view;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes the adapter directly, in list order.
        mCallbackListener.setResultadoSeleccion(adapter.getItem(position));
    }
    
    /**
     * Adaptador para la lista de movimientos.
     * 
     */
    private class TransactionsAdapter extends ArrayAdapter<Transaccion> {
        
        public TransactionsAdapter(ArrayList<Transaccion> transacciones) {
            super(getActivity(), 0, transacciones);
        }
        
        @Override
        public int getCount() {
            // Reports zero rows when the arguments held no list.
            return movimientos == null ? 0 : super.getCount();
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_diario_movimientos, parent, false);
            }
            Transaccion transaccion = getItem(position);
            TextView tvHora = (TextView) convertView.findViewById(R.id.tvColumnHora);
            // Keeps the first five characters, so a time such as 14:32:10 shows as 14:32; the
            // string must be at least five characters long.
            tvHora.setText(transaccion.getHora().substring(0, 5));
            TextView tvDestino = (TextView) convertView.findViewById(R.id.tvColumnDestino);
            tvDestino.setText(transaccion.getDestino());
            TextView tvMonto = (TextView) convertView.findViewById(R.id.tvColumnMonto);
            // Amounts use the default locale's currency format.
            tvMonto.setText(NumberFormat.getCurrencyInstance().format(transaccion.getMonto()));
            
            ImageView ivResultado = (ImageView) convertView.findViewById(R.id.ivResultado);
            // INVISIBLE rather than GONE keeps the column width so rows stay aligned; the mark
            // shows only for response code 0.
            ivResultado.setVisibility(transaccion.getCodRespuesta() != 0 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }
}
