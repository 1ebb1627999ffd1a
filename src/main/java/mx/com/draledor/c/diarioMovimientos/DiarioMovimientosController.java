/*
 * Drives the daily movements report as a sequence of three screens. showReport opens the date
 * selector with a new, empty list and today's date; the selector fills that list and resets that
 * date, and its callback makes the controller show the list. Picking a row shows the detail, and
 * the list's back button, which sends null, goes to the main screen. The controller is
 * Serializable because its anonymous listeners keep a reference to it and travel inside fragment
 * argument Bundles; the fields movimientos and fechaReporte are the state the screens share.
 */
package mx.com.draledor.c.diarioMovimientos;

import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.FechaReportesFragment;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;

public class DiarioMovimientosController implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Bundle keys shared with the fragments of this package; each screen reads the keys the
     * controller puts here.
     */
    public static final String RESULT_LISTENER = "mx.com.draledor.c.diarioMovimientos.DiarioMovimientosController.result_listener";
    public static final String TIPO_REPORTE = "mx.com.draledor.c.diarioMovimientos.DiarioMovimientosController.tipo_reporte";
    public static final String FECHA_REPORTE = "mx.com.draledor.c.diarioMovimientos.DiarioMovimientosController.fecha_reporte";
    public static final String LISTA_MOVIMIENTOS = "mx.com.draledor.c.diarioMovimientos.DiarioMovimientosController.lista_movimientos";
    public static final String TRANSACCION = "mx.com.draledor.c.diarioMovimientos.DiarioMovimientosController.transaccion";

    /**
     * Fecha del reporte.
     */
    private Date fechaReporte;

    /**
     * Ventas o traspasos.
     */
    private TipoDeDiario tipoReporte;

    /**
     * Lista de movimientos.
     */
    private ArrayList<Transaccion> movimientos;
    
    /**
     * Constructor.
     */
    public DiarioMovimientosController(TipoDeDiario tipoReporte) {
        this.tipoReporte = tipoReporte;
    }
    
    /**
     * Muestra el reporte.
     */
    public void showReport() {
        // Reset on every call, so a report started again begins from today with an empty list.
        fechaReporte = new Date(); //la fecha de hoy.
        movimientos = new ArrayList<>(); //arranca vacía.
        Bundle args = new Bundle();
        args.putSerializable(FechaReportesFragment.DEVICE, AppController.getDevice());
        args.putSerializable(LISTA_MOVIMIENTOS, movimientos);
        args.putSerializable(FECHA_REPORTE, fechaReporte); 
        args.putSerializable(TIPO_REPORTE, tipoReporte);
        // The selector's callback ignores its result code and always continues to the list.
        args.putSerializable(FechaReportesFragment.RESULT_LISTENER, new CallbackListener() {
            private static final long serialVersionUID = 2437834768700022612L;

            @Override
            public void callbackMethod(int result) {
                showDiarioMovimientos();
            }
        });
        AppController.cambiaFragment(new SelectorFechaDiarioFragment(), args, AppController.BackStackState.ADD_TO_STACK);
    }

    /**
     * Muestra la lista de movimientos
     */
    private void showDiarioMovimientos(){
        // Only transfer reports get their destinations translated to names; sales are shown as
        // received.
        if(tipoReporte == TipoDeDiario.TRASPASOS){
            sustituyeNombreSubsub();
        }
        Bundle args = new Bundle();
        args.putSerializable(LISTA_MOVIMIENTOS, movimientos);
        args.putSerializable(FECHA_REPORTE, fechaReporte); 
        args.putSerializable(TIPO_REPORTE, tipoReporte);
        args.putSerializable(RESULT_LISTENER, new SeleccionListener<Transaccion>() {
            private static final long serialVersionUID = -5537976525164056769L;
            @Override
            public void setResultadoSeleccion(Transaccion transaccion) {
                // Null is what the list's back button sends, so it leaves the report for the main
                // screen.
                if (transaccion == null){
                    AppController.showMainScreen();
                } else {
                    showDetalleDiarioMovimientos(transaccion);
                }
            }
        });
        AppController.cambiaFragment(new DiarioMovimientosFragment(), args, AppController.BackStackState.ADD_TO_STACK);
    }
    
    private void showDetalleDiarioMovimientos(Transaccion transaccion){
        Bundle args = new Bundle();
        args.putSerializable(TRANSACCION, transaccion); 
        args.putSerializable(RESULT_LISTENER, new CallbackListener() {
            private static final long serialVersionUID = -2469767934698845222L;
            @Override
            public void callbackMethod(int result) {
                AppController.getReference().onBackPressed();
            }
        });
        // The detail is not added to the back stack; its OK button calls onBackPressed on the
        // activity.
        AppController.cambiaFragment(new DetalleDiarioMovimientosFragment(), args, AppController.BackStackState.NOT_IN_STACK);
    }
    
    private void sustituyeNombreSubsub() {
        ArrayList<Subsubdistribuidor> subsubs;
        try {
            // An IOException while loading falls back to an empty list, which leaves TRASPASO_TAE
            // destinations as they arrived.
            SubsubdistribuidorDao dao = new SubsubdistribuidorDao(AppController.getReference()
                    .getApplicationContext());
            subsubs = dao.load();
        } catch (IOException e) {
            subsubs = new ArrayList<Subsubdistribuidor>();
        }
        for(Transaccion movto : movimientos){
            if(movto.getTipo() == Transaccion.TipoTransaccion.TRASPASO_TAE){
                for(Subsubdistribuidor ss : subsubs){
                    // For TRASPASO_TAE the destination holds a hardware id; the first subsub with
                    // a matching id supplies the name, and the entry is changed in place.
                    if(ss.getIdHardware().equals(movto.getDestino())){
                        movto.setDestino(ss.getNombreSubsub());
                        break;
                    }
                }
            } else if(movto.getTipo() == Transaccion.TipoTransaccion.TRASPASO_AL_PADRE){
                // Every transfer to the parent shows one fixed name from resources; any other type
                // is left untouched.
                movto.setDestino(AppController.getReference().getResources().getString(R.string.trasp_padre_nombre_padre));
            }
        }
    }

    
    
    /**
     * Chooses between sales and transfers, which sets the titles, images and server request used
     * by the screens.
     */
    public enum TipoDeDiario {
        VENTAS, TRASPASOS
    }
}
