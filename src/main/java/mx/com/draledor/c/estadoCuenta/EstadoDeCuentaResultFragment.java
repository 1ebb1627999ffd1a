/*
 * Lists the movements of the statement query as rows of date, incoming, outgoing and balance, and
 * reports the user's choice through a SeleccionListener. onCreate reads the listener and the list
 * from the arguments and wraps the list in the inner adapter. onCreateView makes the empty-result
 * message visible only when the list is empty. Tapping a row passes that movement to the listener,
 * while the OK button passes null, which the controller treats as leaving the flow.
 */
package mx.com.draledor.c.estadoCuenta;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.pojos.Movimiento;

/**
 * 
 * Clase que muestra al usuario el resultado de consultar los movimientos del Resumen General
 *
 */
public class EstadoDeCuentaResultFragment extends ListFragment {
	
	private SeleccionListener<Movimiento> mCallbackListener;
	private ArrayList<Movimiento> movimientos;
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These casts are unchecked: the bundle holds whatever the controller stored under these
		// keys, a SeleccionListener of Movimiento and an ArrayList of Movimiento.
		mCallbackListener = (SeleccionListener<Movimiento>) getArguments().getSerializable(EstadoDeCuentaController.RESULT_LISTENER);
		movimientos = (ArrayList<Movimiento>) getArguments().getSerializable(EstadoDeCuentaController.LISTA_MOVIMIENTOS);
		MovimientosAdapter adapter = new MovimientosAdapter(movimientos);
		setListAdapter(adapter);
	  }
	 
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_estado_de_cuenta_result, container, false);
		
		TextView tvMensaje = (TextView) view.findViewById(R.id.tvMensaje);
		// The message stays in the layout either way and only its color changes. It is silver when
		// there are no movements and transparent otherwise, so it is visible only for an empty
		// result.
		tvMensaje.setTextColor(movimientos.isEmpty() ? getResources().getColor(R.color.silver) : getResources().getColor(android.R.color.transparent));
		Button btnOk = (Button) view.findViewById(R.id.accion_ok);
		btnOk.setOnClickListener( new OnSingleClickListener() {
			
			public void onSingleClick(View clickedView) {
				mCallbackListener.setResultadoSeleccion(null);
			}
		} );
		
		return view;
	  }
	  
	  @Override
	  public void onListItemClick(ListView l, View v, int position, long id) {
		MovimientosAdapter adapter = (MovimientosAdapter) getListAdapter();
		// Refreshes the rows before handing the chosen movement to the listener.
		adapter.setSelectedIndex(position);
		Movimiento movtoItem = adapter.getItem(position);
		mCallbackListener.setResultadoSeleccion(movtoItem);
	  }
	  
	  private class MovimientosAdapter extends ArrayAdapter<Movimiento> {
		  
		  public MovimientosAdapter(ArrayList<Movimiento> movimientos) {
			    super(getActivity(), 0, movimientos);
			  }
		  
		  @Override
		  public int getCount() {
			  // Reports zero rows when the list read from the arguments is null.
			  return movimientos == null ? 0 : super.getCount();
		  }
		  
		  public void setSelectedIndex(int index) {
			  // Out-of-range indexes are ignored. The index itself is not stored, so a valid one
			  // only triggers a redraw.
			  if ( index >= 0 && index < movimientos.size() )
				  notifyDataSetChanged();
		  }
	 
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) {
			    if (convertView == null) {
			      // Rows are inflated only when no recycled view is offered. Otherwise the
			      // recycled row is refilled below.
			      convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_edo_cta, parent, false);
			    }
			    
			    // Buscamos el elemento correspondiente a esta fila en la lista 
			    Movimiento movtoItem = getItem(position);
			    
		        NumberFormat nf = NumberFormat.getCurrencyInstance();
		        nf.setMaximumFractionDigits(2);
		        nf.setMinimumFractionDigits(2);
		        
		        // Shows day and abbreviated month without the year; the detail screen shows the
		        // full date.
		        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM", Locale.getDefault());
		        String fecha = sdf.format(movtoItem.getFecha());
			    
			    // Columna fecha
			    TextView tvColumnDia = (TextView) convertView.findViewById(R.id.tvColumnDia);
			    tvColumnDia.setText(fecha);
			    
			    // Columna entradas
			    TextView tvColumnEntradas = (TextView) convertView.findViewById(R.id.tvColumnEntradas);
			    tvColumnEntradas.setText(nf.format(movtoItem.getCompras()));
			    
			    // Columna salidas
			    double salidas = movtoItem.getVentas() + movtoItem.getTraspasos() + movtoItem.getTraspasosPadre() + movtoItem.getComisiones();
			    // Outgoing is the sum of sales, transfers, parent transfers and commissions
			    // computed just above, so 100 + 20 + 5 + 2.5 shows as 127.50 with the currency
			    // symbol. Purchases alone fill the incoming column.
			    TextView tvColumnSalidas = (TextView) convertView.findViewById(R.id.tvColumnSalidas);
			    tvColumnSalidas.setText(nf.format(salidas));
			    
			    // Columna saldo
			    TextView tvColumnSaldo = (TextView) convertView.findViewById(R.id.tvColumnSaldo);
			    tvColumnSaldo.setText(nf.format(movtoItem.getSaldoFinal()));
			 
			    return convertView;
		  }
	}
}
