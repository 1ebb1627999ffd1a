/*
 * Runs one background job behind a spinner dialog the user cannot cancel, then reports the outcome
 * to subclass callbacks on the UI thread. show stores the title and text and starts the task.
 * onPreExecute displays the dialog, doInBackground runs backgroundMethod and keeps any exception
 * it throws, and onPostExecute closes the dialog and picks the callback. An AsyncTask executes
 * only once, so each instance supports a single show call.
 */
package mx.com.draledor.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public abstract class AbstractAsyncDialog extends AsyncTask<Void, Void, Boolean> {

	private ProgressDialog dialog;
	private Context context;
	private String titulo;
	private String texto;
	/**
	 * Set only when backgroundMethod throws, and cleared by show before the run.
	 */
	private Exception error;  
	
	public AbstractAsyncDialog(Context suContext) {
		super();	
		this.context = suContext;
		this.dialog = new ProgressDialog(context);
	}
			
	//***********************************
	//Comportamiento obligatorio
	//***********************************
	public final void show( String suTitulo, String suTexto){
		this.titulo = suTitulo;
		this.texto = suTexto;
		this.error = null;
		this.execute();
	}
	protected final Context getContext() {
		return context;
	}
	
	//***********************************
	//Metodos preasignados
	//***********************************
	@Override
	protected final void onPreExecute() {
		dialog.setTitle(titulo);
		dialog.setMessage(texto);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);	
		dialog.show();		
	} 

	@Override
	protected final void onPostExecute(Boolean result) {	
		try{
			if (dialog.isShowing()) {
		        try{
		        	dialog.dismiss();
		        }catch (Exception e) {
		        	// If dismiss itself throws, cancel is tried so the dialog still goes away.
		        	dialog.cancel();		        	
				}
		    }
			
			// A thrown exception leads to onExecuteError. A plain false return with no exception
			// goes to onFinishedTask(false) instead.
			if(!result && error!=null){
				onExecuteError(error);
			}else{
				onFinishedTask(result);				
			}
		}finally{
			// Runs after either callback, even if that callback throws.
			onTerminated();
		}
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		boolean res = false;
		
		try{
			res = backgroundMethod();			
		}catch (Exception e) {
			this.error = e;
			res = false;
		}
		
		return res;
	}
	
	//****************************************
	//Indicacion de metodos abstractos
	//****************************************
	protected abstract void onExecuteError(Exception e);
	protected abstract void onFinishedTask(boolean result);
	protected abstract boolean backgroundMethod() throws Exception;
	protected abstract void onTerminated();

}
