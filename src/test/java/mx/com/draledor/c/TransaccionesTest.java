/*
 * Drives the Movimientos flows under Robolectric: air-time sales, pending transactions found at
 * start-up, days-of-balance statistics, transfers to a child and to the parent, and deposit
 * notices. Each test starts a point of sale with a known balance and works the screens. It then
 * checks the balance shown, and also what TransaccionDao, LastTransactionsListDao or the server
 * recorded. Two tests change a stored transaction before abre, so the app meets it when it starts
 * again.
 */
package mx.com.draledor.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import mx.com.draledor.PruebaApp;
import mx.com.draledor.R;
import mx.com.draledor.c.depositos.FechaDepositoFragment;
import mx.com.draledor.c.depositos.ReferenciaDepositoFragment;
import mx.com.draledor.c.depositos.ResultadoDepositoFragment;
import mx.com.draledor.c.transactionResult.DiasSaldoFragment;
import mx.com.draledor.c.transactionResult.SaleResultFragment;
import mx.com.draledor.c.transactionResult.TraspasoResultFragment;
import mx.com.draledor.c.traspasoHijos.ImporteTraspasoFragment;
import mx.com.draledor.c.ventaTae.ImportesVentaTaeFragment;
import mx.com.draledor.c.ventaTae.TelefonoVentaTaeFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dao.LastTransactionsListDao;
import mx.com.draledor.m.dao.TransaccionDao;
import mx.com.draledor.m.dao.TransactionsStatisticsDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.Statistics;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.StatisticsProcessor;

import com.jjoe64.graphview.LineGraphView;

public class TransaccionesTest extends PruebaApp {

	/** From the amounts screen: an amount, the phone twice and a NIP. */
	private void vende(int idImporte, String telefono, String nipVenta) {
		// Each amount button leads to the phone screen. The number goes into two fields, which
		// must both be filled.
		toca(idImporte);
		pantalla(TelefonoVentaTaeFragment.class);
		escribe(R.id.etNumero1, telefono);
		escribe(R.id.etNumero2, telefono);
		escribe(R.id.etNip, nipVenta);
		toca(R.id.accion_solicitar);
	}

	private void abreMovimientos(int idOpcion) throws Exception {
		abreMenu();
		toca(R.id.tvOpcionMenuMovimientos);
		toca(idOpcion);
	}

