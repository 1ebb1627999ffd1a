/*
 * Runs the account screens of an activated point of sale against the server started in-process:
 * account information with sibling and child refresh behind a NIP prompt, NIP change, NIP
 * regeneration by mail, and the about screens. Each test starts with arrancaPuntoDeVenta, which
 * fills equipo and nip, and then checks three things: what the screen shows, what the server
 * accepts through servidorAcepta, and what the DAOs stored locally. gira calls in the middle of
 * flows check that a screen survives being rebuilt.
 */
package mx.com.draledor.c;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import mx.com.draledor.PruebaApp;
import mx.com.draledor.R;
import mx.com.draledor.c.acercaDe.AcercaDeDirectorioFragment;
import mx.com.draledor.c.acercaDe.AcercaDeFragment;
import mx.com.draledor.c.acercaDe.AcercaDeProductosFragment;
import mx.com.draledor.c.cambiarNip.AvisoNipModificadoFragment;
import mx.com.draledor.c.cambiarNip.AvisoNipRegeneradoFragment;
import mx.com.draledor.c.cambiarNip.CambiarNipFragment;
import mx.com.draledor.c.cambiarNip.SolicitarNuevoNipFragment;
import mx.com.draledor.c.infoMiCuenta.InformacionFragment;
import mx.com.draledor.c.requestNip.RequestNipFragment;
import mx.com.draledor.c.ventaTae.ImportesVentaTaeFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.dao.HermanoDao;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

public class CuentaTest extends PruebaApp {

	/** Main menu → Mi cuenta → the option given. */
	private void abreMiCuenta(int opcion) throws Exception {
		// Each toca idles the main looper, so the view tapped next is already on screen.
		abreMenu();
		toca(R.id.tvOpcionMenuMiCuenta);
		toca(opcion);
	}

	/** Whether the server takes this NIP for the device. */
	private boolean servidorAcepta(String nipProbado) throws Exception {
		// The check goes straight to the server with a new client, so it reflects the server's
		// state and not the screen's.
		return new ClienteMedusa(equipo).verificaNip(equipo, Nip.parse(nipProbado)).isOK();
	}

	private static String otroNip(String nip) {
		// Always differs from its argument: "1111" gives "2222", and any other NIP gives "1111".
		return nip.equals("1111") ? "2222" : "1111";
	}

