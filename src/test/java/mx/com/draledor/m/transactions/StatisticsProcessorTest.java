/*
 * Tests StatisticsProcessor under Robolectric against its stored data: a seven-slot history, one
 * slot per weekday, saved through TransactionsStatisticsDao, and today's running total kept by
 * AcumuladoHoyDao. The tests check that a total left from an earlier day is archived when a new
 * sale arrives. They also check the balance projected day by day from the weekday averages and the
 * balance held by the ConsultorSaldo singleton.
 */
package mx.com.draledor.m.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mx.com.draledor.m.dao.AcumuladoHoyDao;
import mx.com.draledor.m.dao.TransactionsStatisticsDao;
import mx.com.draledor.m.pojos.AcumuladoHoy;
import mx.com.draledor.m.pojos.Statistics;
import mx.com.draledor.m.pojos.Transaccion;

@RunWith(RobolectricTestRunner.class)
public class StatisticsProcessorTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Stores this much sold on the weekdays that lie these many days after today. */
	private void historia(double monto, int... diasDespues) throws Exception {
		StatisticsProcessor.DiasEstadistico[] dias = new StatisticsProcessor.DiasEstadistico[7];
		for (int i = 0; i < 7; i++)
			dias[i] = new StatisticsProcessor(context).new DiasEstadistico();
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so slot 0 is Sunday. The modulo wraps the week: on a
		// Saturday, hoy is 6 and 2 days later lands in slot (6+2)%7 = 1, Monday.
		int hoy = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		for (int d : diasDespues)
			dias[(hoy + d) % 7].add(monto);
		new TransactionsStatisticsDao().saveDays(context, dias);
	}

	private static Transaccion venta(double monto) {
		Transaccion venta = new Transaccion(Transaccion.TipoTransaccion.VENTA_TAE);
		venta.setMonto(monto);
		return venta;
	}

	@Test
	public void elTotalDeUnDiaAnteriorSeArchivaEnSuDiaDeLaSemana() throws Exception {
		// With history only on the weekdays two and three days ahead, hasStatistics is still
		// false; adding yesterday's archived total is what turns it true below.
		historia(100, 2, 3);
		assertFalse(new StatisticsProcessor(context).hasStatistics());

		Calendar ayer = Calendar.getInstance();
		ayer.add(Calendar.DAY_OF_YEAR, -1);
		AcumuladoHoy acumuladoAyer = new AcumuladoHoy(ayer.getTime());
		acumuladoAyer.SumaTransaccion(80);
		new AcumuladoHoyDao().save(context, acumuladoAyer);

		// Because the stored total belongs to yesterday, this sale archives the 80 in yesterday's
		// weekday and starts today's total over at 50, not 130.
		new StatisticsProcessor(context).AddTransaction(venta(50));

		assertTrue(new StatisticsProcessor(context).hasStatistics());
		assertEquals(50, new AcumuladoHoyDao().getAcumuladoHoy(context).getMonto(), 0);
	}

	@Test
	public void proyectaElSaldoRestandoLoQueFaltaVenderCadaDia() throws Exception {
		// Every weekday averages 100. With a balance of 250 and 30 already sold today, 70 remain
		// for today, giving 250-70 = 180. Tomorrow gives 180-100 = 80, and the next day would go
		// below zero, so it is 0. Two days keep a positive balance.
		historia(100, 0, 1, 2, 3, 4, 5, 6);
		// ConsultorSaldo is a singleton, so this balance is shared state that the projection
		// reads.
		ConsultorSaldo.getInstance().setSaldo(250);
		StatisticsProcessor estadisticas = new StatisticsProcessor(context);
		estadisticas.AddTransaction(venta(30));

		Statistics saldos = estadisticas.getSaldosPromedio();
		assertEquals(180, saldos.getSaldoDelDia(0), 0.001);
		assertEquals(80, saldos.getSaldoDelDia(1), 0.001);
		assertEquals(0, saldos.getSaldoDelDia(2), 0.001);
		assertEquals(2, saldos.getDiasSaldo());

		// Once today sold more than its average, today keeps the whole balance.
		estadisticas.AddTransaction(venta(100));
		// After 30+100 = 130 sold against an average of 100, nothing is left to subtract for
		// today.
		assertEquals(250, estadisticas.getSaldosPromedio().getSaldoDelDia(0), 0.001);
	}
}
