/*
 * Drives the app's activation screens end to end through the helpers inherited from PruebaApp,
 * with the in-memory Operador answering the app's requests. Each test checks the screens, their
 * texts and error toasts, the mail Operador records and the Device that DeviceDao stores. From the
 * welcome screen, one path enters an activation key directly. The other goes through the
 * distributor choice, where the user can ask for information by mail, ask for a key with a
 * distributor code, or get that code from a RAM device's phone, NIP and balance. A key made for a
 * child is active as soon as it is validated, while a key asked with a distributor code waits on
 * EsperandoActFragment until Operador registers the device.
 */
package mx.com.draledor.c.activacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import mx.com.draledor.PruebaApp;
import mx.com.draledor.R;
import mx.com.draledor.c.ventaTae.ImportesVentaTaeFragment;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

public class ActivacionTest extends PruebaApp {

	/** From the welcome screen, "sin clave" opens the distributor choice (SmartRAM). */
	private void abreSinClave() throws Exception {
		abre();
		toca(R.id.decision_opcion2);
		// The title is what proves the screen changed, since the same DecisionFragment class
		// serves the welcome and the distributor choice.
		assertEquals(string(R.string.activacion_titulo_soli_clave), texto(R.id.tvTitulo));
	}

	@Test
	public void primerArranqueMuestraLaBienvenida() throws Exception {
		abre();

		pantalla(DecisionFragment.class);
		assertEquals(string(R.string.activacion_titulo_bienvenida), texto(R.id.tvTitulo));
		assertEquals(string(R.string.activacion_texto_bienvenida_01), texto(R.id.decision_text));
		assertEquals(string(R.string.activacion_boton_con_clave), texto(R.id.decision_opcion1));
		assertEquals(string(R.string.activacion_boton_sin_clave), texto(R.id.decision_opcion2));
		assertTrue(app.getSupportActionBar().isShowing());
		// The menu stays hidden until the device is activated;
		// unEquipoActivadoArrancaEnLaVentaConSuSaldo expects it visible on the sale screen.
		assertFalse(botonMenu().isVisible());
	}

	@Test
	public void pideInformacionPorCorreo() throws Exception {
		abreSinClave();
		toca(R.id.decision_opcion3);
		gira();
		pantalla(SolicitaInfoFragment.class);

		// An address with no domain after the @ must be refused with the client-side error, so the
		// test expects that toast and no change of screen.
		escribe(R.id.etEmail, "ana@correo");
		toca(R.id.accion);
		assertEquals(string(R.string.activation_error_email_incorrecto), aviso());

		escribe(R.id.etEmail, "ana@example.com");
		toca(R.id.accion);
		pantalla(EsperandoInfoFragment.class);
		assertEquals("ana@example.com", texto(R.id.tvEmail));
		// Operador.solicitaInfo mails the address once and records it, so exactly one mail means
		// one request reached it.
		assertEquals(1, operador.correosPara("ana@example.com").size());

		toca(R.id.esperando_button);
		pantalla(DecisionFragment.class);
		assertEquals(string(R.string.activacion_titulo_envia_info), texto(R.id.tvTitulo));
		assertTrue(texto(R.id.decision_text).contains("ana@example.com"));
	}

	@Test
	public void pideClaveDeActivacionConfirmandoElDistribuidor() throws Exception {
		abreSinClave();
		toca(R.id.decision_opcion1);
		pantalla(SolicitudClaveFragment.class);

		escribe(R.id.etNombre, "Ana Lopez");
		escribe(R.id.etCveDAT, "NOEXISTE");
		escribe(R.id.etEmail, "ana@example.com");
		toca(R.id.accion_solicitar);
		// For an unknown distributor key, Operador.verificaDat and solicitaActivacion reply with
		// code 1 and this description, and the app is expected to show that description as it
		// came.
		assertEquals("La clave de distribuidor no existe", aviso());

		// Operador looks the key up with an exact map lookup, so this lower-case key with a
		// trailing space only passes if the app trims it and upper-cases it before sending.
		escribe(R.id.etCveDAT, "datmascel ");
		toca(R.id.accion_solicitar);
		pantalla(ConfirmaActivacionFragment.class);
		assertEquals("DATMASCEL", texto(R.id.tvDistribuidor));

		toca(R.id.confirma_button);
		pantalla(DecisionFragment.class);
		assertEquals(string(R.string.activacion_titulo_clave_enviada), texto(R.id.tvTitulo));
		assertTrue(texto(R.id.decision_text).contains("ana@example.com"));
		// Operador.nuevaClave always builds keys of exactly 8 characters, and the same key is
		// mailed, so the mailed key must have that length.
		assertTrue(claveEnviadaA("ana@example.com").length() == 8);
		assertEquals(Device.EstadoActivacion.CLAVE_ENVIADA, new DeviceDao().getDevice(app).getEstadoActivacion());
	}

