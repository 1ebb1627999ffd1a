/*
 * Shows a sortable list of sub-distributors with their balances, taken from the list passed in the
 * fragment arguments, and lets the user pick one row and hand it to a selection listener. The
 * adapter is built in onCreate over that same list object, so the rows change by sorting or
 * refilling the list and then calling notifyDataSetChanged. The selection lives in the adapter as
 * an index. onResume starts a background SolicitaListaSubsubs request only when the list is empty,
 * and that request uses the device and NIP read in onCreateView. Its onFinishedTask replaces the
 * list contents when the request succeeds.
 */
package mx.com.draledor.c.saldoHijos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

/**
 * LLama servicio para consultar lista de hijos y muestra la lista. 
 * Puede clasificar las filas de la lista por nombre o por saldo, de acuerdo al click en headers.
 * Si se hace click en una fila, seleccionar la fila y muestra los datos del hijo (email/id, comision).
 * Si se presiona boton modificar, si hay un hijo seleccionado, ejecuta el listener, pasando el hijo seleccionado.
 */
public class ConsultaSaldoHijosFragment extends ListFragment {

	/**
	 * Activity received in onAttach; toasts and the progress dialog use it, so those calls expect
	 * the fragment to be attached.
	 */
	private Context appContext;
	private SeleccionListener<Subsubdistribuidor> mCallbackListener;
	private TextView tvEmail, tvComision;
	private TextView tvNoHijos;
	/**
	 * Backing list of the adapter; sorting, clearing and adding all happen on this object, so the
	 * adapter sees the changes without being rebuilt.
	 */
	private ArrayList<Subsubdistribuidor> subsubs;
	private Nip nip;
	private SubsubAdapter adapter;
	private DeviceInfo device;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subsubs = (ArrayList<Subsubdistribuidor>) getArguments().getSerializable(SaldoDeHijosController.LISTA_HIJOS);
		// The adapter is created once per fragment instance, not once per view, so the selected
		// index outlives a view recreation and onCreateView can show it again.
		adapter = new SubsubAdapter(subsubs);
		setListAdapter(adapter);
		mCallbackListener = (SeleccionListener<Subsubdistribuidor>) getArguments().getSerializable(SaldoDeHijosController.RESULT_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_consulta_saldo_hijos, container, false);

		device = (DeviceInfo) getArguments().getSerializable(SaldoDeHijosController.DEVICE);
		nip = (Nip) getArguments().getSerializable(SaldoDeHijosController.USER_NIP);
		
		tvEmail = (TextView) view.findViewById(R.id.email_hijo_seleccionado);
		tvEmail.setText("");
		tvComision = (TextView) view.findViewById(R.id.comision_hijo_seleccionado);
		tvComision.setText("");
		
		tvNoHijos = (TextView) view.findViewById(R.id.tv_no_hijos);
		// The empty-list message is always in the layout; it shows by having silver text when
		// there are no rows and transparent text otherwise.
		tvNoHijos.setTextColor(subsubs.isEmpty() ? getResources().getColor(R.color.silver) : getResources().getColor(android.R.color.transparent));
		
