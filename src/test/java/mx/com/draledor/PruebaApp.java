package mx.com.draledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import mx.com.draledor.c.AppController;
import mx.com.draledor.c.depositos.Banco;
import mx.com.draledor.c.mensajesRam.ListaMensajesFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.mensajesRam.MessageManager;
import mx.com.draledor.m.pojos.ContactoDAT;
import mx.com.draledor.m.pojos.Deposito;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.transactions.ConsultorSaldo;
import servidor.Operador;
import servidor.ServidorOperador;

/**
 * Runs the app as a phone would, against the stand-in server started in-process. Background work
 * runs at once on the test's thread; the main looper is idled after every action.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {
	protected ServidorOperador servidor;
	protected Operador operador;
	protected ActivityController<AppController> controller;
	protected AppController app;
	protected Device equipo;
	protected Nip nip;

	@Before
	public void iniciaServidor() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable tarea) {
				tarea.run();
			}
		});
		Context context = RuntimeEnvironment.getApplication();
		servidor = new ServidorOperador(context.getResources().getInteger(R.integer.puerto_tarificador));
		servidor.start();
		operador = servidor.getOperador();
	}

	@After
	public void detieneServidor() throws Exception {
		servidor.stop();
	}

	/** From now on background work waits in the list returned, until the test runs it. */
	protected static List<Runnable> retieneTareas() {
		final List<Runnable> enEspera = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new java.util.concurrent.Executor() {
			public void execute(Runnable tarea) {
				enEspera.add(tarea);
			}
		});
		return enEspera;
	}

	/** The process starts anew: no static state of an earlier run of the app survives. */
	protected static void reiniciaProceso() throws Exception {
		estatico(AppController.class, "appInfo", null);
		estatico(AppController.class, "verificadorMensajes", null);
		estatico(AppController.class, "device", null);
		estatico(AppController.class, "isMenuBarVisible", false);
		estatico(MessageManager.class, "instance", null);
		estatico(ListaMensajesFragment.class, "recuperando", false);
		ConsultorSaldo.getInstance().setSaldo(0);
	}

	private static void estatico(Class<?> clase, String campo, Object valor) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, valor);
	}

	/** Launches the app as its icon does; an earlier activity is closed and the process restarted. */
	protected AppController abre() throws Exception {
		if (controller != null)
			controller.pause().stop().destroy();
		reiniciaProceso();
		controller = Robolectric.buildActivity(AppController.class).setup();
		app = controller.get();
		espera();
		return app;
	}

	/**
	 * The phone turns: Android writes the activity's state as it writes it for an app sent to the
	 * background, and builds the activity anew from it in the same process.
	 */
	protected void gira() throws Exception {
		reconstruye(false);
	}

	/** Android ended the app's process in the background; the user comes back to it. */
	protected void vuelveConProcesoNuevo() throws Exception {
		reconstruye(true);
	}

	private void reconstruye(boolean procesoNuevo) throws Exception {
		Bundle estado = new Bundle();
		controller.pause().stop().saveInstanceState(estado);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(estado);
		parcel.recycle();
		controller.destroy();
		if (procesoNuevo)
			reiniciaProceso();
		controller = Robolectric.buildActivity(AppController.class).setup(estado);
		app = controller.get();
		espera();
	}

	protected static void espera() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment pantalla() {
		espera();
		return app.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	protected <T extends Fragment> T pantalla(Class<T> clase) {
		Fragment f = pantalla();
		assertNotNull("no screen shown", f);
		assertEquals(clase, f.getClass());
		return clase.cast(f);
	}

	protected View vista(int id) {
		View v = pantalla().getView().findViewById(id);
		assertNotNull("no view " + app.getResources().getResourceEntryName(id), v);
		return v;
	}

	protected void toca(int id) {
		vista(id).performClick();
		espera();
	}

	protected void escribe(int id, String texto) {
		((TextView) vista(id)).setText(texto);
	}

	protected String texto(int id) {
		return ((TextView) vista(id)).getText().toString();
	}

	protected void tocaFila(int posicion) {
		ListView lista = (ListView) vista(android.R.id.list);
		shadowOf(lista).populateItems();
		shadowOf(lista).performItemClick(posicion);
		espera();
	}

	protected static String aviso() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the alert on screen; OK closes it. */
	protected static String alerta() {
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no alert shown", dialogo);
		String mensaje = shadowOf(dialogo).getMessage().toString();
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		espera();
		return mensaje;
	}

	protected String string(int id) {
		return app.getResources().getString(id);
	}

	/** The key in the last mail the server sent to this address. */
	protected String claveEnviadaA(String email) {
		List<String> correos = operador.correosPara(email);
		Matcher m = Pattern.compile("clave de activacion es (\\w+)").matcher(correos.get(correos.size() - 1));
		m.find();
		return m.group(1);
	}

	/**
	 * Activates on the server the device with this key, as ActivarEquipoFragment and
	 * EsperandoActFragment activate it, with this balance deposited; equipo and nip keep it.
	 */
	protected void activaConClave(String clave, String caja, String telefono, double saldo) throws Exception {
		equipo = new Device();
		equipo.setIdHardware(clave);
		equipo.setCaja(caja);
		new ClienteTarificador().validaClaveActivacion(equipo, new ContactoDAT(), telefono);
		nip = new ClienteMedusa(equipo).solicitaStatusActivacion(equipo);
		if (saldo > 0) {
			Deposito deposito = new Deposito(Banco.BANAMEX);
			deposito.setImporte((float) saldo);
			deposito.setReferencia("INICIAL");
			new ClienteMedusa(equipo).notificaDeposito(equipo, deposito, nip);
		}
	}

	/** A new point of sale of a distributor, activated on the server. Needs an open app. */
	protected void puntoDeVentaEnServidor(String email, String telefono, double saldo) throws Exception {
		new ClienteTarificador().solicitaActivacion("Ana Lopez", "DATMASCEL", Email.parse(email), null);
		activaConClave(claveEnviadaA(email), "Caja " + email.substring(0, email.indexOf('@')), telefono, saldo);
	}

	/** A child of padre, activated with the key the server mailed it, with this balance. */
	protected Device hijo(Device padre, Nip nipPadre, String nombre, double comision, double saldo) throws Exception {
		String email = nombre.toLowerCase() + "@example.com";
		new ClienteTarificador().solicitaActivarHijo(padre, nipPadre,
				new Subsubdistribuidor(nombre, "", comision, Email.parse(email)));
		activaConClave(claveEnviadaA(email), "Caja " + nombre, "5522222222", saldo);
		return equipo;
	}

	/** Stores equipo as the app stores it at the end of its activation. */
	protected void guardaEquipo() throws Exception {
		equipo.setEstadoActivacion(Device.EstadoActivacion.TELEFONO_ACTIVADO);
		new DeviceDao().saveDevice(app, equipo);
	}

	/** An activated point of sale with this balance, started as a user starts the app. */
	protected void arrancaPuntoDeVenta(String email, double saldo) throws Exception {
		abre();
		puntoDeVentaEnServidor(email, "5512345678", saldo);
		guardaEquipo();
		abre();
	}

	/** The main-menu button of the action bar. */
	protected MenuItem botonMenu() throws Exception {
		Field f = AppController.class.getDeclaredField("mainMenuItem");
		f.setAccessible(true);
		return (MenuItem) f.get(app);
	}

	protected void abreMenu() throws Exception {
		app.onOptionsItemSelected(botonMenu());
		espera();
	}
}
