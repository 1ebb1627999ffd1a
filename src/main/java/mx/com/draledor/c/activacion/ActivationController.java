/*
 * Drives the activation wizard. getDevice loads the stored Device and either resumes at the screen
 * matching its activation state or, when there is no device or no state, shows a welcome decision.
 * Each show method fills a Bundle with the device and/or NIP plus an anonymous serializable
 * CallbackListener, then swaps in a fragment through AppController. The listener's result chooses
 * the next show method, so the flow is a chain of callbacks sharing the device and newNip fields.
 * Which branches appear depends on the product variant reported by getInfo() (isSmartRAM,
 * isCelarisRAM, isRecargaMAS). Choice and request screens are added to the back stack, while
 * waiting and result screens become the new root element.
 */
package mx.com.draledor.c.activacion;

import android.os.Bundle;

import java.io.IOException;
import java.io.Serializable;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.dao.DeviceDao;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.Device;

/**
 * Clase para controlar el flujo de datos durante los inicios de la aplicación.
 */
public class ActivationController implements Serializable {
    /**
     * The anonymous listeners are inner classes holding a reference to this controller, so
     * serializing them into a Bundle also serializes the controller and its fields.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Bundle keys shared with the activation fragments; ActivarEquipoFragment reads all three.
     */
    public static final String ACTIVATION_DEVICE    = "mx.com.draledor.c.activation.device";
    public static final String ACTIVATION_NEW_NIP   = "mx.com.draledor.c.activation.new_nip";
    public static final String ACTIVATION_LISTENER  = "mx.com.draledor.c.activation.Listener";

    /**
     * Working device passed to the screens and updated along the way (for example, claveDAT in
     * showSolicitudClaveFragment); the start-application calls receive it at the end.
     */
    private Device device;
    /**
     * NIP handed to the activation, waiting and final screens.
     */
    private Nip newNip;

    private AppController getController() {
        return AppController.getReference();
    }

    /**
     * Rutina inicial del controlador de la activación. Obtiene el Device almacenado. Si no
     * existe este, se crea uno nuevo
     */
    public void getDevice() {

        try {
            // Starts newNip from a fixed parsed NIP; if parsing throws, newNip stays null.
            newNip = Nip.parse("1111");
        } catch (Nip.InvalidNipException e) {
            newNip = null;
        }
        try {
            // A load failure shows a grave error and leaves device null, which sends the flow down
            // the new-device welcome path.
            device = (new DeviceDao()).getDevice(getController().getApplicationContext());
        } catch (IOException e) {
            (new ErrorMessagePresenter(getController().getApplicationContext())).showErrorGrave(e.getMessage());
            device = null;
        }

        // Resumes at the screen matching the stored state. A state not listed here shows nothing.
        // A null state is treated like a missing device.
        if (device != null && (device.getEstadoActivacion() != null)) {
            switch (device.getEstadoActivacion()) {
                case ESPERANDO_INFORMACION:
                    showSolicitudEnProceso();
                    break;
                case INFORMACION_ENVIADA:
                    showInformacionEnviada();
                    break;
                case CLAVE_ENVIADA:
                    showClaveEnviada(); // Mostrarlo
                    break;
                case ESPERANDO_REGISTRO:
                    showEsperandoActFragment(); // Mostrarlo
                    break;
                case TELEFONO_ACTIVADO:
                    // An already activated phone skips the wizard entirely.
                    getController().startApplication(device);
                    break;
                default:
                    break;
            }
        } else {
            // A fresh Device replaces any loaded device that had no state.
            device = new Device();

            // Mostrar inicial
            int tBienvenida = R.string.activacion_texto_bienvenida_01;

            if (getController().getInfo().isCelarisRAM()) {
                tBienvenida = R.string.activacion_texto_bienvenida_01_celaris;
            } else if (getController().getInfo().isRecargaMAS()) {
                tBienvenida = R.string.activacion_texto_bienvenida_01_mascel;
            }
            
            ShowDecisionFragment(
                    R.string.activacion_titulo_bienvenida,
                    tBienvenida,
                    R.string.activacion_boton_con_clave,
                    R.string.activacion_boton_sin_clave,
                    new CallbackListener() {
                        private static final long serialVersionUID = 8920711773739027911L;

                        @Override
                        public void callbackMethod(int result) {
                            // Result 1 (the "with key" button) goes straight to activation. Any
                            // other result asks for a key, using the distributor menu only on
                            // SmartRAM builds.
                            if (result == 1) {
                                // Rutina para activar teléfono
                                showActivarEquipoFragment();
                            } else {
                                // Rutina para obtener clave de activación
                                if (getController().getInfo().isSmartRAM()) {
                                    showSeleccionDistirbuidor();
                                } else {
                                    showSeleccionNuevo();
                                }
                            }
                        }
            });
        }
    }