	@Test
	public void conUnEquipoRamObtieneElDistribuidorYPideClave() throws Exception {
		abre();
		puntoDeVentaEnServidor("ram@example.com", "5587654321", 0);
		abreSinClave();
		toca(R.id.decision_opcion2);
		pantalla(SolicitudRAMFragment.class);

		escribe(R.id.etNumero1, "5587654321");
		escribe(R.id.etImporte, "0");
		// Whatever the device's real NIP is, this picks the other of "0000" and "1111", so
		// Operador.validaRam's NIP check fails and it answers with the mismatch text.
		escribe(R.id.etNip, nip.toString().equals("0000") ? "1111" : "0000");
		toca(R.id.accion_solicitar);
		assertEquals("Los datos del equipo RAM no coinciden", aviso());

		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_solicitar);
		pantalla(SolicitudClaveFragment.class);
		// Operador.validaRam returns the key of the distributor at the top of the device's parent
		// chain; the app must fill the field with it and lock it.
		assertEquals("DATMASCEL", texto(R.id.etCveDAT));
		assertFalse(vista(R.id.etCveDAT).isEnabled());

		escribe(R.id.etNombre, "Ana Lopez");
		escribe(R.id.etEmail, "nueva@example.com");
		toca(R.id.accion_solicitar);
		assertEquals(string(R.string.activacion_titulo_clave_enviada), texto(R.id.tvTitulo));
		assertEquals(1, operador.correosPara("nueva@example.com").size());
	}

	@Test
	public void activaConUnaClaveActivaDeInmediato() throws Exception {
		abre();
		puntoDeVentaEnServidor("padre@example.com", "5511111111", 100);
		// Operador.activaHijo creates the child with activoAlValidar set, so validating its key
		// registers the device at once and replies TELEFONO_ACTIVO "S". That is why the flow below
		// skips the waiting screen.
		new ClienteTarificador().solicitaActivarHijo(equipo, nip,
				new Subsubdistribuidor("Luis", "", 5, Email.parse("luis@example.com")));
		String clave = claveEnviadaA("luis@example.com");

		toca(R.id.decision_opcion1);
		pantalla(ActivarEquipoFragment.class);
		toca(R.id.accion_activar);
		// An empty key must be rejected on the device with this toast before any other field is
		// checked.
		assertEquals(string(R.string.activation_error_cve_activacion_vacia), aviso());

		// Keys use only upper-case letters and digits and Operador matches them exactly, so the
		// lower-cased key works only if the app upper-cases it.
		escribe(R.id.etClaveAct, clave.toLowerCase());
		escribe(R.id.etCaja, "Caja Luis");
		escribe(R.id.etNumero1, "5522222222");
		toca(R.id.accion_activar);
		pantalla(FinActivacionFragment.class);
		String nipNuevo = texto(R.id.tvNip);
		// Operador.registra gives a new device a NIP formatted as %04d, hence exactly four digits.
		assertTrue(nipNuevo.matches("[0-9]{4}"));

		toca(R.id.ok_button);
		pantalla(ImportesVentaTaeFragment.class);
		Device guardado = new DeviceDao().getDevice(app);
		assertEquals(Device.EstadoActivacion.TELEFONO_ACTIVADO, guardado.getEstadoActivacion());
		// Operador uses the activation key itself as the device's hardware id, so the saved id
		// equals the mailed key in upper case.
		assertEquals(clave, guardado.getIdHardware());
		assertEquals("luis@example.com", guardado.getEmail().toString());
	}

	@Test
	public void unaCajaConDosPuntosYPuntoYComaLlegaEnteraAlServidorYDeVuelta() throws Exception {
		abre();
		new ClienteTarificador().solicitaActivacion("Ana Lopez", "DATMASCEL", Email.parse("ana@example.com"), null);
		// The caja holds a colon and a semicolon on purpose; the assertion below checks that they
		// travel to Operador and come back unchanged.
		activaConClave(claveEnviadaA("ana@example.com"), "Caja: Centro; 2", "5511111111", 0);

		// The child's activation reply names its parent by the caja the server stored.
		assertEquals("Caja: Centro; 2", hijo(equipo, nip, "Luis", 5, 0).getNombreDAT());
	}

	@Test
	public void unEquipoSinEstadoDeActivacionSeGuardaYSeLee() throws Exception {
		abre();
		Device sinEstado = new Device();
		sinEstado.setCaja("Caja 1");
		new DeviceDao().saveDevice(app, sinEstado);

		assertEquals("Caja 1", new DeviceDao().getDevice(app).getCaja());
		// A Device saved with no activation state must read back as null, not as a default state.
		assertEquals(null, new DeviceDao().getDevice(app).getEstadoActivacion());
	}

	/** From the welcome screen, activates with a key that waits for the operator's registration. */
	private void activaConClavePendiente() throws Exception {
		abre();
		new ClienteTarificador().solicitaActivacion("Ana Lopez", "DATMASCEL", Email.parse("ana@example.com"), null);
		toca(R.id.decision_opcion1);
		escribe(R.id.etClaveAct, claveEnviadaA("ana@example.com"));
		escribe(R.id.etCaja, "Caja 1");
		escribe(R.id.etNumero1, "5512345678");
		toca(R.id.accion_activar);
		// Keys from Operador.solicitaActivacion have activoAlValidar false, so validaClave only
		// moves the device to ESPERANDO_REGISTRO and replies TELEFONO_ACTIVO "N". The app must
		// therefore stop on the waiting screen.
		pantalla(EsperandoActFragment.class);
	}

	@Test
	public void activaConUnaClavePendienteYEsperaElRegistro() throws Exception {
		activaConClavePendiente();
		// Operador.validaClave sends the parent distributor's name and the first contact phone
		// from its line in distribuidores.txt, and this screen shows them.
		assertEquals("Mas Celular Distribucion", texto(R.id.tvDistribuidor));
		assertEquals("5550100001", texto(R.id.tvTel1));

		// Operador.estadoActivacion registers a device that is waiting, so the next status query
		// finds it active and returns its new NIP.
		toca(R.id.ok_button);
		pantalla(FinActivacionFragment.class);
		assertTrue(texto(R.id.tvNip).matches("[0-9]{4}"));
		toca(R.id.ok_button);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void alVolverAAbrirSigueDondeSeQuedo() throws Exception {
		activaConClavePendiente();

		// Opening again must restore the waiting screen from the saved state, including the
		// distributor data received before.
		abre();
		pantalla(EsperandoActFragment.class);
		assertEquals("Mas Celular Distribucion", texto(R.id.tvDistribuidor));
	}

	@Test
	public void unEquipoActivadoArrancaEnLaVentaConSuSaldo() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 500);

		pantalla(ImportesVentaTaeFragment.class);
		// The balance is shown with a dollar sign and two decimals, so 500 reads "$500.00".
		assertEquals("$500.00", texto(R.id.tvSaldoActual));
		assertTrue(botonMenu().isVisible());
		abreMenu();
		pantalla(mx.com.draledor.c.mainMenu.MainMenuFragment.class);

		vuelveConProcesoNuevo();
		pantalla(ImportesVentaTaeFragment.class);
		assertEquals("$500.00", texto(R.id.tvSaldoActual));
	}
}
