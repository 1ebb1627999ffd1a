/*
 * Adapts the shared date-selection screen to the daily report. Its hooks pick the title,
 * background and dialog title by report type, and procesaReporte fetches the chosen day's
 * movements through the server client. Results are written into the list and Date objects received
 * in the arguments, using clear/addAll and setTime, instead of being returned, so anything holding
 * those same objects sees the new contents.
 */
package mx.com.draledor.c.diarioMovimientos;

import java.util.ArrayList;
import java.util.Date;

import mx.com.draledor.R;
import mx.com.draledor.c.general.FechaReportesFragment;
import mx.com.draledor.m.communications.ClienteMedusa;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Transaccion;

/**
 * Fragmento para seleccionar la fecha y solicitar el reporte de ventas o
 * traspasos.
 * 
 */
public class SelectorFechaDiarioFragment extends FechaReportesFragment {

    private DiarioMovimientosController.TipoDeDiario tipoReporte;
    
    /**
     * Fecha del reporte.
     */
    private Date fechaReporte;

    /**
     * Lista de movimientos.
     */
    private ArrayList<Transaccion> movimientos;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void getParametros() {
        // Reads the type, date and list the controller put in the arguments; procesaReporte later
        // writes into the last two.
        tipoReporte = (DiarioMovimientosController.TipoDeDiario) getArguments().getSerializable(DiarioMovimientosController.TIPO_REPORTE);
        fechaReporte = (Date) getArguments().getSerializable(DiarioMovimientosController.FECHA_REPORTE); 
        movimientos = (ArrayList<Transaccion>) getArguments().getSerializable(DiarioMovimientosController.LISTA_MOVIMIENTOS);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIdTitulo() {
        // Any type other than VENTAS, null included, is treated as transfers, as in the other
        // hooks.
        return tipoReporte == DiarioMovimientosController.TipoDeDiario.VENTAS ? R.string.rep_ventas_tae_titulo : R.string.rep_traspasos_saldo_titulo;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIdImagenFondo() {
        return tipoReporte == DiarioMovimientosController.TipoDeDiario.VENTAS ? R.drawable.fondo_rep_ventas_tae : R.drawable.fondo_rep_traspaso_saldo;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIdTituloDialogoFecha() {
        return tipoReporte == DiarioMovimientosController.TipoDeDiario.VENTAS ? R.string.rep_ventas_tae_titulo : R.string.rep_traspasos_saldo_titulo;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected int getIdTextoDia() {
        return R.string.rep_ventas_tae_el_dia;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean getValidarDias() {
        // Day-range validation is turned off for this report, and the count of allowed days
        // returned below is 0.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected short getNumeroDiasPermitidos() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean procesaReporte(Date fecha, Nip nip) throws Exception {
        // device comes from the base class and is passed both to the client and to each request.
        ClienteMedusa medusa = new ClienteMedusa(device);
        ArrayList<Transaccion> movimientosMedusa;
        if (tipoReporte == DiarioMovimientosController.TipoDeDiario.VENTAS) {
            // Sales and transfers use separate requests, both taking the device, the NIP and the
            // chosen date; any exception goes to the caller of procesaReporte.
            movimientosMedusa = medusa.solicitaDiarioVentas(device, nip, fecha);
        } else {
            movimientosMedusa = medusa.solicitaDiarioTraspasos(device, nip, fecha);
        }
        // Clearing and then adding replaces the contents without replacing the list object.
        movimientos.clear();
        movimientos.addAll(movimientosMedusa);
        // setTime moves the existing Date to the chosen day instead of assigning a new object, so
        // the same Date instance is kept.
        fechaReporte.setTime(fecha.getTime());
        // Returns true whenever the request completes without an exception.
        return true;
    }
}