		TextView tvColHeaderNombre = (TextView) view.findViewById(R.id.tvColHeaderNombre);
		tvColHeaderNombre.setOnClickListener(new OnSingleClickListener() {
			public void onSingleClick(View arg0) {
				// Sorting needs at least two rows; with zero or one row the current selection is
				// kept.
				if (subsubs.size() > 1) {
					Collections.sort(subsubs, new Comparator<Subsubdistribuidor>() {
						public int compare(Subsubdistribuidor subsub1, Subsubdistribuidor subsub2) {
							return subsub1.getNombreSubsub().compareToIgnoreCase(subsub2.getNombreSubsub());
						}});
					// Sorting moves rows under the stored index, so the selection is cleared
					// rather than left pointing at a different sub-distributor.
					clearSelection();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		TextView tvColHeaderSaldo = (TextView) view.findViewById(R.id.tvColHeaderSaldo);
		tvColHeaderSaldo.setOnClickListener(new OnSingleClickListener() {
			public void onSingleClick(View arg0) {
				if (subsubs.size() > 1) {
					Collections.sort(subsubs, new Comparator<Subsubdistribuidor>() {
						public int compare(Subsubdistribuidor subsub1, Subsubdistribuidor subsub2) {
							// Compares balances in whole cents truncated to int, in ascending
							// order; for example 12.345 and 12.34 both become 1234 and count as
							// equal.
							return (int) (subsub1.getSaldo().getSaldo()*100) - (int) (subsub2.getSaldo().getSaldo()*100);
						}});
					clearSelection();
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		Button btnModificar = (Button) view.findViewById(R.id.accion_modificar);
		btnModificar.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View arg0) {
				SubsubAdapter adapter = (SubsubAdapter) getListAdapter();
				if (adapter.getSelectedItem() == null) {
					Toast.makeText(appContext, R.string.trasp_hijos_error_no_seleccionado, Toast.LENGTH_SHORT).show();
				}
				else{
					// Passes the chosen row to the listener from the arguments, which in
					// SaldoDeHijosController opens the commission change screen for it.
					mCallbackListener.setResultadoSeleccion(adapter.getSelectedItem());
				}
			}
		});
		
		// The text views start empty in a new view, so the details of a row that is still selected
		// are written again here.
		if (adapter.getSelectedItem() != null) {
			muestraDatosItemSeleccionado(adapter.getSelectedItem());
		}
		
		return view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		SubsubAdapter adapter = (SubsubAdapter) getListAdapter(); 
		// setSelectedIndex ignores positions outside the list, but the details below are still
		// shown for the clicked position.
		adapter.setSelectedIndex(position);
		
		muestraDatosItemSeleccionado(adapter.getItem(position));
	}

	/**
	 * Shows the email when present, else the hardware id, and the commission as label, space, two
	 * decimals and a percent sign: 5.5 gives the label followed by 5.50%, with the default
	 * locale's decimal separator.
	 */
	private void muestraDatosItemSeleccionado(Subsubdistribuidor ss) {
		if(ss.getEmail() != null)
			tvEmail.setText(ss.getEmail().toString());
		else
			tvEmail.setText(ss.getIdHardware());

		tvComision.setText(new StringBuilder(getResources().getString(R.string.saldo_hijos_body_porc_comision)).append(" ")
				.append(String.format("%.2f",ss.getPorcComision())).append("%").toString());
	}
	
	/**
	 * Resets both the adapter index and the detail texts, so the texts never describe a row that
	 * is no longer selected.
	 */
	private void clearSelection() {
		SubsubAdapter adapter = (SubsubAdapter) getListAdapter();
		adapter.clearSelection();
		
		tvEmail.setText("");
		tvComision.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only an empty list triggers the network request, so a list that is already filled is
		// shown without fetching it again.
		if (subsubs.size() == 0)
			actualizaListaSubsubs();
		
	}
	
	private void actualizaListaSubsubs() {
		SolicitaListaSubsubs solicitaSubsubs = new SolicitaListaSubsubs(appContext);
		solicitaSubsubs.show( 
				getResources().getString(R.string.dialog_title_conectando),
				getResources().getString(R.string.dialog_text_solicitando_lista_hijos));
	}

	/**
	 * Fetches the list in backgroundMethod and applies it in onFinishedTask; recibidos carries the
	 * fetched rows from the first method to the second.
	 */
	private class SolicitaListaSubsubs extends AbstractAsyncProcessDialog{
		private ArrayList<Subsubdistribuidor> recibidos;
		public SolicitaListaSubsubs(Context context) {
			super(context);
		}

		@Override
		public boolean backgroundMethod() throws Exception {
			ArrayList<Subsubdistribuidor> result = new ArrayList<Subsubdistribuidor>();
			try {
				ClienteMedusa medusa = new ClienteMedusa(device);
				
				result = medusa.getSaldoSubsubdistribuidores(device.getIdHardware(), nip);

			} catch (IOException e) {
				return false;
			}

			// Fetched rows are put in case-insensitive name order, the same order the name header
			// click produces.
			Collections.sort(result, new Comparator<Subsubdistribuidor>() {
				public int compare(Subsubdistribuidor subsub1, Subsubdistribuidor subsub2) {
					return subsub1.getNombreSubsub().compareToIgnoreCase(subsub2.getNombreSubsub());
				}});

			// The list is refilled in place rather than reassigned, so the adapter and the
			// controller keep the same instance; that happens on the UI thread, in onFinishedTask.
			recibidos = result;

			return true;
		}

		@Override
		protected void onFinishedTask(boolean result) {
			if(result){
				subsubs.clear();
				subsubs.addAll(recibidos);
				try {
					// Stores the refreshed list through the DAO; a failed save is ignored and the
					// fetched rows are still shown.
					new SubsubdistribuidorDao(getActivity()).save(subsubs);
				} catch (IOException e) {	}

				// Indices from before the refresh no longer match the new rows, so the selection
				// is dropped.
				clearSelection();
			}
			else{
				Toast.makeText(appContext,
						R.string.trasp_hijos_error_no_obtuvo_lista, 
						Toast.LENGTH_SHORT).show();
			}
			// Evaluated on success and on failure alike, so the empty message matches whatever the
			// list holds afterwards.
			tvNoHijos.setTextColor(subsubs.isEmpty() ? ConsultaSaldoHijosFragment.this.getResources().getColor(R.color.silver) : ConsultaSaldoHijosFragment.this.getResources().getColor(android.R.color.transparent));
		}

		@Override
		protected void onExecuteError(Exception e) {
			new ErrorMessagePresenter(getContext()).showError(
					ConsultaSaldoHijosFragment.this.getResources().getString(R.string.trasp_hijos_error_no_obtuvo_lista), e.getMessage());
		}
	}
	
	private class SubsubAdapter extends ArrayAdapter<Subsubdistribuidor> {
		/**
		 * -1 means no row is selected; any other value is a position in subsubs.
		 */
		private int selectedIndex = -1;

		public SubsubAdapter(ArrayList<Subsubdistribuidor> subsubs) {
			super(getActivity(), 0, subsubs);
		}

		@Override
		public int getCount() {
			// Checks the fragment's subsubs field; when it is null the adapter reports zero rows.
			return subsubs == null ? 0 : super.getCount();
		}

		public void clearSelection() {
			selectedIndex = -1;
			notifyDataSetChanged();
		}

		public void setSelectedIndex(int index) {
			// An out-of-range index leaves the previous selection in place.
			if (index >= 0 && index < subsubs.size()) {
				selectedIndex = index;
				notifyDataSetChanged();
			}
		}

		public Subsubdistribuidor getSelectedItem() {
			return (selectedIndex == -1 ? null : getItem(selectedIndex));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// If we weren't given a view, inflate one
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_saldo_hijo, parent, false);
			}

			// Configure the view for this Subsubdistribuidor
			Subsubdistribuidor ss = getItem(position);

			final TextView nombreSubsub = (TextView)convertView.findViewById(R.id.tvColumnNombre);
			nombreSubsub.setText(ss.getNombreSubsub());
			TextView saldoSubsub = (TextView)convertView.findViewById(R.id.tvColumnSaldo);
			saldoSubsub.setText(ss.getSaldo().toString());

			// Row views are recycled, so both branches set the colour; only the selected row's
			// name gets the highlight colour.
			if (selectedIndex != -1 && selectedIndex == position) {
				nombreSubsub.setTextColor(getResources().getColor(R.color.ListItemSelected));
			} else {
				nombreSubsub.setTextColor(getResources().getColor(android.R.color.black));
			}

			return convertView;
		}
	};
}
