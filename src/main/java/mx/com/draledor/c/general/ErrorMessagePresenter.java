/*
 * Shows an alert dialog with a title, a message and an OK button. Text is given either as strings
 * or as resource ids resolved through the stored context. The optional callback, when given, is
 * called with 0 after OK is pressed. showErrorGrave fixes the title to the error_grave string.
 */
package mx.com.draledor.c.general;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import mx.com.draledor.R;

public class ErrorMessagePresenter {
	private Context context;
	private CallbackListener callback;
	
	public ErrorMessagePresenter(Context context) {
		this(context, null);
	}
	
	public ErrorMessagePresenter(Context context, CallbackListener callback) {
		this.context = context;
		this.callback = callback;
	}
	
	public void showErrorGrave(int messageResource) {
		showError(R.string.error_grave, messageResource);
	}
	
	public void showErrorGrave(String message) {
		showError(context.getResources().getString(R.string.error_grave), message);
	}
	
	public void showError(int titleResource, int messageResource) {
		showError(context.getResources().getString(titleResource), context.getResources().getString(messageResource));
	}

	public void showError(String title, String message) {
		new AlertDialog.Builder(context).setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok,	new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	try {
					finalize();
				} catch (Throwable e) { }
	        	// The one-argument constructor leaves the callback null, so in that case OK just
	        	// closes the dialog.
	        	if ( callback != null )
	        		callback.callbackMethod(0);
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
		.show();
	}
}
