/*
 * Turns a single click into a background job shown behind a progress dialog. onBeforeClick may
 * veto it, onAsyncClick runs off the UI thread, and its result or exception goes to onClickResult
 * or onClickError. The click guard is cleared only after the job finishes, so the view ignores
 * clicks while it runs.
 */
package mx.com.draledor.android;

import android.content.Context;
import android.view.View;

public abstract class OnAsyncClickListener extends AbstractSingleClickListener {

	//***********************************
	//Comportamiento
	//***********************************
	@Override
	public final void onSingleClick(View v) {
		if(onBeforeClick(v)){
			new AsyncClickDialog(getContext(), v).show(getTitle(), getText());
		}else{			
			// A vetoed click must reset the guard here, or the listener would stay locked.
			resetState();
		}
	}
	
	protected boolean onBeforeClick(View v){
		return true;
	}
	
	//***********************************
	//Clase Interna
	//***********************************
	private class AsyncClickDialog extends AbstractAsyncDialog{

		private View v;
		
		public AsyncClickDialog(Context suContext, View v) {
			super(suContext);
			this.v = v;
		}
		
		@Override
		protected boolean backgroundMethod() throws Exception {
			return onAsyncClick(v);
		}
		
		@Override
		protected void onFinishedTask(boolean result) {
			onClickResult(result);			
		}
		
		@Override
		protected void onTerminated() {
			// Runs after the result or error has been handled, reopening the listener for the next
			// click.
			resetState();							
		}
		
		@Override
		protected void onExecuteError(Exception e) {
			onClickError(e);			
		}		
	}

	
	//***********************************
	//Metodos abstractos
	//***********************************
	protected abstract String getText();
	protected abstract String getTitle();
	protected abstract Context getContext();
	protected abstract void onClickError(Exception e);
	protected abstract void onClickResult(boolean result);
	protected abstract boolean onAsyncClick(View v) throws Exception;
}
