/*
 * Shows a catalog of products one at a time. Tapping the logo moves to the next product, tapping
 * the URL text opens that product's web address in a browser, and moving past the last product
 * calls the listener taken from the fragment arguments. Both click handlers share productoActual
 * as the index into the catalog. Producto reads its logo, text, link and color from resources
 * through the context saved in onAttach.
 */
package mx.com.draledor.c.acercaDe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;

public class AcercaDeProductosFragment extends Fragment {

	//************************************
	//Atributos de clase
	//************************************
	private ImageView ivProducto;	
	private TextView tvUrlProducto;
	/**
	 * Index of the product on screen, reset to 0 in onCreateView, so a recreated view starts again
	 * at the first product.
	 */
	private int productoActual;
	private CallbackListener mResultListener;
	/**
	 * Producto getters depend on this, so they only work after onAttach.
	 */
	private Context appContext;

	//************************************
	//Atributos de clase
	//************************************
	private Producto[] catalogoDeProductos = {
			new Producto(	R.drawable.fondo_pvfacil, 
					R.string.acerca_de_body_pvfacil, 
					R.string.acerca_de_url_pvfacil,
					R.color.FooterMiddle),
			new Producto(	R.drawable.fondo_ram3g_net, 
					R.string.acerca_de_body_ram3g_net, 
					R.string.acerca_de_url_ram3g_net,
					android.R.color.white)			
	};
	
	//************************************
	//Comportamiento fragment
	//************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The arguments must hold a CallbackListener under RESULT_LISTENER, as AcercaDeController
		// provides. Without arguments, getArguments returns null.
		super.onCreate(savedInstanceState);
		
		// Asigna el listener de resultado
		mResultListener = (CallbackListener)
				getArguments().getSerializable(AcercaDeController.RESULT_LISTENER);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_acerca_de_productos, container, false);

		// Carga el primer producto
		productoActual = 0;

		// Asigna el texto de la URL
		tvUrlProducto = (TextView) view.findViewById(R.id.tvUrlProducto);
		tvUrlProducto.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				Uri uriUrl = Uri.parse(catalogoDeProductos[productoActual].getUrl());
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});

		ivProducto = (ImageView) view.findViewById(R.id.ivLogoProducto);
		ivProducto.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				
				// The pre-increment moves to the next index before checking it. With two products,
				// taps go from 0 to 1 and then to 2, where cambiarProducto returns false and the
				// listener receives 0.
				if(!cambiarProducto(++productoActual)){
					// Sale cuando se terminan los productos
					mResultListener.callbackMethod(0);
				}
			}
		});

		// Shows product 0 only after both views exist, since cambiarProducto writes to both.
		cambiarProducto(productoActual);
		return view;
	}
	
	//************************************
	//Comportamiento fragment
	//************************************
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);		
		appContext = activity;	
	}
		
	private boolean cambiarProducto(int producto){
		boolean result = false;
		
		// Only the upper bound is checked, since the index starts at 0 and only grows. An index
		// past the end changes nothing and returns false.
		if(producto < catalogoDeProductos.length){
			tvUrlProducto.setText(catalogoDeProductos[producto].getTextoUrl());
			tvUrlProducto.setTextColor(catalogoDeProductos[producto].getTextColor());
			
			// Asigna el logo del producto 
			ivProducto.setImageDrawable(
					catalogoDeProductos[producto].getLogo()
					);
			
			result = true;
		}
		
		return result;
	}
	
	//************************************
	//Clase Producto
	//************************************
	private class Producto{
		// Id de los recursos
		private int idLogo, idTexto, idUrl, idColor;

		/**
		 * Holds resource ids: idTexto is the text shown for the link, idUrl the address opened,
		 * and idColor the text color.
		 */
		public Producto(int idLogo, int idTexto, int idUrl, int idColor){
			this.idLogo = idLogo;
			this.idTexto = idTexto;
			this.idUrl = idUrl;
			this.idColor = idColor;
		}
		
		public Drawable getLogo(){
			return appContext.getResources().getDrawable(idLogo);			
		}
		
		public String getTextoUrl(){
			return appContext.getResources().getString(idTexto);
		}
		
		public String getUrl(){
			return appContext.getResources().getString(idUrl);
		}
		
		public int getTextColor(){
			return appContext.getResources().getColor(idColor);
		}
	}
}
