/*
 * Drives the Communications Center screen flow: main screen, message list, message detail,
 * recipient selection, then message composition. Each screen gets its data and a listener through
 * a Bundle and is shown with AppController.cambiaFragment. The listeners are inner classes, so
 * their callbacks run on this controller, and its fields carry the messages, the recipients and
 * the current selection from one screen to the next. Because those inner listeners are put into
 * Bundles as Serializable and hold a reference to this controller, the controller and its fields
 * must be serializable too.
 */
package mx.com.draledor.c.mensajesRam;

import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.AppController.BackStackState;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.dao.HermanoDao;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.mensajesRam.Destinatario;
import mx.com.draledor.m.mensajesRam.MessageManager;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.MensajeRam;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

/**
 * Esta clase coordina todas las operaciones realizadas desde el Centro de Comunicaciones.
 */
public class MensajesRamController implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Argument keys shared with the fragments in this package; each fragment reads its data under
     * these names.
     */
    public static final String RESULT_LISTENER = "mx.com.draledor.c.mensajesRam.MensajesRamController.result_listener";
    public static final String LISTA_MENSAJES = "mx.com.draledor.c.mensajesRam.MensajesRamController.lista_mensajes";
    public static final String MENSAJE_RAM = "mx.com.draledor.c.mensajesRam.MensajesRamController.mensaje_ram";
    public static final String DEVICE = "mx.com.draledor.c.mensajesRam.MensajesRamController.device";
    public static final String DESTINATARIOS = "mx.com.draledor.c.mensajesRam.MensajesRamController.destinatarios";
    public static final String SELECCION = "mx.com.draledor.c.mensajesRam.MensajesRamController.seleccion";

    /**
     * Created empty the first time the user chooses to read, then kept for this controller's
     * lifetime.
     */
    private ArrayList<MensajeRam> mensajes;
    private ArrayList<Destinatario> destinatarios;
    /** Set when a stored list of recipients could not be read, so the next selection reads them again. */
    private boolean destinatariosIncompletos;
    /**
     * Replaced with an empty list each time recipient selection opens. The composition screen
     * receives whatever list this field holds when the selection callback fires.
     */
    private ArrayList<Destinatario> destinatariosSeleccionados;

    public void startCentroDeMensajes() {
        showCentroComunicaciones();
    }


    /**
     * Método que muestra la pantalla principal del modulo
     */
    private void showCentroComunicaciones() {
        Bundle args = new Bundle();
        args.putSerializable(DEVICE, AppController.getDevice());
        args.putSerializable(RESULT_LISTENER, new SeleccionCentroComunicacionesListener());
        AppController.cambiaFragment(new CentroComunicacionesFragment(), args, BackStackState.ADD_TO_STACK);
    }

    private void showListaMensajes() {
        Bundle args = new Bundle();
        args.putSerializable(LISTA_MENSAJES, mensajes);
        args.putSerializable(RESULT_LISTENER, new SelectorMensaje());
        AppController.cambiaFragment(new ListaMensajesFragment(), args, BackStackState.ADD_TO_STACK);
    }

    private void showDetalleMensaje(MensajeRam mensaje) {
        // The message is marked and the list saved only when it was unread. Reopening a message
        // that was already read writes nothing.
        if (!mensaje.readed()) {
            mensaje.markAsReaded();
            MessageManager.getInstance().updateMensajes(mensajes);
        }

        Bundle args = new Bundle();
        args.putSerializable(MENSAJE_RAM, mensaje);
        // The detail screen is not added to the back stack.
        AppController.cambiaFragment(new DetalleMensajeFragment(), args, BackStackState.NOT_IN_STACK);
    }

    private void showSeleccionDestinatario() {
        // Recipients are loaded once per controller and reused unless a stored list could not be
        // read, but the selection starts empty every time.
        if (destinatarios == null || destinatariosIncompletos)
            loadDestinatarios();
        destinatariosSeleccionados = new ArrayList<Destinatario>();

        Bundle args = new Bundle();
        args.putSerializable(DESTINATARIOS, destinatarios);
        args.putSerializable(SELECCION, destinatariosSeleccionados);
        args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = 7888493800685870733L;

			@Override
			public void callbackMethod(int result) {
				// The result code is ignored; any callback from the selection screen moves on to
				// composition.
				showRedaccionMensaje();
			}
        });
        
        AppController.cambiaFragment(new SeleccionDestinararioFragment(), args, BackStackState.ADD_TO_STACK);
    }

    private void showRedaccionMensaje() {
        Bundle args = new Bundle();
        args.putSerializable(DESTINATARIOS, destinatariosSeleccionados);
        args.putSerializable(DEVICE, AppController.getDevice());
        args.putSerializable(RESULT_LISTENER, new CallbackListener() {
			private static final long serialVersionUID = 7888493800685870733L;
			
			@Override
			public void callbackMethod(int result) {
				// After composing, the flow ends on the main screen rather than returning to the
				// Communications Center.
				AppController.showMainScreen();
			}
        });
        AppController.cambiaFragment(new RedaccionMensajeFragment(), args, BackStackState.NOT_IN_STACK);
    }

    private void loadDestinatarios() {
        // The list is rebuilt from scratch. The parent recipient always comes first, and the
        // siblings and subsubdistributors follow, sorted together.
        destinatarios = new ArrayList<Destinatario>();
        destinatariosIncompletos = false;
        destinatarios.add(new Padre(AppController.getDevice()));
        ArrayList<Destinatario> otrosDestinatarios = new ArrayList<Destinatario>();

        HermanoDao hDao = new HermanoDao(AppController.getReference().getApplicationContext());
        try {
            ArrayList<Hermano> hermanos = hDao.load();
            otrosDestinatarios.addAll(hermanos);
        } catch (IOException e) {
            // A failure in one source does not stop the other from loading. The flag makes the
            // next visit to recipient selection reload both sources.
            destinatariosIncompletos = true;
            new ErrorMessagePresenter(AppController.getReference()).showError(AppController.getReference().getResources().getString(R.string.comunicaciones_titulo_nuevo), e.getMessage());
        }

        SubsubdistribuidorDao ssDao = new SubsubdistribuidorDao(AppController.getReference().getApplicationContext());
        try {
            ArrayList<Subsubdistribuidor> subsubs = ssDao.load();
            otrosDestinatarios.addAll(subsubs);
        } catch (IOException e) {
            destinatariosIncompletos = true;
            new ErrorMessagePresenter(AppController.getReference()).showError(AppController.getReference().getResources().getString(R.string.comunicaciones_titulo_nuevo), e.getMessage());
        }

        Collections.sort(otrosDestinatarios, new Comparator<Destinatario>() {
            @Override
            public int compare(Destinatario destinatario1, Destinatario destinatario2) {
            	// Sorting is by mailbox name, ignoring case; a null name throws a
            	// NullPointerException. For example, "beta" sorts before "Gamma".
            	return destinatario1.getNombreBuzon().compareToIgnoreCase(destinatario2.getNombreBuzon());
            }
		});

        destinatarios.addAll(otrosDestinatarios);
    }
    
    private class SeleccionCentroComunicacionesListener implements CallbackListener {
        private static final long serialVersionUID = 1163129834047496905L;

		@Override
        public void callbackMethod(int result) {
            // Every result other than LEER_MENSAJES, not only REDACTAR_MENSAJE, opens recipient
            // selection.
            if (result == CentroComunicacionesFragment.LEER_MENSAJES) {
                if (mensajes == null)
                    mensajes = new ArrayList<MensajeRam>();
                showListaMensajes();
            } else {
                showSeleccionDestinatario();
            }

        }
    }

    private class SelectorMensaje implements SeleccionListener<MensajeRam> {
		private static final long serialVersionUID = -3316233088404899682L;

		@Override
        public void setResultadoSeleccion(MensajeRam mensaje) {
            showDetalleMensaje(mensaje);
        }
    }

    /**
     * The parent recipient. Its mailbox name is a string resource and its mailbox key is the
     * device's hardware id, both read once when it is built.
     */
    private class Padre implements Destinatario, Serializable {
    	private String nombreBuzon;
        private String claveBuzon;

        private Padre(DeviceInfo device) {
        	nombreBuzon = AppController.getReference().getResources().getString(R.string.trasp_padre_nombre_padre);
        	claveBuzon = device.getIdHardware();
        }

        @Override
        public String getNombreBuzon() {
            return nombreBuzon;
        }

        @Override
        public String getClaveBuzon() {
            return claveBuzon;
        }
    }

}
