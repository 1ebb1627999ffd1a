/*
 * Click listener that passes a click on to onSingleClick only while no earlier click is pending.
 * The guard stays set until resetState is called, so a subclass that never resets ignores every
 * later click.
 */
package mx.com.draledor.android;

import android.view.View;

public abstract class AbstractSingleClickListener implements View.OnClickListener {

	//***********************************
	//Atributos de la clase
	//***********************************
	private boolean isClicking;
	
	
	//***********************************
	//Constructor
	//***********************************
	public AbstractSingleClickListener() {
		super();
		this.isClicking = false;
	}
	
	
	//***********************************
	//Método con comportamiento
	//***********************************
	private synchronized boolean changeButtonState(boolean state){
		boolean res = false;
		
		if(state && isClicking){
			res = false;			
		}else{
			res = true;
			isClicking = state;
		}
		
		return res;
	}

	public abstract void onSingleClick(View v);

	@Override
	public void onClick(View v) {		
		if (changeButtonState(true)) {
			onSingleClick(v);
		}
	}
	
	public final void resetState(){
		changeButtonState(false);
	}



}
