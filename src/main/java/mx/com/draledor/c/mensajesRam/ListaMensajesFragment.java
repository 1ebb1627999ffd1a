/*
 * Lists the messages from the ArrayList passed under LISTA_MENSAJES and shows unread ones in bold.
 * When the list is empty, a placeholder text appears. If the list is still empty on resume, a
 * background fetch from MessageManager runs behind a progress dialog and appends its results.
 * Tapping an item passes the message to the SeleccionListener from the arguments. A long press
 * offers deletion, which removes the message and saves the remaining list through MessageManager.
 * The adapter is backed by the same list object, so every change to mensajes must be followed by
 * refreshList.
 */
package mx.com.draledor.c.mensajesRam;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.mensajesRam.MessageManager;
import mx.com.draledor.m.pojos.MensajeRam;

/**
 * Fragmento de interfaz de usuario para mostrar la lista de mensajes a un usuario final (distribuidor).
 */
public class ListaMensajesFragment extends ListFragment {

    /**
     * This list is the one the ArrayAdapter wraps. Additions and removals here change what the
     * list shows once the adapter is notified.
     */
    private ArrayList<MensajeRam> mensajes;
    private MessageListAdapter adapter;
    /**
     * The placeholder is never hidden. Its text colour is silver when there are no messages and
     * transparent otherwise.
     */
    private TextView tvNoMensajes;
    /**
     * Static, so while one instance is loading, no other instance of this fragment starts another
     * load. The end of the load clears it, whether it succeeded or failed.
     */
    private static boolean recuperando = false;
    private SeleccionListener<MensajeRam> mCallbackListener;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Unchecked casts: the arguments must hold an ArrayList of MensajeRam and a
        // SeleccionListener of MensajeRam, or a ClassCastException appears later.
        mensajes = (ArrayList<MensajeRam>) getArguments().getSerializable(MensajesRamController.LISTA_MENSAJES);
        adapter = new MessageListAdapter(mensajes);
        setListAdapter(adapter);

        mCallbackListener = (SeleccionListener<MensajeRam>) getArguments().getSerializable(MensajesRamController.RESULT_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lista_mensajes, container, false);

        tvNoMensajes = (TextView) view.findViewById(R.id.tv_no_hijos);
        // Same rule as in refreshList: the placeholder is visible only when the list is empty.
        tvNoMensajes.setTextColor(mensajes.isEmpty() ? getResources().getColor(R.color.silver) : getResources().getColor(android.R.color.transparent));

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Registering the ListView makes a long press on an item open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);

        return view;
    }

    /**
     * This must run on the UI thread, because it notifies the adapter and recolours the
     * placeholder.
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        tvNoMensajes.setTextColor(mensajes.isEmpty() ? getResources().getColor(R.color.silver) : getResources().getColor(android.R.color.transparent));
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fetch starts only when the list is empty and no instance is already fetching. A list
        // emptied by deletions therefore triggers a new fetch on the next resume.
        if (mensajes.size() == 0 && !recuperando) {
            recuperando = true;
            // The dialog uses the application reference from AppController, not this fragment's
            // activity. Its title and text come from string resources.
            new SolicitanteDeMensajes(AppController.getReference()).show(AppController.getReference().getResources().getString(R.string.comunicaciones_accion_leer),
                    AppController.getReference().getResources().getString(R.string.comunicaciones_recuperando));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The list has no header rows, so the clicked position is also the adapter index.
        MensajeRam seleccion = adapter.getItem(position);
        mCallbackListener.setResultadoSeleccion(seleccion);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.message_center_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The cast holds because the context menu is registered only on this fragment's ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        MensajeRam selectedMessage = adapter.getItem(position);

        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_item_delete_message:
                // remove(Object) drops the first element that equals the selected message. The
                // whole remaining list is then saved and the view refreshed.
                mensajes.remove(selectedMessage);
                MessageManager.getInstance().updateMensajes(mensajes);
                refreshList();
                break;
            default:
                // Items this fragment does not handle fall back to the default ListFragment
                // handling.
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * The layout id 0 passed to the superclass is never used, because getView always inflates
     * list_item_mensaje_ram itself.
     */
    private class MessageListAdapter extends ArrayAdapter<MensajeRam> {
        public MessageListAdapter(ArrayList<MensajeRam> mensajes) {
            super(getActivity(), 0, mensajes);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_mensaje_ram, parent, false);

            MensajeRam mensajeRam = getItem(position);

            TextView textoMensaje = (TextView) convertView.findViewById(R.id.tvMensaje_list_item);
            textoMensaje.setText(mensajeRam.getMensaje());
            // Both branches set the typeface, because a recycled row may still carry the bold
            // style of a previous unread message.
            if (!mensajeRam.readed()) {
                textoMensaje.setTypeface(null, Typeface.BOLD);
            } else
                textoMensaje.setTypeface(null, Typeface.NORMAL);

            return convertView;
        }
    }

    /**
     * Fetches messages behind a progress dialog. Whichever way the task ends, success or error,
     * recuperando is cleared so that a later resume can fetch again.
     */
    private class SolicitanteDeMensajes extends AbstractAsyncProcessDialog {
        private ArrayList<MensajeRam> recuperados;

        public SolicitanteDeMensajes(Context context) {
            super(context);
        }

        @Override
        public boolean backgroundMethod() throws Exception {
            // Only fetches. The list that backs the adapter is appended to on the UI thread, in
            // onFinishedTask, which also tells the adapter.
            recuperados = MessageManager.getInstance().getMensajes();
            
            return true;
        }

        @Override
        protected void onFinishedTask(boolean result) {
            if (result) {
                // The results are appended, not replacing anything, and this method is the only
                // place that adds fetched messages. That is why backgroundMethod only stores them
                // in recuperados.
                mensajes.addAll(recuperados);
                refreshList();
            }

            recuperando = false;
        }

        @Override
        protected void onExecuteError(Exception e) {
            // The error dialog shows the exception's message under the same title as the progress
            // dialog. The list is left unchanged.
            final ErrorMessagePresenter presenter = new ErrorMessagePresenter(getContext());
            String title = AppController.getReference().getResources().getString(R.string.comunicaciones_accion_leer);
            presenter.showError(title, e.getMessage());
            recuperando = false;
        }
    }

}
