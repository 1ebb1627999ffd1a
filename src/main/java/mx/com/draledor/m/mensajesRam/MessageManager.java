package mx.com.draledor.m.mensajesRam;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.MensajeRamDao;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.MensajeRam;

/**
 * Process-wide singleton: call crearInstancia once before getInstance, which returns null until
 * then.
 */
public class MessageManager {
	
	
	private static MessageManager instance = null;
	
	private Context context;
	private DeviceInfo device;
	private boolean hasPorRecuperar;
	
	private MessageManager(Context context, DeviceInfo device) {
		this.context = context;
		this.device = device;
		// Cached copy of the stored pending flag, used by setHasPorRecuperar to skip writes that
		// would change nothing.
		hasPorRecuperar = new MensajeRamDao(context).getPendientesFlag();
	}
	
	/**
	 * Later calls ignore their arguments and return the first instance.
	 */
	public static MessageManager crearInstancia(Context context, DeviceInfo device) {
		if (instance == null)
			instance = new MessageManager(context, device);
		return instance;
	}
	
	public static MessageManager getInstance() {
		return instance;
	}
	
	/**
	 * Indica si el dispositivo tiene mensajes.
	 * <p>
	 * El flag <code>hasPorRecuperar</code> sirve para marcar si el dispositivo tiene mensajes
	 * pendientes por recuperar de Medusa, por lo tanto, si se llegara a marcar como false, se
	 * busca para ver si hay alguno local.
	 * </p>
	 * 
	 * @return <code>true</code> si hay mensajes por recuperar o almacenados
	 * @see <code>MensajeRamDao.hasStoredMessages</code>
	 * @see <code>MensajeRamDao.getPendientesFlag</code>
	 */
	public boolean hasMessages() {
		return hasPorRecuperar || new MensajeRamDao(context).hasStoredMessages(); 
	}
	
	/**
	 * Indica si hay mensajes por recuperar.
	 * @return <code>true</code> si se tiene mensajes que no se recuperaron de Medusa.
	 */
	public boolean getHasPorRecuperar() {
		// Reads the stored flag rather than the cached field.
		return new MensajeRamDao(context).getPendientesFlag();
	}
	
	/**
	 * Marca que existen o no existen mensajes por recuperar.
	 */
	public void setHasPorRecuperar(boolean hasPorRecuperar) {
		if (this.hasPorRecuperar != hasPorRecuperar) {
			this.hasPorRecuperar = hasPorRecuperar;
			MensajeRamDao mDao = new MensajeRamDao(context);
			mDao.updatePendientesFlag(hasPorRecuperar);
		}
	}
	
	/**
	 * Obtiene los mensajes de RAM.
	 * 
	 * @return El arreglo de los mensajes del dispositivo.
	 * @throws IOException 
	 */
	public ArrayList<MensajeRam> getMensajes() throws IOException {
		MensajeRamDao mDao = new MensajeRamDao(context);
		ArrayList<MensajeRam> mensajes = mDao.load();
		// Messages are fetched remotely only while the stored flag says some are pending. The flag
		// is cleared even when nothing new arrives, so the next call reads only local storage.
		if (mDao.getPendientesFlag()) {
			ArrayList<MensajeRam> nuevosMensajes = new ClienteMedusa(device).getMensajesRam();
			if (nuevosMensajes.size() > 0) {
				mensajes.addAll(nuevosMensajes);
				// The merged list is sorted oldest first by date-time. Collections.sort is stable,
				// so equal times keep their order. A null getFechaHora throws here.
				Collections.sort(mensajes, new Comparator<MensajeRam>() {
					public int compare(MensajeRam mensaje1, MensajeRam mensaje2) {
						return mensaje1.getFechaHora().compareTo(mensaje2.getFechaHora());
					}
				});
				mDao.save(mensajes);
			}
			// If getMensajesRam throws IOException, this line is skipped and the flag stays set,
			// so a later call fetches again.
			setHasPorRecuperar(false);
		}
		return mensajes;
	}
	
	/**
	 * Guarda el arreglo completo de mensajes en el disco del dispositivo.
	 * 
	 * @param mensajes El arreglo completo de mensajes por guardar.
	 */
	public void updateMensajes(ArrayList<MensajeRam> mensajes) {
		new MensajeRamDao(context).save(mensajes);
	}
	
	
}
