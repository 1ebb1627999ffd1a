/*
 * Shows a contact directory in which each of five email text views is underlined. Tapping one
 * opens an app chooser for sending a message to the address held in its string resource.
 * configurarEmailTextView ties one view id to one string id, and EmailClickListener builds the
 * send intent when the click arrives.
 */
package mx.com.draledor.c.acercaDe;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;

public class AcercaDeDirectorioFragment extends Fragment {

	//***********************************
	//Comportamiento de fragment
	//***********************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_acerca_de_directorio, container, false);
		
		// Configurar tvsEmail
		configurarEmailTextView(view, R.id.tvEmailFrancisco, R.string.acerca_de_email_francisco);
		configurarEmailTextView(view, R.id.tvEmailMarcos, R.string.acerca_de_email_marcos);
		configurarEmailTextView(view, R.id.tvEmailAdrian, R.string.acerca_de_email_adrian);
		configurarEmailTextView(view, R.id.tvEmailEnrique, R.string.acerca_de_email_enrique);
		configurarEmailTextView(view, R.id.tvEmailArturo, R.string.acerca_de_email_arturo);

		return view;
	}
	
	private void configurarEmailTextView(View view, int idTextView, int idEmailString){
		// Configuracion de URL link
		TextView tvEmail = (TextView) view.findViewById(idTextView);
		// ORing the flag keeps the paint flags already set. The id must exist in the inflated
		// layout, or findViewById returns null.
		tvEmail.setPaintFlags(tvEmail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tvEmail.setOnClickListener(new EmailClickListener(idEmailString));
	}
	
	//************************************
	//Click de emails
	//************************************
	private class EmailClickListener extends OnSingleClickListener{

		/**
		 * A string resource id, whose address is read from resources only at click time.
		 */
		private int idEmail;
		
		public EmailClickListener(int idEmail){			
			this.idEmail = idEmail;
		}
		
		@Override
		public void onSingleClick(View v) {
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			// EXTRA_EMAIL takes an array of recipients, here a single address.
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getResources().getString(idEmail)});
			// The chooser has an empty title. OnSingleClickListener clears the click guard after
			// this returns, so later taps work again.
			AcercaDeDirectorioFragment.this.startActivity(Intent.createChooser(emailIntent, ""));
		}
	}
}
