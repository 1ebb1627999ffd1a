/*
 * Specializes FechaReportesFragment for the movement summary. It supplies the title, background
 * and date texts, and in procesaReporte stamps the chosen date on the Movimiento and sends it with
 * the NIP through ClienteMedusa.
 */
package mx.com.draledor.c.resumenMovtos;

import java.util.Date;

import mx.com.draledor.R;
import mx.com.draledor.c.general.FechaReportesFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.communications.ResultadoSolicitud;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Movimiento;

public class SolicitudResumenFragment extends FechaReportesFragment {

	private Movimiento movto;
	
	public SolicitudResumenFragment() { }
	
	@Override
	protected void getParametros() {
		// Reads the Movimiento that ResumenMovtosController put in the arguments; procesaReporte
		// uses this field, so this must run first.
		movto = (Movimiento) getArguments().getSerializable(ResumenMovtosController.MOVIMIENTO);
	}

	@Override
	protected int getIdTitulo() {
		return R.string.resumen_movtos_titulo;
	}

	@Override
	protected int getIdImagenFondo() {
		return R.drawable.fondo_logo_resumen_movtos;
	}

	@Override
	protected int getIdTextoDia() {
		return R.string.resumen_movtos_info_dia;
	}

	@Override
	protected int getIdTituloDialogoFecha() {
		// Reuses the day text as the title of the date dialog.
		return R.string.resumen_movtos_info_dia;
	}

	@Override
	protected boolean procesaReporte(Date fecha, Nip nip) throws Exception {
		movto.setFecha(fecha);
		ClienteMedusa client = new ClienteMedusa(device);
		ResultadoSolicitud resp = client.resumenDeMovimientos(device, nip, movto);
		// A rejected reply becomes an exception carrying its description, so this method either
		// returns true or throws, never returning false.
		if(resp.isOK())
			return true;
		throw new Exception(resp.getDescResputesta());
	}
	
	@Override
	protected boolean getValidarDias() { return true; }
	@Override
	protected short getNumeroDiasPermitidos() { return 15; }
}
