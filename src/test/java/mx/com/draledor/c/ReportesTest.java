/*
 * Checks the Reportes screens against one fixed set of movements built by conMovimientos. The
 * sales, transfers, deposit and refused sale are done through the same TransactionProcessor and
 * ClienteMedusa the screens use, then the reports are opened from the menu. Every report asks for
 * a date from a DatePickerDialog and a NIP. eligeFecha and consulta stand in for the date pick.
 * enFila and filas read rows through the list's adapter. The Transaccion fields keep what
 * processing wrote on each movement, so screens can be compared with its hour and authorization
 * key.
 */
package mx.com.draledor.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

import mx.com.draledor.PruebaApp;
import mx.com.draledor.R;
import mx.com.draledor.c.datePicker.DatePickerDialog;
import mx.com.draledor.c.depositos.Banco;
import mx.com.draledor.c.diarioMovimientos.DetalleDiarioMovimientosFragment;
import mx.com.draledor.c.diarioMovimientos.DiarioMovimientosFragment;
import mx.com.draledor.c.diarioMovimientos.SelectorFechaDiarioFragment;
import mx.com.draledor.c.estadoCuenta.DetalleMovimientoFragment;
import mx.com.draledor.c.estadoCuenta.EstadoDeCuentaResultFragment;
import mx.com.draledor.c.estadoCuenta.SolicitudEdoCtaFragment;
import mx.com.draledor.c.resumenMovtos.ResumenMovtosResultFragment;
import mx.com.draledor.c.resumenMovtos.SolicitudResumenFragment;
import mx.com.draledor.c.ultimosMov.DetalleUltimoMovimientoFragment;
import mx.com.draledor.c.ultimosMov.UltimosMovimientosFragment;
import mx.com.draledor.c.ventaTae.ImportesVentaTaeFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.pojos.Deposito;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.TransactionProcessor;

public class ReportesTest extends PruebaApp {

	/**
	 * Set only by conMovimientos. They stay null in tests that don't call it.
	 */
	private Transaccion venta, traspaso, alPadre, rechazada;

