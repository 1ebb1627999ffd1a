/*
 * Serializable callback that receives a transaction once it has been confirmed.
 */
package mx.com.draledor.m.transactions;

import java.io.Serializable;

import mx.com.draledor.m.pojos.Transaccion;

public interface TransactionResultListener extends Serializable {
	
	void showTransactionResult(Transaccion transaccion);
}