    /**
     * Builds the DecisionFragment arguments. The listener is stored under ACTIVATION_LISTENER and
     * the screen is pushed onto the back stack, so Back returns to the previous choice.
     */
    private void ShowDecisionFragment(int idTitulo,
            int idTexto,
            int idBoton1, int idBoton2, int idBoton3, CallbackListener listener) {

        Bundle params = new Bundle();

        params.putInt(DecisionFragment.DECISION_TITLE, idTitulo);
        params.putInt(DecisionFragment.DECISION_TEXT, idTexto);
        params.putInt(DecisionFragment.DECISION_OPTION1, idBoton1);
        params.putInt(DecisionFragment.DECISION_OPTION2, idBoton2);

        // -1 indica que no hay tercera opción
        if (idBoton3 != -1) {
            params.putInt(DecisionFragment.DECISION_OPTION3, idBoton3);
        }
        params.putSerializable(ACTIVATION_LISTENER, listener);

        AppController.cambiaFragment(new DecisionFragment(),
                params,
                AppController.BackStackState.ADD_TO_STACK);
    }

    /**
     * Two-button form; passes -1 so the third option key is left out.
     */
    private void ShowDecisionFragment(int idTitulo, int idTexto, int idBoton1, int idBoton2, CallbackListener listener) {
        ShowDecisionFragment(idTitulo, idTexto, idBoton1, idBoton2, -1, listener);
    }

    /**
     * Three-way menu: option 1 requests a key, option 2 requests RAM, and option 3 or any other
     * result requests information by email.
     */
    private void showSeleccionDistirbuidor() {

        ShowDecisionFragment(
                R.string.activacion_titulo_soli_clave,
                R.string.activacion_texto_vacio,
                R.string.activacion_boton_distribuidor,
                R.string.activacion_boton_tengo_ram,
                R.string.activacion_boton_solicito_info,
                new CallbackListener() {

                    private static final long serialVersionUID = -6218604329000373262L;

                    @Override
                    public void callbackMethod(int result) {
                        switch (result) {
                            case DecisionFragment.OPCION1:
                                // Rutina para solicitar Clave
                                showSolicitudClaveFragment();
                                break;
                            case DecisionFragment.OPCION2:
                                // Rutina para obtener RAM
                                showSolicitaRAMFragment();
                                break;
                            default:
                                // Rutina para obtener info vía email
                                showSolicitaInfoFragment();
                                break;
                        }
                    };
                });
    }

    /**
     * The first button's label follows the variant (Celaris or the other carrier). Option 1
     * requests a key; anything else requests RAM.
     */
    private void showSeleccionNuevo() {

        ShowDecisionFragment(
                R.string.activacion_titulo_soli_activa,
                R.string.activacion_texto_vacio,
                (getController().getInfo().isCelarisRAM())?R.string.activacion_con_celaris:
                        R.string.activacion_con_mas_celular,
                R.string.activacion_boton_tengo_ram,
                new CallbackListener() {

                    private static final long serialVersionUID = -1583237365372978500L;

                    @Override
                    public void callbackMethod(int result) {
                        if (result == DecisionFragment.OPCION1) {
                            // Rutina para obtener clave
                            showSolicitudClaveFragment();
                        } else {
                            // Rutina para obtener RAM
                            showSolicitaRAMFragment();
                        }
                    };
                });
    }

    /**
     * After the RAM request screen reports back, whatever its result, the flow moves to the key
     * request.
     */
    private void showSolicitaRAMFragment() {

        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_DEVICE, device);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = -1583237365372978500L;