	@Test
	public void vendeTiempoAire() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 500);
		gira();
		pantalla(ImportesVentaTaeFragment.class);

		vende(R.id.ib_tae_100_pesos, "5598765432", nip.toString());
		pantalla(SaleResultFragment.class);
		gira();
		assertEquals("5598765432", texto(R.id.tvTelefono));
		assertTrue(texto(R.id.tvFolio_aut).matches("[0-9]{8}"));
		// Balance after the sale: 500 - 100 = 400. The authorization key shown is eight digits.
		assertEquals("$400.00", texto(R.id.tvSaldoActual));

		// The newest finished sale is at the head of the last-transactions list, with the same key
		// and amount as the screen.
		Transaccion guardada = new LastTransactionsListDao(app).getTransactionList().peek();
		assertEquals(Transaccion.Status.TERMINADA, guardada.getStatus());
		assertEquals(texto(R.id.tvFolio_aut), guardada.getCveAutorizacion());
		assertEquals(100, guardada.getMonto(), 0);
	}

	@Test
	public void unaVentaSinSaldoOConNipIncorrectoTerminaEnSuMensaje() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 150);

		// $200 is over the $150 balance, so it is refused before the phone screen. A $100 sale
		// with a wrong NIP ends in an alerta and stays on the phone screen.
		toca(R.id.ib_tae_200_pesos);
		assertEquals(string(R.string.venta_tae_error_saldo_insuficiente), aviso());
		pantalla(ImportesVentaTaeFragment.class);

		vende(R.id.ib_tae_100_pesos, "5598765432", nip.toString().equals("0000") ? "1111" : "0000");
		assertEquals("NIP INCORRECTO", alerta());
		pantalla(TelefonoVentaTaeFragment.class);
	}

	@Test
	public void confirmaLaTransaccionPendienteAntesDeOtra() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 500);
		vende(R.id.ib_tae_050_pesos, "5598765432", nip.toString());
		String folio = texto(R.id.tvFolio_aut);
		// The reply of the sale was lost: the app still holds it as pending.
		Transaccion ultima = new TransaccionDao().getTransaction(app);
		ultima.setStatus(Transaccion.Status.PENDIENTE);
		new TransaccionDao().saveTransaction(app, ultima);

		abre();
		// The app finds the sale on the server: it shows the original key and marks the stored
		// copy TERMINADA.
		pantalla(SaleResultFragment.class);
		assertEquals(folio, texto(R.id.tvFolio_aut));
		assertEquals(Transaccion.Status.TERMINADA, new TransaccionDao().getTransaction(app).getStatus());

		toca(R.id.ok_button);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void unaTransaccionPendienteQueNoLlegoSeInformaComoNoRealizada() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 500);
		Transaccion perdida = new Transaccion(Transaccion.TipoTransaccion.VENTA_TAE);
		perdida.setMonto(20);
		perdida.setDestino("5598765432");
		perdida.setStatus(Transaccion.Status.PENDIENTE);
		// This pending sale was never sent. At start-up the app must report it as not done and
		// leave the balance at $500.
		new TransaccionDao().saveTransaction(app, perdida);

		abre();
		assertTrue(alerta().endsWith("La transaccion no se realizo"));
		pantalla(ImportesVentaTaeFragment.class);
		assertEquals("$500.00", texto(R.id.tvSaldoActual));
	}

	@Test
	public void muestraLosDiasDeSaldoConElTotalDeHoy() throws Exception {
		abre();
		puntoDeVentaEnServidor("ana@example.com", "5512345678", 500);
		guardaEquipo();
		// 300 sold on every weekday before today.
		StatisticsProcessor.DiasEstadistico[] historia = new StatisticsProcessor.DiasEstadistico[7];
		for (int i = 0; i < 7; i++) {
			// DiasEstadistico is an inner class, so each instance needs an outer
			// StatisticsProcessor.
			historia[i] = new StatisticsProcessor(app).new DiasEstadistico();
			historia[i].add(300.0);
		}
		new TransactionsStatisticsDao().saveDays(app, historia);
		abre();

		vende(R.id.ib_tae_100_pesos, "5598765432", nip.toString());
		toca(R.id.ok_button);
		vende(R.id.ib_tae_050_pesos, "5598765432", nip.toString());
		// Today's two sales total 150, against a 300 history. The result screen then offers the
		// days-of-balance button.
		assertEquals(View.VISIBLE, vista(R.id.dias_saldo_button).getVisibility());
		toca(R.id.dias_saldo_button);

		DiasSaldoFragment dias = pantalla(DiasSaldoFragment.class);
		// 500 - 100 - 50 = 350.
		assertEquals("$350.00", texto(R.id.tvSaldoActual));
		// Today's remaining average is what today has not sold yet: 350 - (300 - 150).
		Statistics estadistica = (Statistics) dias.getArguments().getSerializable(DiasSaldoFragment.INFO_DIAS_SALDO);
		assertEquals(200, estadistica.getSaldoDelDia(0), 0.001);
		LineGraphView grafica = (LineGraphView) ((android.view.ViewGroup) vista(R.id.graph_view)).getChildAt(0);
		assertEquals(string(R.string.dias_saldo_titulo) + ": 1", grafica.getTitle());
	}

	@Test
	public void traspasaAUnHijoConSuComision() throws Exception {
		abre();
		puntoDeVentaEnServidor("padre@example.com", "5511111111", 500);
		Device padre = equipo;
		Nip nipPadre = nip;
		Device hijo = hijo(padre, nipPadre, "Luis", 5, 0);
		equipo = padre;
		nip = nipPadre;
		guardaEquipo();
		abre();

		abreMovimientos(R.id.tvOpcionMenuTraspasoHijos);
		gira();
		tocaFila(0);
		toca(R.id.btnOK);
		pantalla(ImporteTraspasoFragment.class);
		escribe(R.id.etImporteTraspaso, "100");
		// With a 5% commission, $100 becomes $105 to send. The parent keeps 500 - 105 = 395, and
		// the child's balance on the server is 105.
		assertEquals("$105.00", texto(R.id.tvMontoTraspaso));
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_solicitar);

		pantalla(TraspasoResultFragment.class);
		assertEquals("Luis", texto(R.id.tvNombreSubsub));
		assertEquals("$395.00", texto(R.id.tvSaldoActual));
		assertEquals(105, new ClienteMedusa(hijo).getSaldo(hijo.getIdHardware()).getSaldo(), 0.001);
	}

	@Test
	public void alRefrescarLosHijosSuListaCambiaCuandoLaVistaLoSabe() throws Exception {
		abre();
		puntoDeVentaEnServidor("padre@example.com", "5511111111", 500);
		Device padre = equipo;
		Nip nipPadre = nip;
		hijo(padre, nipPadre, "Luis", 5, 0);
		equipo = padre;
		guardaEquipo();
		abre();
		abreMovimientos(R.id.tvOpcionMenuTraspasoHijos);
		// Zoe is added on the server after the screen loaded, so only a refresh can show her.
		hijo(padre, nipPadre, "Zoe", 3, 0);
		List<Runnable> enEspera = retieneTareas();
		toca(R.id.ibRefrescarHijos);
		ListView lista = (ListView) vista(android.R.id.list);
		// The download is still held, so the list keeps the one child it loaded when it opened.
		assertEquals(1, lista.getCount());
		enEspera.get(0).run();
		// The download has run off the main thread: the list view must still count what its adapter holds.
		assertEquals(lista.getCount(), lista.getAdapter().getCount());
		espera();
		assertEquals(2, lista.getCount());
	}

	@Test
	public void traspasaAlPadre() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 500);

		abreMovimientos(R.id.tvOpcionMenuTraspasoPadre);
		escribe(R.id.etImporteTraspaso, "50");
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_solicitar);

		pantalla(TraspasoResultFragment.class);
		assertEquals("$50.00", texto(R.id.tvMontoTraspaso));
		// 500 - 50 = 450. The stored last transaction must be of type TRASPASO_AL_PADRE.
		assertEquals("$450.00", texto(R.id.tvSaldoActual));
		assertEquals(Transaccion.TipoTransaccion.TRASPASO_AL_PADRE,
				new TransaccionDao().getTransaction(app).getTipo());
	}

	@Test
	public void notificaUnDepositoYSeAcredita() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 0);

		abreMovimientos(R.id.tvOpcionMenuNotificacionDeposito);
		gira();
		// Row 0 is the bank the result must name as BANAMEX.
		tocaFila(0);
		toca(R.id.btnHoraDeposito);
		gira();
		pantalla(FechaDepositoFragment.class);
		toca(R.id.btnHoraDeposito);
		// The time picker is found by a tag equal to its label string. onTimeSet is called on it
		// directly, with no view.
		TimePickerDialog.OnTimeSetListener hora = (TimePickerDialog.OnTimeSetListener)
				app.getSupportFragmentManager().findFragmentByTag(string(R.string.notifica_body_hora));
		hora.onTimeSet(null, 18, 30);
		toca(R.id.btnOK);
		// 18:30 is refused as out of range; 10:15 is accepted.
		assertEquals(string(R.string.error_rango_hora), aviso());

		hora.onTimeSet(null, 10, 15);
		toca(R.id.btnOK);
		pantalla(ReferenciaDepositoFragment.class);
		gira();
		escribe(R.id.etImporteDeposito, "250");
		escribe(R.id.etReferenciaDeposito, "REF123");
		escribe(R.id.etNip, nip.toString());
		toca(R.id.accion_notificar);

		pantalla(ResultadoDepositoFragment.class);
		assertEquals("$250.00", texto(R.id.tvImporteDeposito));
		assertEquals("REF123", texto(R.id.tvReferenciaDeposito));
		assertTrue(texto(R.id.tvDescripcionDeposito).contains("BANAMEX"));
		toca(R.id.btnOK);
		pantalla(ImportesVentaTaeFragment.class);
		// The notified $250 is credited on top of the starting $0.
		assertEquals("$250.00", texto(R.id.tvSaldoActual));
	}
}
