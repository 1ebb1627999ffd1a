/*
 * Keeps a running total of today's TAE sales and child transfers. When the date changes, it files
 * that total into per-weekday histories, which are used to project how many days the current
 * balance will last. AddTransaction and getSaldosPromedio both roll the daily total over when it
 * no longer equals the date they check. saveSumTodayToStatistics then saves both the history and a
 * fresh daily total through the DAOs. The weekday histories load lazily, at most once per
 * instance, the first time they are needed.
 */
package mx.com.draledor.m.transactions;

import android.content.Context;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import mx.com.draledor.m.dao.AcumuladoHoyDao;
import mx.com.draledor.m.dao.TransactionsStatisticsDao;
import mx.com.draledor.m.pojos.AcumuladoHoy;
import mx.com.draledor.m.pojos.Statistics;
import mx.com.draledor.m.pojos.Transaccion;

public class StatisticsProcessor {
		
	private Context context;
	private AcumuladoHoy acumHoy;
	/**
	 * Seven FIFO histories of daily totals, indexed by weekday, which stay null until
	 * loadTransactionStatistics runs.
	 */
	private DiasEstadistico[] diasSemana;
	
	public StatisticsProcessor(Context context) throws IOException {
		this.context = context;
		acumHoy = new AcumuladoHoyDao().getAcumuladoHoy(this.context);
	}

	private void loadTransactionStatistics() throws IOException {
		if (diasSemana == null) {
			diasSemana = new DiasEstadistico[7];
			for (int i = 0; i < 7; i++) {
				diasSemana[i]= new DiasEstadistico();
			}
			TransactionsStatisticsDao tsDao = new TransactionsStatisticsDao();
			tsDao.GetDiasSemana(this.context, diasSemana);
		}
	}

	public void AddTransaction(Transaccion transaccion) throws IOException {
		// Transfers to the parent never reach the daily total.
		if (transaccion.getTipo() == Transaccion.TipoTransaccion.VENTA_TAE ||
			transaccion.getTipo() == Transaccion.TipoTransaccion.TRASPASO_TAE){
		
			if (!acumHoy.equals(transaccion.getFechaHora())) {
				saveSumTodayToStatistics(transaccion.getFechaHora());
			}
			acumHoy.SumaTransaccion(transaccion.getMonto());
			AcumuladoHoyDao acumHoyDao = new AcumuladoHoyDao();
			acumHoyDao.save(this.context, acumHoy);
		}
	}

	private void saveSumTodayToStatistics(Date fecha) throws IOException {
		// A zero total is not recorded, but the daily total is reset and saved either way.
		if (acumHoy.getMonto() > 0) {
			loadTransactionStatistics();
			int dayOfWeek = acumHoy.getDiaDeLaSemana();
			// Caps each weekday history at ten entries: once it holds ten, the oldest is dropped
			// before the new total is added.
			if (diasSemana[dayOfWeek].size() > 9) {
				diasSemana[dayOfWeek].removeOldest();
			}
			diasSemana[dayOfWeek].add(acumHoy.getMonto());
			TransactionsStatisticsDao tsDao = new TransactionsStatisticsDao();
			tsDao.saveDays(context, diasSemana);
		}
		acumHoy = new AcumuladoHoy(fecha);
		AcumuladoHoyDao acumHoyDao = new AcumuladoHoyDao();
		acumHoyDao.save(this.context, acumHoy);
	}

	public boolean hasStatistics() throws IOException {
		byte diasConInfo = 0;
		if (diasSemana == null){
			loadTransactionStatistics();
		}
		for (byte i = 0; i < 7; i++) {
			if (diasSemana[i] != null && diasSemana[i].size() > 0){
				diasConInfo++;
			}
		}
		// True once at least three of the seven weekdays have any recorded total.
		return (diasConInfo >= 3);
	}
	
	/**
	 * Projects the balance for today and the next six days. saldoPorDia is indexed by offset from
	 * today, while promedioPorDia is indexed by weekday.
	 */
	public Statistics getSaldosPromedio() throws IOException {
		loadTransactionStatistics();
		
		if (!acumHoy.equals(new Date())) {
			saveSumTodayToStatistics(new Date());
		}
		
		double[] saldoPorDia = new double[7];
		double[] promedioPorDia = new double[7];

		for(int indDia = 0; indDia < 7; indDia++)
			{
			
			double montoPorDia = 0;

			if (diasSemana[indDia].size() > 0) {
				Iterator<Double> itr =  diasSemana[indDia].Iterator();
				while (itr.hasNext()) {
					montoPorDia += itr.next();
				}
				promedioPorDia[indDia] = montoPorDia/diasSemana[indDia].size();
			}
			else {
				promedioPorDia[indDia] = 0;
			}
		}
		
		Calendar cal = Calendar.getInstance(); 
		cal.setTime(new Date());
		// Gives Sunday 0 through Saturday 6.
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)-1;
		
		// Day indices starting from today, wrapping around the week
		int indiceOrden = dayOfWeek;
		int[] diasOrdenados = new int[7];
		
		for(int i = 0; i < 7; i++) {
			diasOrdenados[i] = indiceOrden;

			indiceOrden++;

			if (indiceOrden > 6)
				indiceOrden = 0;
		}
		
		double saldoActual = ConsultorSaldo.getInstance().getSaldo().getSaldo(); 
		byte numDiasSaldo = 0;
		
		// Today only loses what is still expected to be spent today. With saldoActual 500, a
		// weekday average of 120 and 50 already sold, the result is 500 - (120 - 50) = 430. If
		// sales have already passed the average, the balance stays as it is.
		if( acumHoy.getMonto() <= promedioPorDia[dayOfWeek] ) {
			saldoPorDia[0] = saldoActual - (promedioPorDia[dayOfWeek] - acumHoy.getMonto());
		}
		else {
			saldoPorDia[0] = saldoActual;
		}

		if (saldoPorDia[0] > 0) {
			numDiasSaldo = 1;
		}

		// Each following day subtracts its weekday average. When the previous balance is gone or
		// cannot cover it, the day is set to 0 and is not counted.
		for(int i = 1; i < 7; i++) {
			
			int indDia = diasOrdenados[i];
			int indDiaAnt = i-1;
			
			// Continuing the example, a next-day average of 200 leaves 230. An average of 300
			// after that exceeds 230 and gives 0, which also zeroes every later day, so
			// numDiasSaldo ends at 2.
			if( saldoPorDia[indDiaAnt] > 0 && promedioPorDia[indDia] <= saldoPorDia[indDiaAnt] ) {
				saldoPorDia[i] = saldoPorDia[indDiaAnt] - promedioPorDia[indDia];
				numDiasSaldo++;
			}
			else {
				saldoPorDia[i] = 0;
			}
		}

		return new Statistics( numDiasSaldo, saldoPorDia );
	}

	public class DiasEstadistico {

		private Queue<Double> dia;

		public DiasEstadistico() {
			dia = new LinkedList<Double>();
		}

		public void add(Double monto) {
			dia.add(monto);
		}

		public void removeOldest() {
			dia.poll();
		}

		public int size() {
			return dia.size();
		}

		public Iterator<Double> Iterator() {
			return dia.iterator();
		}
	}

}