	@Test
	public void informacionDeLaCuentaYActualizaHermanosEHijos() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 100);
		Hermano hermano = new Hermano();
		hermano.setNombre("Caja Norte");
		// The sibling and the child are created on the server only; the app still has nothing
		// stored locally for them.
		new ClienteTarificador().solicitaActivarHermano(equipo, nip, hermano);
		new ClienteTarificador().solicitaActivarHijo(equipo, nip,
				new Subsubdistribuidor("Luis", "", 5, Email.parse("luis@example.com")));

		abreMiCuenta(R.id.tvOpcionMenuInfoCuenta);
		pantalla(InformacionFragment.class);
		assertEquals(equipo.getIdHardware(), texto(R.id.tvIDTelefono));
		assertEquals("ana@example.com", texto(R.id.tvEmail));
		assertEquals("Caja ana", texto(R.id.tvCaja));
		assertEquals("Mas Celular Distribucion", texto(R.id.tvProveedor));
		// Until a refresh runs, the screen shows local data, which is still empty.
		assertEquals("(Sin hermanos)", texto(R.id.tvHermanos));
		assertEquals("(Sin hijos)", texto(R.id.tvHijos));

		toca(R.id.tvActualizaHermanos);
		pantalla(RequestNipFragment.class);
		assertEquals(string(R.string.mi_cuenta_solicitar_nip), texto(R.id.tvTextoDialogo));
		escribe(R.id.etNip, otroNip(nip.toString()));
		toca(R.id.accion_continuar);
		// A wrong NIP leaves the user on the NIP prompt with a toast and changes nothing.
		assertEquals("NIP INCORRECTO", aviso());
		pantalla(RequestNipFragment.class);

		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_continuar);
		pantalla(InformacionFragment.class);
		assertEquals("Caja Norte", texto(R.id.tvHermanos));
		assertEquals("(Sin hijos)", texto(R.id.tvHijos));
		// The refresh stores the sibling locally with the activation key the server gave it.
		assertEquals(hermano.getClaveActivacion(), new HermanoDao(app).load().get(0).getClaveActivacion());

		toca(R.id.tvActualizaHijos);
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_continuar);
		pantalla(InformacionFragment.class);
		assertEquals("Caja Norte", texto(R.id.tvHermanos));
		assertEquals("Luis", texto(R.id.tvHijos));
		// The child is stored with the mailed activation key as its idHardware.
		assertEquals(claveEnviadaA("luis@example.com"), new SubsubdistribuidorDao(app).load().get(0).getIdHardware());

		toca(R.id.accion_ok);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void siLaPlataformaCaeAlActualizarHermanosLoDice() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 100);
		abreMiCuenta(R.id.tvOpcionMenuInfoCuenta);
		toca(R.id.tvActualizaHermanos);
		escribe(R.id.etNip, nip.toString());
		// The NIP check goes through; the server falls before the siblings are asked for.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			private int tareas = 0;

			public void execute(Runnable tarea) {
				// The count starts at 1, so the first task meets the server still running and the
				// second meets it stopped.
				if (++tareas == 2) {
					try {
						servidor.stop();
					} catch (IOException e) {
						// stop() throws IOException, which execute cannot declare, so it is
						// wrapped in an unchecked exception.
						throw new IllegalStateException(e);
					}
				}
				tarea.run();
			}
		});
		toca(R.id.accion_continuar);

		assertEquals(string(R.string.resumen_movtos_error_plataforma), alerta());
		// The failed refresh stores no siblings.
		assertEquals(0, new HermanoDao(app).load().size());
	}

	@Test
	public void cambiaElNip() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 100);
		String viejo = nip.toString(), nuevo = otroNip(viejo);

		abreMiCuenta(R.id.tvOpcionMenuCambiarNip);
		// The screen is rebuilt before any input, so the flow that follows runs on the restored
		// fragment.
		gira();
		pantalla(CambiarNipFragment.class);
		escribe(R.id.etNipActual, viejo);
		escribe(R.id.etNipNuevo, nuevo);
		// The confirmation differs from the new NIP, which brings up the mismatch message.
		escribe(R.id.etNipConfirmar, otroNip(nuevo));
		toca(R.id.accion_cambiar);
		assertEquals(string(R.string.cambio_nip_error_diferentes), aviso());

		escribe(R.id.etNipActual, nuevo);
		escribe(R.id.etNipConfirmar, nuevo);
		toca(R.id.accion_cambiar);
		// The current-NIP field now holds a value the server rejects; the next lines check that
		// the screen stays and the old NIP still works.
		assertEquals("NIP INCORRECTO", aviso());
		pantalla(CambiarNipFragment.class);
		assertTrue(servidorAcepta(viejo));

		escribe(R.id.etNipActual, viejo);
		toca(R.id.accion_cambiar);
		pantalla(AvisoNipModificadoFragment.class);
		assertTrue(texto(R.id.tvAvisoModificado).contains(string(R.string.cambio_nip_aviso_modificado1)));
		assertTrue(servidorAcepta(nuevo));
		// After a successful change, the server accepts only the new NIP.
		assertFalse(servidorAcepta(viejo));

		toca(R.id.btnOK);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void regeneraElNipPorCorreo() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 100);

		abreMiCuenta(R.id.tvOpcionMenuCambiarNip);
		toca(R.id.accion_regenerar);
		pantalla(SolicitarNuevoNipFragment.class);
		assertEquals("ana@example.com", texto(R.id.tvEmail));

		toca(R.id.btnOK);
		pantalla(AvisoNipRegeneradoFragment.class);
		assertEquals("ana@example.com", texto(R.id.tvEmail));
		List<String> correos = operador.correosPara("ana@example.com");
		Matcher m = Pattern.compile("nuevo NIP es ([0-9]{4})").matcher(correos.get(correos.size() - 1));
		assertTrue(m.find());
		String nuevo = m.group(1);
		assertTrue(servidorAcepta(nuevo));
		// The regenerated NIP can be the same as the old one, so the old one is checked for
		// rejection only when they differ.
		if (!nuevo.equals(nip.toString()))
			assertFalse(servidorAcepta(nip.toString()));

		toca(R.id.btnOK);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void acercaDeMuestraElLogoElDirectorioYLosProductos() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 100);

		abreMenu();
		// The activity is rebuilt with the menu open and again on the about screen, so the
		// listener and the icon id in the fragment arguments must survive rotation.
		gira();
		toca(R.id.tvOpcionMenuAcercaDe);
		gira();
		pantalla(AcercaDeFragment.class);
		ImageView logo = (ImageView) vista(R.id.ivLogoApp);
		assertEquals(R.drawable.logo_smart_ram, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertEquals(string(R.string.acerca_de_directorio), texto(R.id.tvDirectorio));
		assertEquals(string(R.string.acerca_de_productos), texto(R.id.tvProductos));

		toca(R.id.tvDirectorio);
		pantalla(AcercaDeDirectorioFragment.class);
		toca(R.id.tvEmailMarcos);
		// getNextStartedActivity takes the intent out of the queue; the mail intent is wrapped in
		// a chooser.
		Intent selector = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
		Intent correo = selector.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] { "marcos@example.com" }, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Back returns from the directory to the about screen.
		app.onBackPressed();
		toca(R.id.tvProductos);
		gira();
		pantalla(AcercaDeProductosFragment.class);
		assertEquals(string(R.string.acerca_de_body_pvfacil), texto(R.id.tvUrlProducto));
		toca(R.id.tvUrlProducto);
		Intent navegador = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navegador.getAction());
		assertEquals(string(R.string.acerca_de_url_pvfacil), navegador.getDataString());

		// The first tap on the product logo switches the text and link to the second product; a
		// second tap returns to the about screen.
		toca(R.id.ivLogoProducto);
		assertEquals(string(R.string.acerca_de_body_ram3g_net), texto(R.id.tvUrlProducto));
		toca(R.id.tvUrlProducto);
		assertEquals(string(R.string.acerca_de_url_ram3g_net), shadowOf(app).getNextStartedActivity().getDataString());

		toca(R.id.ivLogoProducto);
		pantalla(AcercaDeFragment.class);
	}
}
