/*
 * Drives the Red menu screens under Robolectric: children's balances with sorting and a commission
 * change, adding a child or a sibling, and messages passed between parent, child and sibling. Each
 * test builds devices on the test server through the PruebaApp helpers, opens the app as one of
 * them, then taps ids and writes text. It then checks both the screen and what the server
 * (ClienteMedusa) or the local DAOs hold. The inherited equipo and nip fields decide which device
 * the app runs as. So a test that creates several devices puts the right one back in them before
 * guardaEquipo and abre.
 */
package mx.com.draledor.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import mx.com.draledor.PruebaApp;
import mx.com.draledor.R;
import mx.com.draledor.c.infoMiCuenta.InformacionFragment;
import mx.com.draledor.c.mensajesRam.CentroComunicacionesFragment;
import mx.com.draledor.c.mensajesRam.DetalleMensajeFragment;
import mx.com.draledor.c.mensajesRam.InfoNuevosMensajesFragment;
import mx.com.draledor.c.mensajesRam.ListaMensajesFragment;
import mx.com.draledor.c.mensajesRam.RedaccionMensajeFragment;
import mx.com.draledor.c.mensajesRam.SeleccionDestinararioFragment;
import mx.com.draledor.c.nuevohermano.AdvierteNvoHermanoFragment;
import mx.com.draledor.c.nuevohermano.NuevoHermanoFragment;
import mx.com.draledor.c.nuevohermano.NuevoHermanoResultFragment;
import mx.com.draledor.c.nuevohijo.ConfirmaNuevoHijoFragment;
import mx.com.draledor.c.nuevohijo.NuevoHijoFragment;
import mx.com.draledor.c.nuevohijo.NuevoHijoResultFragment;
import mx.com.draledor.c.saldoHijos.CambioComisionHijoFragment;
import mx.com.draledor.c.saldoHijos.ConsultaSaldoHijosFragment;
import mx.com.draledor.c.ventaTae.ImportesVentaTaeFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.dao.MensajeRamDao;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.MensajeRam;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

public class RedTest extends PruebaApp {

	/** Main menu, Red, then the option with this label. */
	private void abreRed(int opcion) throws Exception {
		abreMenu();
		toca(R.id.tvOpcionMenuRed);
		toca(opcion);
	}

	/**
	 * Always returns a NIP that differs from the current one: "1111" when nip is "0000", otherwise
	 * "0000". The wrong-NIP paths are hit whatever NIP the setup produced.
	 */
	private String nipErroneo() {
		return nip.toString().equals("0000") ? "1111" : "0000";
	}

	private String fila(int posicion, int id) {
		ListView lista = (ListView) vista(android.R.id.list);
		// populateItems lays out the list's rows so getChildAt has a view to return. Positions
		// count laid-out children, so this only reads rows that fit on screen.
		shadowOf(lista).populateItems();
		return ((TextView) lista.getChildAt(posicion).findViewById(id)).getText().toString();
	}

	@Test
	public void saldosDeLosHijosOrdenYCambioDeComision() throws Exception {
		abre();
		puntoDeVentaEnServidor("padre@example.com", "5511111111", 1000);
		Device padre = equipo;
		Nip nipPadre = nip;
		// Zoe gets 2% commission and $50, Ana 5% and $300, as the checks on "2.00%", "$50.00" and
		// "$300.00" below confirm.
		Device zoe = hijo(padre, nipPadre, "Zoe", 2, 50);
		hijo(padre, nipPadre, "Ana", 5, 300);
		// Puts the parent back in equipo and nip before saving, so the next abre runs the app as
		// the parent and not as whichever device the child setup left there.
		equipo = padre;
		nip = nipPadre;
		guardaEquipo();
		abre();

		abreRed(R.id.tvOpcionMenuSaldosHijos);
		// The wrong NIP must be refused with an aviso and leave the NIP screen open, so the right
		// one can be typed at once.
		escribe(R.id.etNip, nipErroneo());
		toca(R.id.accion_continuar);
		assertEquals("NIP INCORRECTO", aviso());
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_continuar);
		// The list is only checked after gira, so its rows and their order must survive what gira
		// does to the activity.
		gira();
		pantalla(ConsultaSaldoHijosFragment.class);
		// The default order is by name: Ana is first although she was created after Zoe.
		assertEquals("Ana", fila(0, R.id.tvColumnNombre));
		assertEquals("$300.00", fila(0, R.id.tvColumnSaldo));
		assertEquals("Zoe", fila(1, R.id.tvColumnNombre));

