/*
 * Lets the user pick one subsubdistribuidor from a list and hands the pick to the listener passed
 * in the arguments. onCreate loads the stored list into subsubs and builds the adapter on it.
 * onCreateView wires the detail text, the OK button and the refresh button. onResume shows the
 * current balance and, if the list is empty, fetches it from the server through
 * SolicitaListaSubsubs. A fetched list replaces the contents of subsubs in place, is saved back to
 * storage, and clears the adapter's selection, which is kept in selectedIndex.
 */
package mx.com.draledor.c.traspasoHijos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.android.AbstractSingleClickListener;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class SeleccionHijoTraspasoFragment extends ListFragment {

	/**
	 * Backing list of SubsubAdapter; refreshes clear and refill this same object, so the adapter
	 * always reads the current entries.
	 */
	private ArrayList<Subsubdistribuidor> subsubs;
	/**
	 * Set in onAttach; used for toasts, the refresh dialog and error messages.
	 */
	private Context appContext;
	private Saldo saldo;
	private TextView tvNoHijos;
	private TextView tvDetalleHijo;
	private TextView tvSaldo;
	private SeleccionListener<Subsubdistribuidor> mCallbackListener;
	private DeviceInfo device;
	/**
	 * Kept as a field so SolicitaListaSubsubs can call resetState on it when a request ends, in
	 * every outcome.
	 */
	private AbstractSingleClickListener getSubsClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If reading the stored list throws IOException, the fragment starts with an empty list,
		// which makes onResume request it from the server.
		try {
			subsubs = new SubsubdistribuidorDao(getActivity()).load();
		} catch (IOException e) {
			subsubs = new ArrayList<Subsubdistribuidor>();
		}
		// Built in onCreate rather than onCreateView, so a recreated view finds the adapter and
		// its selection still in place.
		SubsubAdapter adapter = new SubsubAdapter(subsubs);
		setListAdapter(adapter);
		// Unchecked cast; TraspasoController puts a SeleccionHijoResultListener under this key.
		mCallbackListener = (SeleccionListener<Subsubdistribuidor>) getArguments().getSerializable(TraspasoController.RESULT_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
					Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_seleccion_hijo_traspaso, container, false);
		
		// Recupera el elemento con id device
		device = (DeviceInfo) getArguments().getSerializable(TraspasoController.DEVICE);
		
		// Inicializa la TextView del saldo actual; el saldo se muestra en onResume.
		tvSaldo = (TextView) view.findViewById(R.id.tvSaldoActual);
		
		// Muestra el IdHardware del hijo seleccionado.
		tvDetalleHijo = (TextView) view.findViewById(R.id.email_hijo_seleccionado);
		SubsubAdapter adapter = (SubsubAdapter) getListAdapter();
		// Restores the detail text from any selection the adapter already holds, or blanks it.
		if(adapter.getSelectedItem() == null)
		{
			tvDetalleHijo.setText("");
		}
		else
		{
			tvDetalleHijo.setText(adapter.getSelectedItem().getIdHardware());
		}
		
		tvNoHijos = (TextView) view.findViewById(R.id.tv_no_hijos);
		// The empty-list message is silver when there are no entries and transparent otherwise, so
		// it only shows when there is nothing to pick.
		tvNoHijos.setTextColor(subsubs.isEmpty()?getResources().getColor(R.color.silver):getResources().getColor(android.R.color.transparent));
		
		// Inicializa el boton OK y le agrega el on click Listener
		Button btnOK = (Button) view.findViewById(R.id.btnOK);
		
		btnOK.setOnClickListener(new OnSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				SubsubAdapter adapter = (SubsubAdapter) getListAdapter();
				// Without a selection OK only shows a toast; with one, the chosen subsub goes to
				// the callback, which opens the amount screen.
				if(adapter.getSelectedItem() == null)
				{
					Toast.makeText(appContext, R.string.trasp_hijos_error_no_seleccionado, Toast.LENGTH_SHORT).show();
				}
				else
				{
					mCallbackListener.setResultadoSeleccion(adapter.getSelectedItem());
				}
			}
		});
		
		//Inicializa ImageButton
		ImageButton btnRefrescar = (ImageButton) view.findViewById(R.id.ibRefrescarHijos);
		getSubsClickListener = new AbstractSingleClickListener() {
			
			@Override
			public void onSingleClick(View v) {
				actualizaListaSubsubs();
			}
		};
		btnRefrescar.setOnClickListener(getSubsClickListener);
		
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
		adapter.setSelectedIndex(position);
		Subsubdistribuidor ss = adapter.getItem(position);				
		tvDetalleHijo.setText(ss.getIdHardware());
	}
	
	/**
	 * Called after a refresh, because the old index may point at a different entry, or past the
	 * end, of the new list.
	 */
	private void clearSelection()
	{
		SubsubAdapter adapter = (SubsubAdapter) getListAdapter();
		adapter.clearSelection();
		tvDetalleHijo.setText("");
	}

	@Override
	public void onResume() {
		super.onResume();
		//Recupera el saldo actual y lo muestra en la TextView correspondiente en forma de cadena.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
		// Si la lista de Subsubdistribuidores esta vacia, la solicita.
		if(subsubs.size()==0)
		{
			actualizaListaSubsubs();
		}
	}
	
	private void actualizaListaSubsubs()
	{
		// Shows a progress dialog while the request runs; its result comes back in onFinishedTask
		// or onExecuteError.
		new SolicitaListaSubsubs(appContext).show(getResources().getString(R.string.dialog_title_conectando),getResources().getString(R.string.dialog_text_solicitando_lista_hijos));	
	}
	
	private class SubsubAdapter extends ArrayAdapter<Subsubdistribuidor>{

		/**
		 * -1 means nothing is selected.
		 */
		private int selectedIndex = -1;
		
		public SubsubAdapter(ArrayList<Subsubdistribuidor> subsubs) {
			super(getActivity(), 0, subsubs);
		}

		@Override
		public int getCount() {
			return subsubs==null?0:super.getCount();
		}

		public void clearSelection() {
			selectedIndex = -1;
			notifyDataSetChanged();
		}

		public void setSelectedIndex(int index) {
			// Indices outside the current list are ignored and the previous selection stays.
			if(index>=0 && index < subsubs.size())
			{
				selectedIndex = index;
				notifyDataSetChanged();
			}
		}
		
		public Subsubdistribuidor getSelectedItem() {
			// For example, selectedIndex 2 returns the third entry; -1 returns null.
			return selectedIndex == -1?null:this.getItem(selectedIndex);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null)
			{
				// A row is inflated only when no recycled view is passed in; a recycled row may
				// still carry an old highlight.
				convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_hijos_ram,parent, false);
			}
			Subsubdistribuidor ss = getItem(position);
			TextView nombreSubsub = (TextView) convertView.findViewById(R.id.tvHijos_ram_list_item);
			nombreSubsub.setText(ss.getNombreSubsub());
			// Both branches set the color so that reused rows lose the highlight when they are not
			// the selected position.
			if(selectedIndex != -1 && selectedIndex == position)
			{
				nombreSubsub.setTextColor(getResources().getColor(R.color.ListItemSelected));
			}
			else
			{
				nombreSubsub.setTextColor(getResources().getColor(android.R.color.black));
			}
			return convertView;
		}
		
	}
	
	private class SolicitaListaSubsubs extends AbstractAsyncProcessDialog{
		private ArrayList<Subsubdistribuidor> recibidos;

		public SolicitaListaSubsubs(Context context) {
			super(context);
		}

		@Override
		public boolean backgroundMethod() throws Exception {
			boolean success = false;
			ArrayList<Subsubdistribuidor> result;
			try {
				// IOException makes the task return false, which onFinishedTask reports with a
				// toast; any other exception leaves the method.
				result = new ClienteMedusa(device).getSubsubdistribuidores(device.getIdHardware());
			} catch (IOException e) {
				return success;
			}
			// The list changes only after the server has answered, on the UI thread, in
			// onFinishedTask.
			recibidos = result;
			success = true;
			return success;
		}

		@Override
		protected void onFinishedTask(boolean result) {
			if(result)
			{
				// Clearing and refilling keeps the same list object the adapter was built on.
				subsubs.clear();
				subsubs.addAll(recibidos);
				try {
					// A failed save is ignored; the fetched list is still shown, but the stored
					// copy stays as it was.
					new SubsubdistribuidorDao(getActivity()).save(subsubs);
				} catch (IOException e) {}
				// Besides dropping the selection, this calls notifyDataSetChanged, which redraws
				// the list with the new entries.
				clearSelection();
			}
			else
			{
				Toast.makeText(appContext, R.string.trasp_hijos_error_no_obtuvo_lista, Toast.LENGTH_SHORT).show();
			}
			// Runs in both branches so the empty-list message matches the list after success or
			// failure.
			tvNoHijos.setTextColor(subsubs.isEmpty()?getResources().getColor(R.color.silver):getResources().getColor(android.R.color.transparent));
			getSubsClickListener.resetState();
		}

		@Override
		protected void onExecuteError(Exception e) {
			// A thrown exception shows the same error title plus the exception message, and also
			// re-arms the refresh button.
			new ErrorMessagePresenter(getContext()).showError(getResources().getString(R.string.trasp_hijos_error_no_obtuvo_lista), e.getMessage());
			getSubsClickListener.resetState();
		}
		
	}
}