                    @Override
                    public void callbackMethod(int result) {
                        showSolicitudClaveFragment();
                    };
                });

        AppController.cambiaFragment(
                new SolicitudRAMFragment(),
                params,
                AppController.BackStackState.ADD_TO_STACK);
    }

    /**
     * Kept off the back stack; when it reports back, the flow moves to the waiting-for-information
     * screen.
     */
    private void showSolicitaInfoFragment() {

        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_DEVICE, device);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = 4268498160990069036L;

                    @Override
                    public void callbackMethod(int result) {
                        showSolicitudEnProceso();
                    }
                });

        AppController.cambiaFragment(
                new SolicitaInfoFragment(),
                params,
                AppController.BackStackState.NOT_IN_STACK);
    }

    /**
     * Clears the stack and becomes the root; it is also the resume point for
     * ESPERANDO_INFORMACION. ENVIO_PENDIENTE closes the application, and any other result shows
     * the information-sent screen.
     */
    private void showSolicitudEnProceso() {

        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_DEVICE, device);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = -9150930056959976454L;

                    @Override
                    public void callbackMethod(int result) {
                        if (result == EsperandoInfoFragment.ENVIO_PENDIENTE) {
                            getController().finish();
                        } else {
                            showInformacionEnviada();
                        }
                    }
                });

        AppController.cambiaFragmentWithClean(
                new EsperandoInfoFragment(),
                params,
                AppController.BackStackState.ROOT_ELEMENT);
    }

    /**
     * Root screen telling the user information was sent to the device's email, so
     * device.getEmail() must be non-null here. Option 1 requests a key; otherwise the information
     * is resent.
     */
    private void showInformacionEnviada() {

        Bundle params = new Bundle();

        params.putInt(DecisionFragment.DECISION_TITLE, R.string.activacion_titulo_envia_info);
        params.putInt(DecisionFragment.DECISION_TEXT, R.string.activacion_texto_info_enviada);
        params.putInt(DecisionFragment.DECISION_OPTION1, R.string.activacion_boton_distribuidor);
        params.putInt(DecisionFragment.DECISION_OPTION2, R.string.activacion_boton_reenvio_info);
        params.putString(DecisionFragment.EMAIL_TEXT, device.getEmail().toString());

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = 164817037351102842L;

                    @Override
                    public void callbackMethod(int result) {
                        if (result == DecisionFragment.OPCION1) {
                            // Rutina para solicitar una clave
                            showSolicitudClaveFragment();
                        } else {
                            // Rutina para reenviar info
                            showSolicitaInfoFragment();
                        }
                    };
                });

        AppController.cambiaFragmentWithClean(
                new DecisionFragment(),
                params,
                AppController.BackStackState.ROOT_ELEMENT);
    }

    /**
     * SmartRAM builds let the user enter the DAT key. Other builds set claveDAT from the variant's
     * string resource and hide the field.
     */
    private void showSolicitudClaveFragment() {

        Bundle params = new Bundle();

        if (getController().getInfo().isSmartRAM()) {
            params.putSerializable(SolicitudClaveFragment.SHOW_DAT, true);
        } else {
            if (getController().getInfo().isCelarisRAM()) {
                device.setClaveDAT(getController().getResources().
                        getString(R.string.activacion_clave_dat_celaris));
            } else {
                device.setClaveDAT(getController().getResources().
                        getString(R.string.activacion_clave_dat_mas_celular));
            }
            params.putSerializable(SolicitudClaveFragment.SHOW_DAT, false);
        }

        params.putSerializable(ACTIVATION_DEVICE, device);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = 6925885923659314895L;

                    @Override
                    public void callbackMethod(int result) {
                        
                        // With no phone stored, SmartRAM builds confirm activation first and other
                        // builds go straight to the key-sent screen. With a phone stored, every
                        // build goes to the key-sent screen.
                        if (device.getTelefonoRAM() == null ||
                                device.getTelefonoRAM().toString().equals("")) {

                            if (getController().getInfo().isSmartRAM()) {
                                showConfirmaActivacionFragment();
                            } else {
                                showClaveEnviada();
                            }

                        } else {
                            showClaveEnviada();
                        }
                    };
                });

        AppController.cambiaFragment(
                new SolicitudClaveFragment(),
                params,
                AppController.BackStackState.ADD_TO_STACK);
    }

    /**
     * Confirmation screen kept off the back stack; when it reports back, the flow moves to the
     * key-sent screen.
     */
    private void showConfirmaActivacionFragment() {
        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_DEVICE, device);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {
                    private static final long serialVersionUID = 8708232766856292292L;

                    @Override
                    public void callbackMethod(int result) {
                        showClaveEnviada();
                    }
                }
        );

        AppController.cambiaFragment(
                new ConfirmaActivacionFragment(),
                params,
                AppController.BackStackState.NOT_IN_STACK);
    }

    /**
     * Root screen after a key has been sent; it also requires a device email. Option 1 opens the
     * activation form; otherwise the key request is repeated.
     */
    private void showClaveEnviada() {

        Bundle params = new Bundle();

        params.putInt(DecisionFragment.DECISION_TITLE, R.string.activacion_titulo_clave_enviada);
        params.putInt(DecisionFragment.DECISION_TEXT, R.string.activacion_texto_envia_info);
        params.putInt(DecisionFragment.DECISION_OPTION1, R.string.activacion_boton_activar);
        params.putInt(DecisionFragment.DECISION_OPTION2, R.string.activacion_boton_reenvio_clave);
        params.putString(DecisionFragment.EMAIL_TEXT, device.getEmail().toString());

        
        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = 974450478159788130L;

                    @Override
                    public void callbackMethod(int result) {
                        if (result == DecisionFragment.OPCION1) {
                            // Rutina para activar teléfono
                            showActivarEquipoFragment();
                        } else {
                            // Rutina para reenviar clave
                            showSolicitudClaveFragment();
                        }
                    };
                });

        AppController.cambiaFragmentWithClean(
                new DecisionFragment(),
                params,
                AppController.BackStackState.ROOT_ELEMENT);
    }
    
    /**
     * Activation form kept off the back stack. EQUIPO_ACTIVO leads to the final screen, and any
     * other code leads to waiting for registration.
     */
    private void showActivarEquipoFragment() {
     
        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_DEVICE, device);
        params.putSerializable(ACTIVATION_NEW_NIP, newNip);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = 3571432884924310154L;

                    @Override
                    public void callbackMethod(int result) {
                        if (result == ActivarEquipoFragment.EQUIPO_ACTIVO) {
                            showFinActivacionFragment();
                        } else {
                            showEsperandoActFragment();
                        }
                    };
                });

        AppController.cambiaFragment(
                new ActivarEquipoFragment(),
                params,
                AppController.BackStackState.NOT_IN_STACK);
    }
    
    /**
     * Root screen, also the resume point for ESPERANDO_REGISTRO. EQUIPO_NO_REGISTRADO closes the
     * application; any other result finishes activation.
     */
    private void showEsperandoActFragment() {

        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_DEVICE, device);
        params.putSerializable(ACTIVATION_NEW_NIP, newNip);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = 5892343458167784269L;

                    @Override
                    public void callbackMethod(int result) {
                        if (result == EsperandoActFragment.EQUIPO_NO_REGISTRADO) {
                            getController().finish();
                        } else {
                            showFinActivacionFragment();
                        }
                    };
                });

        AppController.cambiaFragmentWithClean(
                new EsperandoActFragment(),
                params,
                AppController.BackStackState.ROOT_ELEMENT);
    }
    
    /**
     * Final root screen; only the NIP is passed. When it reports back, whatever its result, the
     * application starts with the current device.
     */
    private void showFinActivacionFragment() {

        Bundle params = new Bundle();

        params.putSerializable(ACTIVATION_NEW_NIP, newNip);

        params.putSerializable(
                ACTIVATION_LISTENER,
                new CallbackListener() {

                    private static final long serialVersionUID = -2316769150122393855L;

                    @Override
                    public void callbackMethod(int result) {
                        getController().startApplication(device);

                    };
                });
        AppController.cambiaFragmentWithClean(
                new FinActivacionFragment(),
                params,
                AppController.BackStackState.ROOT_ELEMENT);
    }
}
