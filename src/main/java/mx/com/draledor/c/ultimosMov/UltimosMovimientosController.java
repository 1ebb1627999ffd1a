/*
 * Builds the list of recent transactions from storage and opens the screens for the list and for
 * each item. The constructor loads the subdistributors and the stored transaction queue, then
 * drains the queue into movimientos with the newest first. For TAE transfers it replaces the
 * destination with the subdistributor's name, and for parent transfers it uses a fixed resource
 * name. showUltimosMovimientos passes the list and a selection listener to
 * UltimosMovimientosFragment. A selection then opens DetalleUltimoMovimientoFragment through
 * showDetalleMovimiento.
 */
package mx.com.draledor.c.ultimosMov;

import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.SeleccionListener;
import mx.com.draledor.m.dao.LastTransactionsListDao;
import mx.com.draledor.m.dao.SubsubdistribuidorDao;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;

public class UltimosMovimientosController implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String LISTA_MOVTOS = "mx.com.draledor.c.ultimosMov.UltimosMovimientosController.lista_movtos";
    public static final String RESULT_LISTENER = "mx.com.draledor.c.ultimosMov.UltimosMovimientosController.result_listener";
    public static final String TRANSACCION = "mx.com.draledor.c.ultimosMov.UltimosMovimientosController.transaccion";
    /**
     * Filled once in the constructor and passed as is to the list fragment.
     */
    private ArrayList<Transaccion> movimientos;

    public UltimosMovimientosController() {
        ArrayList<Subsubdistribuidor> subsubs;
        try {
            subsubs = new SubsubdistribuidorDao(AppController.getContext()).load();
        }
        catch (IOException ex) {
            // If the subdistributors cannot be read, the list is empty, so TAE destinations keep
            // their stored hardware IDs.
            subsubs = new ArrayList<>();
        }

        movimientos = new ArrayList<>();
        Queue<Transaccion> listaMovtos;

        try {
            listaMovtos = new LastTransactionsListDao(AppController.getContext()).getTransactionList();
        }
        catch (IOException ex) {
            // If the stored transactions cannot be read, the queue is empty and the screen shows
            // no movements.
            listaMovtos = new LinkedList<>();
        }

        Transaccion movto;
        // Draining the queue with poll leaves it empty once the loop ends.
        while (listaMovtos.size() > 0) {
            movto = listaMovtos.poll();
            if (movto.getTipo() == Transaccion.TipoTransaccion.TRASPASO_TAE) {
                for (Subsubdistribuidor ss : subsubs) {
                    // The first subdistributor whose hardware ID equals the destination gives its
                    // name; if none matches, the destination stays the same.
                    if (ss.getIdHardware().equals(movto.getDestino())) {
                        movto.setDestino(ss.getNombreSubsub());
                        break;
                    }
                }
            }
            else
                if (movto.getTipo() == Transaccion.TipoTransaccion.TRASPASO_AL_PADRE) {
                    movto.setDestino(AppController.getReference().getResources().getString(R.string.trasp_padre_nombre_padre));
                }

            // Inserting at index 0 reverses the queue order; polling A, B, C gives the list C, B,
            // A.
            movimientos.add(0, movto);
        }
    }

    public void showUltimosMovimientos() {
        Bundle args = new Bundle();
        args.putSerializable(LISTA_MOVTOS, movimientos);
        args.putSerializable(RESULT_LISTENER, new SelectorTransaccionListener());

        AppController.cambiaFragment(new UltimosMovimientosFragment(), args, AppController.BackStackState.ADD_TO_STACK);
    }

    private void showDetalleMovimiento(Transaccion transaccion) {
        Bundle args = new Bundle();
        args.putSerializable(TRANSACCION, transaccion);
        // The detail screen's OK button ends up here and goes back through the activity's
        // onBackPressed.
        args.putSerializable(RESULT_LISTENER, new CallbackListener() {
            private static final long serialVersionUID = -1292250389674772816L;

            @Override
            public void callbackMethod(int result) {
                AppController.getReference().onBackPressed();
            }
        });

        // The detail fragment is opened with NOT_IN_STACK, while the list is opened with
        // ADD_TO_STACK.
        AppController.cambiaFragment(new DetalleUltimoMovimientoFragment(), args, AppController.BackStackState.NOT_IN_STACK);
    }

    /**
     * Serializable so it can travel in the fragment's argument Bundle; it passes the selected
     * transaction to showDetalleMovimiento.
     */
    private class SelectorTransaccionListener implements SeleccionListener<Transaccion> {
        private static final long serialVersionUID = 7169972796127267241L;

        @Override
        public void setResultadoSeleccion(Transaccion transaccion) {
            showDetalleMovimiento(transaccion);
        }
    }
}