	/**
	 * A point of sale with $1,000 and a child Luis (10%) whose list the app stored as the transfer
	 * screen stores it; then, as the screens call the app's TransactionProcessor: a sale of $100,
	 * $110 to Luis ($10 of it commission), $50 to the parent, a $200 deposit and a $5,000 sale the
	 * server refuses. Balance left: $940.
	 */
	private void conMovimientos() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 1000);
		// Luis is created with a 10% commission. That is why a $110 transfer shows $100 under
		// Traspasos and $10 under Comision in the summaries.
		new ClienteTarificador().solicitaActivarHijo(equipo, nip,
				new Subsubdistribuidor("Luis", "", 10, Email.parse("luis@example.com")));
		ArrayList<Subsubdistribuidor> hijos = new ClienteMedusa(equipo).getSubsubdistribuidores(equipo.getIdHardware());
		// Saving the server's children list locally lets the reports show "Luis" instead of his
		// id.
		new SubsubdistribuidorDao(app).save(hijos);

		TransactionProcessor tp = TransactionProcessor.getInstance(AppController.getDevice(), app);
		venta = transaccion(Transaccion.TipoTransaccion.VENTA_TAE, "5587654321", 100);
		tp.realizaVenta(venta, nip);
		traspaso = transaccion(Transaccion.TipoTransaccion.TRASPASO_TAE, hijos.get(0).getIdHardware(), 110);
		tp.realizaTraspaso(traspaso, nip);
		// A transfer to the parent takes no destination.
		alPadre = transaccion(Transaccion.TipoTransaccion.TRASPASO_AL_PADRE, null, 50);
		tp.realizaTraspasoAlPadre(alPadre, nip);
		Deposito deposito = new Deposito(Banco.BANORTE);
		deposito.setImporte(200);
		deposito.setReferencia("REF200");
		// The deposit is sent straight to the server. The $1,000 start and this $200 both count as
		// Compras: 1,000 + 200 = 1,200. The balance left is 1,200 - 100 - 110 - 50 = 940.
		assertTrue(new ClienteMedusa(equipo).notificaDeposito(equipo, deposito, nip).isOK());
		rechazada = transaccion(Transaccion.TipoTransaccion.VENTA_TAE, "5599999999", 5000);
		tp.realizaVenta(rechazada, nip);
		// A $5,000 sale is over the balance, so the server answers with code 1. The reports show
		// it as "Saldo insuficiente".
		assertEquals(1, rechazada.getCodRespuesta());
	}

	private static Transaccion transaccion(Transaccion.TipoTransaccion tipo, String destino, double monto) {
		// Only type, destination and amount are set; the processor fills in hour, authorization
		// and result.
		Transaccion t = new Transaccion(tipo);
		t.setDestino(destino);
		t.setMonto(monto);
		return t;
	}

	/** Main menu → Reportes → the option with this label. */
	private void abreReporte(int idOpcion) throws Exception {
		abreMenu();
		toca(R.id.tvOpcionMenuReportes);
		toca(idOpcion);
	}

	/** Picks the day so many days back in the date picker the report screen opens (its tag is its title). */
	private void eligeFecha(int idTituloDialogo, int diasAtras) {
		toca(R.id.btnFecha);
		// The dialog fragment is looked up by a tag equal to its title string, so idTituloDialogo
		// must match the title the report screen gave it.
		DatePickerDialog dialogo = (DatePickerDialog) app.getSupportFragmentManager().findFragmentByTag(string(idTituloDialogo));
		Calendar dia = Calendar.getInstance();
		dia.add(Calendar.DAY_OF_YEAR, -diasAtras);
		// Calls onDateSet directly instead of touching the picker. Calendar.MONTH is zero-based,
		// as onDateSet expects.
		dialogo.onDateSet(((android.app.DatePickerDialog) dialogo.getDialog()).getDatePicker(),
				dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
		// espera after dismiss lets the screen take the new date before the NIP is written.
		dialogo.dismiss();
		espera();
	}

	private void consulta(int idTituloDialogo, int diasAtras, String nipUsuario) {
		eligeFecha(idTituloDialogo, diasAtras);
		escribe(R.id.etNip, nipUsuario);
		toca(R.id.accion_ok);
	}

	/** The text of a view in a row of the list on screen. */
	private String enFila(int posicion, int id) {
		ListView lista = (ListView) vista(android.R.id.list);
		// Builds the row from the adapter rather than from laid-out children, so any position can
		// be read without populating the list.
		View fila = lista.getAdapter().getView(posicion, null, lista);
		return ((TextView) fila.findViewById(id)).getText().toString();
	}

	private int filas() {
		return ((ListView) vista(android.R.id.list)).getAdapter().getCount();
	}

	private static String fecha(String patron, int diasAtras) {
		Calendar dia = Calendar.getInstance();
		dia.add(Calendar.DAY_OF_YEAR, -diasAtras);
		// Formats a day diasAtras back in the default locale, as the screens format it. For
		// example, fecha("dd/MMM", 2) is the day two days ago.
		return new SimpleDateFormat(patron, Locale.getDefault()).format(dia.getTime());
	}

	@Test
	public void ultimosMovimientosDelMasNuevoAlMasViejoConNombresYDetalle() throws Exception {
		conMovimientos();
		abre();
		abreReporte(R.id.tvOpcionMenuUltimosMovimientos);

		pantalla(UltimosMovimientosFragment.class);
		// Five movements were made but four rows show: the deposit is not among the last
		// movements. The newest is first, so the refused sale is row 0 and the first sale row 3.
		assertEquals(4, filas());
		assertEquals("5599999999", enFila(0, R.id.tvColumnDestino));
		assertEquals(string(R.string.trasp_padre_nombre_padre), enFila(1, R.id.tvColumnDestino));
		assertEquals("Luis", enFila(2, R.id.tvColumnDestino));
		assertEquals("TR", enFila(2, R.id.tvColumnTipo));
		assertEquals("5587654321", enFila(3, R.id.tvColumnDestino));

		tocaFila(2);
		pantalla(DetalleUltimoMovimientoFragment.class);
		assertEquals(traspaso.getHora(), texto(R.id.tvHora));
		assertEquals("Traspaso al Hijo", texto(R.id.tvTipo));
		assertEquals("Luis", texto(R.id.tvDestino));
		// This detail shows the amount without decimals, "$110", unlike the lists' "$110.00".
		assertEquals("$110", texto(R.id.tvMonto));
		// A successful movement's result text is the same string as the result column header.
		assertEquals(string(R.string.ultimos_movtos_col_head_resultado), texto(R.id.tvResultado));
		assertEquals(traspaso.getCveAutorizacion(), texto(R.id.tvFolioAut));

		toca(R.id.accion_ok);
		pantalla(UltimosMovimientosFragment.class);
		tocaFila(0);
		assertEquals("Saldo insuficiente", texto(R.id.tvResultado));
		// A refused sale has no authorization key, so its row is hidden.
		assertEquals(View.GONE, vista(R.id.trFolioAut).getVisibility());
	}

	@Test
	public void resumenDeMovimientosDeLosUltimos15Dias() throws Exception {
		conMovimientos();
		abreReporte(R.id.tvOpcionMenuResumenMovimientos);
		toca(R.id.btnFecha);
		gira();
		pantalla(SolicitudResumenFragment.class);

		// Fifteen days back is the furthest accepted date. gira before and after checks that the
		// request and the result survive it.
		consulta(R.string.resumen_movtos_info_dia, 15, nip.toString());
		gira();
		pantalla(ResumenMovtosResultFragment.class);
		assertEquals(fecha("dd/MMM/yyyy", 15), texto(R.id.tvFecha));
		// The account began inside the range, so the opening balance is $0.00. Traspasos is $100,
		// the transfer without its $10 commission.
		assertEquals("$0.00", texto(R.id.tvSaldoInicial));
		assertEquals("$1,200.00", texto(R.id.tvCompras));
		assertEquals("$100.00", texto(R.id.tvVentas));
		assertEquals("$100.00", texto(R.id.tvTraspasos));
		assertEquals("$50.00", texto(R.id.tvTraspasosPadre));
		assertEquals("$10.00", texto(R.id.tvComision));
		assertEquals("$940.00", texto(R.id.tvSaldoFinal));

		toca(R.id.accion_ok);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void unaFechaPasadaDelLimiteYUnNipErroneoSeAvisan() throws Exception {
		arrancaPuntoDeVenta("ana@example.com", 100);
		abreReporte(R.id.tvOpcionMenuResumenMovimientos);

		// Sixteen days back is refused, with the limit 15 put into the error text. A wrong NIP at
		// 15 days shows an alerta. Both leave the request screen open.
		consulta(R.string.resumen_movtos_info_dia, 16, nip.toString());
		assertEquals(String.format(string(R.string.resumen_movtos_error_fecha), 15), aviso());
		pantalla(SolicitudResumenFragment.class);

		consulta(R.string.resumen_movtos_info_dia, 15, nip.toString().equals("0000") ? "1111" : "0000");
		assertEquals("NIP INCORRECTO", alerta());
		pantalla(SolicitudResumenFragment.class);
	}

	@Test
	public void estadoDeCuentaUnaFilaPorDiaYSuDetalle() throws Exception {
		conMovimientos();
		abreReporte(R.id.tvOpcionMenuEstadoDeCuenta);
		pantalla(SolicitudEdoCtaFragment.class);

		consulta(R.string.resumen_movtos_info_dia, 2, nip.toString());
		pantalla(EstadoDeCuentaResultFragment.class);
		// Two days back gives three rows: two days ago, yesterday and today. Only today has
		// movements.
		assertEquals(3, filas());
		assertEquals(fecha("dd/MMM", 2), enFila(0, R.id.tvColumnDia));
		assertEquals("$0.00", enFila(0, R.id.tvColumnSaldo));
		assertEquals("$0.00", enFila(1, R.id.tvColumnSaldo));
		assertEquals(fecha("dd/MMM", 0), enFila(2, R.id.tvColumnDia));
		assertEquals("$1,200.00", enFila(2, R.id.tvColumnEntradas));
		// Salidas counts 100 + 110 + 50 = 260. The refused $5,000 sale is left out.
		assertEquals("$260.00", enFila(2, R.id.tvColumnSalidas));
		assertEquals("$940.00", enFila(2, R.id.tvColumnSaldo));

		tocaFila(2);
		pantalla(DetalleMovimientoFragment.class);
		assertEquals(fecha("dd/MMM/yyyy", 0), texto(R.id.tvFecha));
		assertEquals("$1,200.00", texto(R.id.tvCompras));
		assertEquals("$100.00", texto(R.id.tvVentas));
		assertEquals("$100.00", texto(R.id.tvTraspasos));
		assertEquals("$50.00", texto(R.id.tvTraspasosPadre));
		assertEquals("$10.00", texto(R.id.tvComision));

		toca(R.id.accion_ok);
		pantalla(EstadoDeCuentaResultFragment.class);
		toca(R.id.accion_ok);
		pantalla(ImportesVentaTaeFragment.class);
	}

	@Test
	public void diariosDeVentasYDeTraspasosDelDiaConDetalle() throws Exception {
		conMovimientos();
		abreReporte(R.id.tvOpcionMenuReporteVentas);
		pantalla(SelectorFechaDiarioFragment.class);

		consulta(R.string.rep_ventas_tae_titulo, 0, nip.toString());
		pantalla(DiarioMovimientosFragment.class);
		assertEquals(string(R.string.rep_ventas_tae_titulo), texto(R.id.tvTitulo));
		// The sales diary lists both sales, including the refused one. The hour column shows the
		// first five characters of the hour the processor recorded.
		assertEquals(2, filas());
		assertEquals("5587654321", enFila(0, R.id.tvColumnDestino));
		assertEquals("$100.00", enFila(0, R.id.tvColumnMonto));
		assertEquals(venta.getHora().substring(0, 5), enFila(0, R.id.tvColumnHora));
		tocaFila(0);
		pantalla(DetalleDiarioMovimientosFragment.class);
		assertEquals(string(R.string.rep_ventas_tae_titulo_detalle), texto(R.id.tvTitulo));
		assertEquals("Caja ana", texto(R.id.tvNombreCaja));
		assertEquals(venta.getCveAutorizacion(), texto(R.id.tvFolioAut));
		toca(R.id.accion_ok);
		tocaFila(1);
		assertEquals("Saldo insuficiente", texto(R.id.tvError));
		// The first ok leaves the detail, the second leaves the diary.
		toca(R.id.accion_ok);
		toca(R.id.accion_ok);
		pantalla(ImportesVentaTaeFragment.class);

		abreReporte(R.id.tvOpcionMenuReporteTraspasos);
		consulta(R.string.rep_traspasos_saldo_titulo, 0, nip.toString());
		pantalla(DiarioMovimientosFragment.class);
		assertEquals(2, filas());
		assertEquals("Luis", enFila(0, R.id.tvColumnDestino));
		// The diary shows the $110 sent to Luis, while the summaries split it into $100 plus $10
		// commission.
		assertEquals("$110.00", enFila(0, R.id.tvColumnMonto));
		assertEquals(string(R.string.trasp_padre_nombre_padre), enFila(1, R.id.tvColumnDestino));
		tocaFila(0);
		assertEquals(string(R.string.rep_traspasos_saldo_titulo_detalle), texto(R.id.tvTitulo));
		assertEquals("$110.00", texto(R.id.tvMonto));
		assertEquals("Luis", texto(R.id.tvDestino));
		assertEquals(traspaso.getCveAutorizacion(), texto(R.id.tvFolioAut));
	}
}
