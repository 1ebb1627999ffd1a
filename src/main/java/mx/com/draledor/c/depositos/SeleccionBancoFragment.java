/*
 * Lists every Banco constant as a row that shows only its logo. On a tap it hands the chosen Banco
 * to the SeleccionListener found in the arguments under DepositosController.RESULT_LISTENER. The
 * adapter is built in onCreate, before any view exists, and the list layout comes from
 * onCreateView.
 */
package mx.com.draledor.c.depositos;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import mx.com.draledor.R;
import mx.com.draledor.c.general.SeleccionListener;

/**
 * Fragmento para presentar la lista de bancos.
 * 
 */
public class SeleccionBancoFragment extends ListFragment {
    
    private ArrayList<Banco> bancos;
    
    /**
     * Objeto listener que atenderá el evento de selección en la lista recibida del padre.
     */
    private SeleccionListener<Banco> mCallbackListener;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied into a new ArrayList so the adapter gets a resizable list; rows follow the enum's
        // declaration order.
        bancos = new ArrayList<>(Arrays.asList(Banco.values()));
        ListBancoAdapter adapter = new ListBancoAdapter(bancos);
        setListAdapter(adapter);
        mCallbackListener = (SeleccionListener<Banco>) getArguments().getSerializable(DepositosController.RESULT_LISTENER);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seleccion_banco, container, false);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ListBancoAdapter adapter = (ListBancoAdapter) getListAdapter();
        // The position maps straight into the adapter, which holds the same order as
        // Banco.values().
        Banco seleccion = adapter.getItem(position);
        mCallbackListener.setResultadoSeleccion(seleccion);
    }
    
    private class ListBancoAdapter extends ArrayAdapter<Banco> {
        public ListBancoAdapter(ArrayList<Banco> bancos) {
            // Resource id 0 is passed because getView inflates its own row layout.
            super(getActivity(), 0, bancos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when there is no recycled row; a recycled row just gets its logo
                // replaced.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_banco, parent, false);
            }
            Banco banco = getItem(position);
            ImageView logoBanco = (ImageView) convertView.findViewById(R.id.logo_banco);
            // Each constant supplies its own drawable resource id for the logo.
            logoBanco.setImageDrawable(getResources().getDrawable(banco.getResourceId()));
            return convertView;
        }
    }
}
