/*
 * Supplies the statement-specific pieces to the shared date-and-NIP request screen: texts,
 * background image, a 15-day limit on how far back the chosen date may lie, and the remote query
 * itself. procesaReporte runs after the base class has verified the NIP. It refills the list
 * received from the controller so the next screen sees the results.
 */
package mx.com.draledor.c.estadoCuenta;

import java.util.ArrayList;
import java.util.Date;

import mx.com.draledor.R;
import mx.com.draledor.c.general.FechaReportesFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Movimiento;

/**
 * 
 * Solicita los parametros al usuario para consultar sus movimientos del Resumen General
 *
 */
public class SolicitudEdoCtaFragment extends FechaReportesFragment {

	private ArrayList<Movimiento> movimientos;
	
	@Override
	protected void getParametros() {
		movimientos = (ArrayList<Movimiento>) getArguments().getSerializable(EstadoDeCuentaController.LISTA_MOVIMIENTOS);
	}
	
	@Override
    protected int getIdTitulo() {
		return R.string.edo_cta_titulo;
	}
	
	@Override
	protected int getIdImagenFondo() {
		return R.drawable.fondo_logo_edo_cta;
	}
	
	@Override
	protected int getIdTituloDialogoFecha() {
		return R.string.resumen_movtos_info_dia;
	}
	
	@Override
	protected boolean procesaReporte(Date fecha, Nip nip) throws Exception {
		ArrayList<Movimiento> movtosMedusa = new ClienteMedusa(device).solicitaEstadoCuenta(device, nip, fecha);
		// Cleared and refilled in place rather than replaced, because the controller passes this
		// same list on to the results screen.
		movimientos.clear();
		movimientos.addAll(movtosMedusa);
		return true;
	}
	
	@Override
	protected boolean getValidarDias() {
		return true;
	}
	
	@Override
	protected short getNumeroDiasPermitidos() {
		return 15;
	}

	@Override
	protected int getIdTextoDia() {
		return R.string.resumen_movtos_info_dia;
	}
}
