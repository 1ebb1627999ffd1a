/*
 * Holds the device's current balance for the whole process. The holder class creates the single
 * instance on the first getInstance call, starting at 0.0. initialize replaces it with the balance
 * ClienteMedusa returns for the hardware id, and setSaldo changes it in place.
 */
package mx.com.draledor.m.transactions;

import java.io.IOException;

import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Saldo;

public class ConsultorSaldo {
	private Saldo saldo;

	private ConsultorSaldo() {
		saldo = new Saldo(0.0);
	}
	
	private static class ConsultorSaldoHolder {
		public static final ConsultorSaldo instance = new ConsultorSaldo(); 
	}
	
	public static ConsultorSaldo getInstance() {
		return ConsultorSaldoHolder.instance;
	}
	
	public void initialize(DeviceInfo device) throws IOException {
		ClienteMedusa medusa = new ClienteMedusa(device);
		saldo = medusa.getSaldo(device.getIdHardware());
	}
	
	public Saldo getSaldo() {
		return saldo.getClone();
	}

	public void setSaldo(double nvoSaldo) {
		saldo.setSaldo(nvoSaldo);
	}
}