		// Sorting by the balance header puts the smaller balance first ($50 Zoe before $300 Ana).
		// Tapping the name header goes back to alphabetical order, which tocaFila(1) relies on to
		// select Zoe.
		toca(R.id.tvColHeaderSaldo);
		assertEquals("Zoe", fila(0, R.id.tvColumnNombre));
		assertEquals("$50.00", fila(0, R.id.tvColumnSaldo));
		toca(R.id.tvColHeaderNombre);
		assertEquals("Ana", fila(0, R.id.tvColumnNombre));

		tocaFila(1);
		assertEquals("zoe@example.com", texto(R.id.email_hijo_seleccionado));
		assertEquals(string(R.string.saldo_hijos_body_porc_comision) + " 2.00%", texto(R.id.comision_hijo_seleccionado));
		toca(R.id.accion_modificar);
		pantalla(CambioComisionHijoFragment.class);
		assertEquals("Zoe", texto(R.id.tvNombre));
		// 12 is refused as an invalid commission, while 3.5 is accepted below.
		escribe(R.id.etNuevaComision, "12");
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_modificar);
		assertEquals(string(R.string.saldo_hijos_error_comision_invalida), aviso());

		escribe(R.id.etNuevaComision, "3.5");
		escribe(R.id.etNip, nipErroneo());
		toca(R.id.accion_modificar);
		assertEquals("NIP INCORRECTO", aviso());
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_modificar);
		// After the notice the screen returns to the balances list, with the selected child's
		// commission already showing 3.50%.
		assertEquals(string(R.string.saldo_hijos_cambio_comision), aviso());
		pantalla(ConsultaSaldoHijosFragment.class);
		assertEquals(string(R.string.saldo_hijos_body_porc_comision) + " 3.50%", texto(R.id.comision_hijo_seleccionado));
		// The new commission must reach both the local SubsubdistribuidorDao and the server. The
		// server check reads index 0 and expects Zoe there, ahead of Ana.
		assertEquals(3.5, new SubsubdistribuidorDao(app).get(zoe.getIdHardware()).getPorcComision(), 0.001);
		Subsubdistribuidor enServidor = new ClienteMedusa(padre).getSubsubdistribuidores(padre.getIdHardware()).get(0);
		assertEquals(zoe.getIdHardware(), enServidor.getIdHardware());
		assertEquals(3.5, enServidor.getPorcComision(), 0.001);
	}

	@Test
	public void agregaUnHijoQueRecibeSuClave() throws Exception {
		// Starts with $500, the balance the new-child screen must show.
		arrancaPuntoDeVenta("padre@example.com", 500);

		abreRed(R.id.tvOpcionMenuAgregarHijo);
		pantalla(NuevoHijoFragment.class);
		assertEquals("$500.00", texto(R.id.tvSaldoActual));
		escribe(R.id.etNombre, "Luis Perez");
		escribe(R.id.etEmail, "luis@example.com");
		escribe(R.id.etComision, "10");
		// 10% is refused with an aviso before any confirmation screen; 4.5 goes through.
		toca(R.id.accion_ok);
		assertEquals(string(R.string.nvo_hijo_error_comision), aviso());

		escribe(R.id.etComision, "4.5");
		toca(R.id.accion_ok);
		pantalla(ConfirmaNuevoHijoFragment.class);
		gira();
		assertEquals("Luis Perez", texto(R.id.tvNombre));
		assertEquals("luis@example.com", texto(R.id.tvEmail));
		assertEquals("4.50%", texto(R.id.tvComision));
		escribe(R.id.etNip, nipErroneo());
		toca(R.id.accion_ok);
		// On this screen a wrong NIP shows an alerta rather than an aviso. No mail may reach the
		// child before the NIP is right.
		assertEquals("NIP INCORRECTO", alerta());
		assertTrue(operador.correosPara("luis@example.com").isEmpty());

		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_ok);
		pantalla(NuevoHijoResultFragment.class);
		assertEquals("Luis Perez", texto(R.id.tvNombre));
		assertEquals("4.50%", texto(R.id.tvComision));
		// The key mailed to the child must equal the idHardware the server gives the new child,
		// together with the name and 4.5% commission typed earlier.
		String clave = claveEnviadaA("luis@example.com");
		Subsubdistribuidor luis = new ClienteMedusa(equipo).getSubsubdistribuidores(equipo.getIdHardware()).get(0);
		assertEquals(clave, luis.getIdHardware());
		assertEquals("Luis Perez", luis.getNombreSubsub());
		assertEquals(4.5, luis.getPorcComision(), 0.001);

		// Accepting the result goes back to the sales amounts screen.
		toca(R.id.accion_ok);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void agregaUnHermanoConLaClaveDeLaRespuesta() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 500);

		abreRed(R.id.tvOpcionMenuAgregarHermano);
		pantalla(AdvierteNvoHermanoFragment.class);
		assertEquals("$500.00", texto(R.id.tvSaldoActual));
		toca(R.id.accion_ok);
		pantalla(NuevoHermanoFragment.class);
		escribe(R.id.etNombre, "Sucursal Norte");
		escribe(R.id.etNip, nipErroneo());
		toca(R.id.accion_ok);
		assertEquals("NIP INCORRECTO", aviso());

		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_ok);
		pantalla(NuevoHermanoResultFragment.class);
		assertEquals("Sucursal Norte", texto(R.id.tvNombre));
		assertEquals("ana@example.com", texto(R.id.tvEmail));
		// The sibling's key is shown on screen and also mailed to the requester's own address,
		// which the result screen shows as tvEmail.
		String clave = texto(R.id.tvClave);
		assertEquals(claveEnviadaA("ana@example.com"), clave);

		toca(R.id.accion_ok);
		pantalla(ImportesVentaTaeFragment.class);
		String nombreDat = equipo.getNombreDAT();
		// A device activated with that key must keep the same NombreDAT as the device that asked
		// for the sibling, and gets a NIP of its own.
		activaConClave(clave, "Caja Norte", "5522222222", 0);
		assertEquals(nombreDat, equipo.getNombreDAT());
		assertNotNull(nip);
	}

	/** Main menu, Mi cuenta, Información: this legend refreshes a list with the NIP. */
	private void actualizaEnMiCuenta(int leyenda) throws Exception {
		abreMenu();
		toca(R.id.tvOpcionMenuMiCuenta);
		toca(R.id.tvOpcionMenuInfoCuenta);
		toca(leyenda);
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_continuar);
		pantalla(InformacionFragment.class);
	}

	@Test
	public void mensajeAPadreHermanaEHijoConAvisoLecturaYBorrado() throws Exception {
		abre();
		puntoDeVentaEnServidor("padre@example.com", "5511111111", 0);
		Device padre = equipo;
		Device luis = hijo(padre, nip, "Luis", 5, 0);
		Nip nipLuis = nip;
		Device beto = hijo(luis, nipLuis, "Beto", 3, 0);
		Hermano marta = new Hermano();
		marta.setNombre("Marta");
		new ClienteTarificador().solicitaActivarHermano(luis, nipLuis, marta);
		activaConClave(marta.getClaveActivacion(), "Caja Marta", "5522222222", 0);
		Device hermana = equipo;
		Nip nipHermana = nip;
		equipo = luis;
		nip = nipLuis;
		guardaEquipo();
		abre();

		// Refreshes the siblings list, then the children list, each with the NIP. Both are needed
		// before the recipients screen can list Marta and Beto.
		actualizaEnMiCuenta(R.id.tvActualizaHermanos);
		toca(R.id.tvActualizaHijos);
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_continuar);
		toca(R.id.accion_ok);
		abreRed(R.id.tvOpcionMenuCentroMensajes);
		pantalla(CentroComunicacionesFragment.class);
		// With no messages stored, reading is disabled.
		assertFalse(vista(R.id.accion_leer).isEnabled());
		toca(R.id.accion_redactar);
		pantalla(SeleccionDestinararioFragment.class);
		// Recipients come in a fixed order: the parent first (under its fixed label), then the
		// child, then the sibling.
		assertEquals(string(R.string.trasp_padre_nombre_padre), fila(0, R.id.tvHijos_ram_list_item));
		assertEquals("Beto", fila(1, R.id.tvHijos_ram_list_item));
		assertEquals("Caja Marta", fila(2, R.id.tvHijos_ram_list_item));
		// Continuing with nothing selected is refused. accion_invertir then inverts the empty
		// selection, so all three recipients are chosen.
		toca(R.id.accion_continuar);
		assertEquals(string(R.string.comunicaciones_error_no_seleccionado), aviso());
		toca(R.id.accion_invertir);
		toca(R.id.accion_continuar);
		pantalla(RedaccionMensajeFragment.class);
		// An empty text is refused before sending.
		toca(R.id.accion_continuar);
		assertEquals(string(R.string.comunicaciones_error_falta_mensaje), aviso());
		escribe(R.id.etMensaje, "Hola a todos");
		toca(R.id.accion_continuar);
		assertEquals(string(R.string.comunicaciones_notifica_envio), aviso());
		pantalla(ImportesVentaTaeFragment.class);
		// Each recipient's copy is checked on the server, here the parent's and Beto's.
		assertEquals("Hola a todos", new ClienteMedusa(padre).getMensajesRam().get(0).getMensaje());
		assertEquals("Hola a todos", new ClienteMedusa(beto).getMensajesRam().get(0).getMensaje());

		// Switches the app to Marta's device to receive.
		equipo = hermana;
		nip = nipHermana;
		guardaEquipo();
		abre();
		actualizaEnMiCuenta(R.id.tvActualizaHermanos);
		// After the refresh, accepting leads to the new-messages screen, because a message is
		// waiting.
		toca(R.id.accion_ok);
		pantalla(InfoNuevosMensajesFragment.class);
		toca(R.id.accion_mensajes);
		pantalla(CentroComunicacionesFragment.class);
		assertTrue(vista(R.id.accion_leer).isEnabled());
		// The first fetch can't reach the server; a later one fetches again.
		Device enApp = (Device) AppController.getDevice();
		// Port 1 makes the fetch fail with the "Servidor no disponible" alerta. The real port is
		// put back before reading again.
		enApp.setPuertoMedusa((short) 1);
		toca(R.id.accion_leer);
		assertEquals("Servidor no disponible. Intente más tarde", alerta());
		enApp.setPuertoMedusa(equipo.getPuertoMedusa());
		abreRed(R.id.tvOpcionMenuCentroMensajes);
		toca(R.id.accion_leer);
		pantalla(ListaMensajesFragment.class);
		assertEquals("Hola a todos", fila(0, R.id.tvMensaje_list_item));
		// An unread message is drawn in bold.
		assertEquals(Typeface.BOLD, ((TextView) ((ListView) vista(android.R.id.list)).getChildAt(0)
				.findViewById(R.id.tvMensaje_list_item)).getTypefaceStyle());

		tocaFila(0);
		pantalla(DetalleMensajeFragment.class);
		assertEquals("Hola a todos", texto(R.id.tv_texto_mensaje));
		// The send date begins with today's date as dd/MMM/yyyy in the default locale. Opening the
		// detail marks the stored message as read.
		assertTrue(texto(R.id.tv_fecha_envio).startsWith(new SimpleDateFormat("dd/MMM/yyyy").format(new Date())));
		assertTrue(new MensajeRamDao(app).load().get(0).readed());
		app.onBackPressed();
		pantalla(ListaMensajesFragment.class);
		ListView lista = (ListView) vista(android.R.id.list);
		shadowOf(lista).populateItems();
		// Opens the row's context menu and picks its first item, which must delete the message
		// from the list and from MensajeRamDao. espera lets each step finish.
		lista.showContextMenuForChild(lista.getChildAt(0));
		espera();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		espera();
		assertEquals(0, lista.getCount());
		assertTrue(new MensajeRamDao(app).load().isEmpty());
	}

	@Test
	public void laListaDeMensajesCambiaCuandoSuVistaLoSabe() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 0);
		// One message is stored locally before the centre opens, so reading has something to show.
		ArrayList<MensajeRam> guardados = new ArrayList<MensajeRam>();
		guardados.add(new MensajeRam("Hola", new Date()));
		new MensajeRamDao(app).save(guardados);
		abreRed(R.id.tvOpcionMenuCentroMensajes);
		// retieneTareas is called before the tap, so the fetch started by accion_leer is held
		// rather than run, and the test can run it by hand.
		List<Runnable> enEspera = retieneTareas();
		toca(R.id.accion_leer);
		ListView lista = (ListView) vista(android.R.id.list);
		enEspera.get(0).run();
		// The fetch has run off the main thread: the list view must still count what its adapter holds.
		assertEquals(lista.getCount(), lista.getAdapter().getCount());
		espera();
		// Once espera lets the main thread catch up, the list shows the stored message.
		assertEquals(1, lista.getCount());
		assertEquals("Hola", fila(0, R.id.tvMensaje_list_item));
	}
}
