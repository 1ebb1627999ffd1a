/*
 * Shows the recipient list from the arguments and lets the user mark which ones get the message.
 * The adapter keeps the marked recipients in the seleccion list from the arguments and changes
 * that list in place rather than a copy of its own. A tap on a row toggles one recipient, the
 * invert button flips every mark, and the continue button calls the listener with 0 only when at
 * least one recipient is marked.
 */
package mx.com.draledor.c.mensajesRam;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.mensajesRam.Destinatario;

public class SeleccionDestinararioFragment extends ListFragment {
	private DestinatariosMensajeAdapter adapter;
	private Context appContext;
	private CallbackListener mCallbackListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<Destinatario> destinatarios = (ArrayList<Destinatario>)getArguments().getSerializable(MensajesRamController.DESTINATARIOS);
		ArrayList<Destinatario> seleccion = (ArrayList<Destinatario>)getArguments().getSerializable(MensajesRamController.SELECCION);
		// The adapter is built in onCreate, before any view exists, so onCreateView can use it
		// straight away.
		adapter = new DestinatariosMensajeAdapter(destinatarios, seleccion); 
		setListAdapter(adapter);
		mCallbackListener = (CallbackListener)getArguments().getSerializable(MensajesRamController.RESULT_LISTENER);
	}			
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seleccion_destinatario, container, false);
        Button btnInvertir = (Button)view.findViewById(R.id.accion_invertir);
        btnInvertir.setOnClickListener(new OnSingleClickListener() {			
			@Override
			public void onSingleClick(View arg0) {
				adapter.invierteSeleccion();
			}
		});
        Button btnContinuar = (Button)view.findViewById(R.id.accion_continuar);
        btnContinuar.setOnClickListener(new OnSingleClickListener(){
			@Override
			public void onSingleClick(View arg0) {
				// With nothing marked, a Toast is shown and the flow does not move on.
				if (adapter.getSelectionCount() == 0) {
					Toast.makeText(appContext, R.string.comunicaciones_error_no_seleccionado, Toast.LENGTH_SHORT).show();
				} else {
					mCallbackListener.callbackMethod(0);
				}
			}        	
        });
        // The marks are cleared each time the view is created, so coming back to this screen
        // starts with no recipient marked, whatever seleccion held before.
        adapter.clearSelection();
        return view;
	}
	
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position indexes destinatarios directly, because getItem and getItemId also map
        // position to list index.
        adapter.invierteSeleccionItem(position);
    }
	
	/**
	 * Adapts the recipient list to rows and keeps the marked recipients in seleccion; every change
	 * calls notifyDataSetChanged so row colours are redrawn.
	 */
	private class DestinatariosMensajeAdapter extends BaseAdapter {
		private ArrayList<Destinatario> destinatarios;
		private ArrayList<Destinatario> seleccion;
		
		public DestinatariosMensajeAdapter(ArrayList<Destinatario> destinatarios, ArrayList<Destinatario> seleccion) {
			this.destinatarios = destinatarios;
			this.seleccion = seleccion;
		}
		
		public void clearSelection() {
			seleccion.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * contains and remove go by Destinatario equality; if the same recipient appears twice in
		 * destinatarios, both rows toggle one shared mark.
		 */
		public void invierteSeleccionItem(int position) {
			Destinatario item = destinatarios.get(position);
			if (seleccion.contains(item)) {
				seleccion.remove(item);				
			} else {
				seleccion.add(item);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * A new list is built first because seleccion is read inside the loop; with destinatarios
		 * A, B, C and seleccion A, the result is B, C.
		 */
		public void invierteSeleccion() {
			ArrayList<Destinatario> nvaSeleccion = new ArrayList<Destinatario>();
			for (Destinatario des : destinatarios) {
				if (!seleccion.contains(des)) {
					nvaSeleccion.add(des);
				}
			}
			seleccion.clear();
			seleccion.addAll(nvaSeleccion);
			notifyDataSetChanged();
		}
		
		public int getSelectionCount() {
			return seleccion.size();
		}
		
		@Override
		public int getCount() {
			return destinatarios.size();
		}

		@Override
		public Destinatario getItem(int position) {
			return destinatarios.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, since recipients carry no id of their own here.
			return position;
		}	
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, so the text colour is set in both branches; otherwise a
			// reused row would keep the colour of its last recipient.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_hijos_ram, parent, false);
			} 
			Destinatario destinatario = getItem(position);
			TextView nombreBuzon = (TextView)convertView.findViewById(R.id.tvHijos_ram_list_item);
			nombreBuzon.setText(destinatario.getNombreBuzon());
			if (seleccion.contains(destinatario)) {
				nombreBuzon.setTextColor(appContext.getResources().getColor(R.color.ListItemSelected));
			} else {
				nombreBuzon.setTextColor(appContext.getResources().getColor(android.R.color.black));
			}
			return convertView;
		}
	}	

}
