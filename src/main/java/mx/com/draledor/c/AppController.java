/*
 * Single activity that hosts every screen as a fragment in one container and exposes itself
 * through a static weak reference, so controllers navigate by calling static methods here.
 * onCreate sets up the action bar and calls ActivationController.getDevice. startApplication,
 * called with a DeviceInfo, stores it, shows the main menu item and runs ApplicationStarter, which
 * initializes ConsultorSaldo and the message manager behind a progress dialog before the main
 * screen opens. Each fragment change is pushed on the back stack under a BackStackState name,
 * which onBackPressed and cambiaFragmentWithClean use to decide how far to pop.
 */
package mx.com.draledor.c;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

import mx.com.draledor.R;
import mx.com.draledor.c.activacion.ActivationController;
import mx.com.draledor.c.app.ApplicationInfo;
import mx.com.draledor.c.dialogs.AbstractAsyncProcessDialog;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.c.mainMenu.MainMenuController;
import mx.com.draledor.c.mensajesRam.VerificadorNuevosMensajes;
import mx.com.draledor.c.ventaTae.SalesController;
import mx.com.draledor.m.mensajesRam.MessageManager;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class AppController extends ActionBarActivity {

	//**************************************************************
	// Atributos y constantes de instancia
	//**************************************************************
	private ActionBar bar;
	private MenuItem mainMenuItem;
	
	// Constantes propias de la clase
	private static ApplicationInfo appInfo;		// Información estática de la aplicación
	private static VerificadorNuevosMensajes verificadorMensajes = null;
	private static DeviceInfo device;			// Información del dispositivo, al iniciar la aplicación
	/**
	 * Static so that a recreated activity still shows the main menu item once startApplication has
	 * run.
	 */
	private static boolean isMenuBarVisible = false;

	/**
	 * Weak so this static field does not keep a destroyed activity alive. Before the first
	 * onCreate it is null, and getReference cannot be used.
	 */
	private static WeakReference<AppController> reference = null;

	//**************************************************************
	// Constantes Publicas
	//**************************************************************
	public static final String MAIN_MENU_CONTROLLER = "mx.com.draledor.c.AppController.main_menu_controller";
	/**
	 * Regex for one or more spaces, dots, commas, # signs, ASCII letters or digits. An empty
	 * string does not match.
	 */
	public static final String CARACTERES_PERMITIDOS = "[ .,#a-zA-Z0-9]+";
	
	
	//**************************************************************
	// Métodos Activity
	//**************************************************************
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// En un proceso nuevo no queda nada de la sesión anterior: las pantallas guardadas no sirven
		if(appInfo == null){
			// appInfo is assigned below, so it is null only on the first onCreate in a process. A
			// recreation within the same process keeps the bundle and its restored fragments.
			savedInstanceState = null;
		}
		super.onCreate(savedInstanceState);
		setReference(this);

		appInfo = new ApplicationInfo(getApplicationContext());

		setContentView(R.layout.activity_main);
		setTheme(R.style.AppBaseTheme);

		// Barra superior
		bar = getSupportActionBar();
		bar.setDisplayUseLogoEnabled(true);
		bar.setLogo(appInfo.getApplicationMenuIconID());
		bar.setDisplayShowTitleEnabled(false);
		
		// Lanza el mensaje de verificacion de Activacion, si hay un estado guardado no lo vuelve a lanzar
		if(savedInstanceState == null){
            // Because the bundle is dropped in a new process, this runs on every fresh start. It
            // is skipped only when the activity is recreated within the same process.
            new ActivationController().getDevice();
		}
	}
	
	private static void setReference(AppController controller){
		reference = new WeakReference<AppController>(controller);
	}

	public static AppController getReference() {
		return reference.get();
	}

	public static Context getContext(){
		return getReference().getApplicationContext();
	}
	
	public static DeviceInfo getDevice() {
		return device;
	}

	//**************************************************************
	// Control de menu y secuencia de fragment
	//**************************************************************
	public static void cambiaFragmentWithClean(Fragment fragmentToShow,
			Bundle argumentBundle,
			BackStackState state){
		
		// ROOT_ELEMENT empties the back stack. Any other state pops back through the newest
		// NOT_IN_STACK entry and then the newest ADD_TO_STACK entry, both inclusive, so
		// [ROOT_ELEMENT, ADD_TO_STACK, NOT_IN_STACK] becomes [ROOT_ELEMENT] before the new
		// fragment is pushed. The pops are queued, so they run before the replace committed
		// afterwards.
		if(state == BackStackState.ROOT_ELEMENT){
			// Borra todo el back stack y agrego el fragment Main
			getReference().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else{
			
			getReference().getSupportFragmentManager().popBackStack(BackStackState.NOT_IN_STACK.name(), 
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getReference().getSupportFragmentManager().popBackStack(BackStackState.ADD_TO_STACK.name(), 
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		
		// The back arrow is hidden only when the new fragment becomes the root.
		cambiaFragment(fragmentToShow, argumentBundle, state, (state != BackStackState.ROOT_ELEMENT));
	}

	public static void cambiaFragment(Fragment fragmentToShow,
			Bundle argumentBundle,
			BackStackState state){
		// This variant always shows the back arrow, even for ROOT_ELEMENT.
		cambiaFragment( fragmentToShow, argumentBundle, state, true);
	}
	
	private static void cambiaFragment(Fragment fragmentToShow,
			Bundle argumentBundle,
			BackStackState state,
			boolean showBackArrow){

		// Cambia el fragment
		FragmentTransaction ft = getReference().getSupportFragmentManager().beginTransaction();

		if(argumentBundle != null){
			fragmentToShow.setArguments(argumentBundle);
		}
		
		ft.replace(R.id.fragment_container, fragmentToShow);
		// Every fragment, the root included, gets an entry named after its state, so a count of
		// one means only the root is left.
		ft.addToBackStack(state.name());
		ft.commit();

		// Muestra el botón si es el fragment de cambio
		getReference().bar.setDisplayHomeAsUpEnabled(showBackArrow);
		ocultaTeclado();
	}
	
	private static void ocultaTeclado(){
		// Oculta el teclado
		View view = getReference().getCurrentFocus();
		InputMethodManager imm = (InputMethodManager)getReference().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(view == null){
			view = new View(getReference());	
		}
		
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		
	}

	public void startApplication(DeviceInfo device){
		AppController.setDevice(device);
		AppController.setMenuBarVisible();

		// The item is null until onCreateOptionsMenu runs. In that case the static flag makes it
		// visible when the menu is built.
		if(mainMenuItem!=null){
			mainMenuItem.setVisible(isMenuBarVisible);
		}

		new ApplicationStarter(this, device).show(appInfo.getApplicationName(), getResources().getString(R.string.dialog_text_inicializando));
	}

	private static void setDevice(DeviceInfo device) {
		AppController.device = device;
	}

	private static void setMenuBarVisible() {
		isMenuBarVisible = true;
	}
	
	public static void forceMainScreen(){
		// Opens a new sale directly, without the message check that showMainScreen does.
		new SalesController().startNewSale();
	}
	
	public static void showMainScreen(){
		if(verificadorMensajes == null){
			verificadorMensajes = new VerificadorNuevosMensajes(new CallbackListener() {
				private static final long serialVersionUID = 4272321557249655754L;
				
				@Override
				public void callbackMethod(int param) {
					// Ignores param and opens a new sale once the message check calls back.
					new SalesController().startNewSale();
				}
			});		
		}
		
		verificadorMensajes.verificaNuevosMensajes();
	}
	//**************************************************************
	// Comportamiento activity lifecycle
	//**************************************************************
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	//**************************************************************
	// Metodos Navegacion
	//**************************************************************
	public enum BackStackState {
		/**
		 * These names label back stack entries. ROOT_ELEMENT clears the stack in
		 * cambiaFragmentWithClean, and on back a NOT_IN_STACK entry is removed together with every
		 * entry above it.
		 */
		ROOT_ELEMENT,
		ADD_TO_STACK,
		NOT_IN_STACK
	};

	@Override
	public void onBackPressed() {
		// Salir si es solo un item
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {

			// Regresa hasta antes del primer NOT_IN_STACK, si no hay regresa uno
			if(!getSupportFragmentManager().popBackStackImmediate(BackStackState.NOT_IN_STACK.name(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE)){
				// The pop above removes the newest NOT_IN_STACK entry and everything above it, so
				// [ROOT_ELEMENT, NOT_IN_STACK, ADD_TO_STACK] becomes [ROOT_ELEMENT]. Only when no
				// such entry exists does this line pop the single top entry, turning
				// [ROOT_ELEMENT, ADD_TO_STACK] into [ROOT_ELEMENT].
				getSupportFragmentManager().popBackStackImmediate();
			}
			
		} else {
			// With one entry or none left, back closes the activity instead of leaving the
			// container empty.
			this.finish();
		}

		// Muestra el botón si no es el principal
		bar.setDisplayHomeAsUpEnabled(getSupportFragmentManager().getBackStackEntryCount() > 1);
		ocultaTeclado();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Agrega el boton del menu principal
		mainMenuItem = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.main_menu);
		mainMenuItem.setIcon(R.drawable.menu_button);
		MenuItemCompat.setShowAsAction(mainMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

		mainMenuItem.setVisible(isMenuBarVisible);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()){
		// The action bar arrow only acts with more than one entry, so it never closes the
		// activity.
		case android.R.id.home:
			// Regresa al fragment anterior
			if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
				onBackPressed();
			}

			break;
		// Every other item, including the main menu item added with Menu.NONE as its id, opens the
		// main menu.
		default:
			// Controlador Menu
			new MainMenuController().showMainMenu();
		}
		
		return true;
	}
	
	//**************************************************************
	// Datos de la aplicacion
	//**************************************************************
	public ApplicationInfo getInfo(){
		return appInfo;
	}
	
	//**************************************************************
	// Clases Internas
	//**************************************************************
	private class ApplicationStarter extends AbstractAsyncProcessDialog {

		private DeviceInfo device;

		public ApplicationStarter(Context suContext, DeviceInfo device) {
			super(suContext);
			this.device = device;
		}

		@Override
		protected boolean backgroundMethod() throws Exception {
			// Runs on the background thread, and an exception here ends in onExecuteError.
			ConsultorSaldo.getInstance().initialize(device);
			
			return true;
		}

		/**
		 * Reached only when initialize did not throw, since backgroundMethod otherwise returns
		 * true. The message manager is created before the main screen opens.
		 */
		@Override
		protected void onFinishedTask(boolean result) {
			// Crea el manager de mensajes
			MessageManager.crearInstancia(getReference().getApplicationContext(), device);
			AppController.forceMainScreen();
		}

		@Override
		protected void onExecuteError(Exception e) {
			new ErrorMessagePresenter(AppController.getReference(), new CallbackListener() {
				private static final long serialVersionUID = 5497386402914327179L;
				
				@Override
				public void callbackMethod(int result) {
					// Whatever result the error message reports, the activity is finished.
					AppController.getReference().finish();
				}
			}).showErrorGrave(e.getMessage());
		}
	}
	
}
