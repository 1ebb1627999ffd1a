package mx.com.draledor.c.dialogs;

import android.content.Context;

import mx.com.draledor.android.AbstractAsyncDialog;

/**
 * Clase base para las ventanas de operaciones de larga duración.
 */
public abstract class AbstractAsyncProcessDialog extends AbstractAsyncDialog {
    
    /**
     * Constructor.
     */
    public AbstractAsyncProcessDialog(Context context){
        // Only passes the context on; onTerminated stays empty, so subclasses need not override
        // it.
        super(context);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onTerminated() {
        //no se hace nada.
    }
}
