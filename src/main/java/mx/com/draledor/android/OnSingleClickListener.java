/*
 * Click listener that clears its guard right after each click is handled, so later separate clicks
 * run again.
 */
package mx.com.draledor.android;

import android.view.View;

public abstract class OnSingleClickListener extends AbstractSingleClickListener {

	@Override
	public final void onClick(View v) {
		super.onClick(v);
		resetState();
	}
}
