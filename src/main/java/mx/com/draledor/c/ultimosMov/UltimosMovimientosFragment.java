/*
 * Shows the recent transactions as a list, one row each with time, type code, destination and a
 * result icon. The list and a selection listener come from the arguments set by
 * UltimosMovimientosController. Tapping a row hands its Transaccion to that listener, which opens
 * the detail screen.
 */
package mx.com.draledor.c.ultimosMov;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.pojos.Transaccion;

@SuppressWarnings("serial")
public class UltimosMovimientosFragment extends ListFragment
{
    private TransactionsAdapter adapter;
    private ArrayList<Transaccion> movimientos;
    private SeleccionListener<Transaccion> mCallbackListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built on this same list instance, so it shows exactly what the controller
        // supplied.
        movimientos = (ArrayList<Transaccion>) getArguments().getSerializable(UltimosMovimientosController.LISTA_MOVTOS);
        adapter = new TransactionsAdapter(movimientos);
        setListAdapter(adapter);

        mCallbackListener = (SeleccionListener<Transaccion>) getArguments().getSerializable(UltimosMovimientosController.RESULT_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ultimos_movimientos, container, false);

        TextView tvNoHijos = (TextView) view.findViewById(R.id.tv_no_hijos);
        // The empty-list message is always in the layout; it shows in silver only when there are
        // no movements and is transparent otherwise.
        tvNoHijos.setTextColor(movimientos.isEmpty()
                ? getResources().getColor(R.color.silver)
                : getResources().getColor(android.R.color.transparent));

        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position is mapped to its transaction through the adapter and passed to the
        // listener.
        mCallbackListener.setResultadoSeleccion(adapter.getItem(position));
    }

    private class TransactionsAdapter extends ArrayAdapter<Transaccion> {
        public TransactionsAdapter(ArrayList<Transaccion> transacciones) {
            super(getActivity(), 0, transacciones);
        }

        @Override
        public int getCount() {
            // Reports zero rows when the list is null.
            return (movimientos == null) ? 0 : super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when there is one and inflates a new row only when there
            // is not.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.list_item_ultimos_movimientos, parent, false);
            }

            Transaccion transaccion = getItem(position);

            TextView tvHora = (TextView)convertView.findViewById(R.id.tvColumnHora);
            // Keeps the first five characters of the time, so a value such as "14:32:09" shows as
            // "14:32"; the stored time must have at least five characters.
            tvHora.setText(transaccion.getHora().substring(0, 5));

            TextView tvTipo = (TextView)convertView.findViewById(R.id.tvColumnTipo);
            tvTipo.setText(transaccion.getTipo().getClave());

            TextView tvDestino = (TextView)convertView.findViewById(R.id.tvColumnDestino);
            tvDestino.setText(transaccion.getDestino());

            ImageView ivResultado = (ImageView) convertView.findViewById(R.id.ivResultado);
            // The result icon is visible only for response code 0. It is INVISIBLE for any other
            // code, so the row keeps its space.
            ivResultado.setVisibility(transaccion.getCodRespuesta() != 0
                    ? ImageView.INVISIBLE
                    : ImageView.VISIBLE);


            return convertView;
        }
    }
}
