package mx.com.draledor.m.communications;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.c.AppController;
import mx.com.draledor.criptografia.Criptografia;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.pojos.ContactoDAT;
import mx.com.draledor.m.pojos.Device;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.Subsubdistribuidor;

/**
 * Cliente del servidor de activación y administración. Su dirección y puerto son ajustes de la
 * aplicación (url_tarificador, puerto_tarificador).
 */
public class ClienteTarificador extends CommunicationsModule {
	
	private static final TipoServicio SOLICITA_INFO = new TipoServicio((short) 0x2670);
	private static final TipoServicio ESTADO_INFO = new TipoServicio((short) 0x2671);
	private static final TipoServicio VALIDA_RAM = new TipoServicio((short) 0x2672);
	private static final TipoServicio VERIFICA_DAT = new TipoServicio((short) 0x2673);
	private static final TipoServicio SOLICITA_ACTIVACION = new TipoServicio((short) 0x2674);
	private static final TipoServicio VALIDA_CLAVE_ACTIVACION = new TipoServicio((short) 0x2675);
	private static final TipoServicio FECHA_HORA = new TipoServicio((short) 0x2676);
	private static final TipoServicio ACTIVA_HIJO = new TipoServicio((short) 0x2677);
	private static final TipoServicio ACTIVA_HERMANO = new TipoServicio((short) 0x2678);
	private static final TipoServicio MODIFICA_COMISION = new TipoServicio((short) 0x2679);
	
	private Criptografia cripter = Criptografia.getMedusaCripterInstance();
	
	public ClienteTarificador() {
		super(AppController.getContext().getString(R.string.url_tarificador),
				AppController.getContext().getResources().getInteger(R.integer.puerto_tarificador));
	}

	@Override
	protected Criptografia getCripter() {
		return this.cripter;
	}
	
	private static String formatoImporte(double importe) {
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		nf.setGroupingUsed(false);
		return nf.format(importe);
	}
	
	/**
	 * Pide que se envíe al correo la información para activar un equipo.
	 */
	public ResultadoSolicitud solicitarInfo(Email email) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.EMAIL, email.toString());
		return simpleRequest(SOLICITA_INFO, solicitud);
	}
	
	/**
	 * OK cuando la información pedida para ese correo ya fue enviada.
	 */
	public ResultadoSolicitud getInfoStatus(Email email) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.EMAIL, email.toString());
		return simpleRequest(ESTADO_INFO, solicitud);
	}
	
	/**
	 * Valida un equipo RAM por su teléfono, su saldo actual y su NIP, y devuelve la clave del
	 * distribuidor al que pertenece. Un rechazo lanza IOException con la descripción del servidor.
	 */
	public String validaRAM(String telefono, double saldo, Nip nip) throws IOException {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.NUM_TELEFONO, telefono);
		solicitud.add(ParametrosServicio.SALDO, formatoImporte(saldo));
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		
		MensajePlano respuesta = new MensajePlano();
		ResultadoSolicitud resp = simpleRequest(VALIDA_RAM, solicitud, respuesta);
		if (!resp.isOK())
			throw new IOException(resp.getDescResputesta());
		
		String claveDat = respuesta.valueOf(ParametrosServicio.CLAVE_DAT);
		return claveDat == null ? "" : claveDat;
	}
	
	public ResultadoSolicitud verificaDat(String claveDat) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.CLAVE_DAT, claveDat);
		return simpleRequest(VERIFICA_DAT, solicitud);
	}
	
	/**
	 * Pide una clave de activación para un nuevo punto de venta del distribuidor; la clave llega
	 * al correo.
	 */
	public ResultadoSolicitud solicitaActivacion(String nombre, String claveDat, Email email, String telefonoRAM) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.NOMBRE_PERSONA, nombre);
		solicitud.add(ParametrosServicio.CLAVE_DAT, claveDat);
		solicitud.add(ParametrosServicio.EMAIL, email.toString());
		if (telefonoRAM != null)
			solicitud.add(ParametrosServicio.NUM_TELEFONO, telefonoRAM);
		return simpleRequest(SOLICITA_ACTIVACION, solicitud);
	}
	
	/**
	 * Valida la clave de activación (el idHardware del equipo) con su caja y teléfono. Llena en el
	 * equipo los datos de Medusa, del distribuidor y el correo, y en el contacto los textos y
	 * teléfonos del distribuidor. El dato es true cuando el equipo queda activo de inmediato.
	 */
	public ResultadoSolicitudObj<Boolean> validaClaveActivacion(Device device, ContactoDAT contacto, String telefono) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.CLAVE_ACTIVACION, device.getIdHardware());
		solicitud.add(ParametrosServicio.CAJA, device.getCaja());
		solicitud.add(ParametrosServicio.NUM_TELEFONO, telefono);
		
		MensajePlano respuesta = new MensajePlano();
		ResultadoSolicitud resp = simpleRequest(VALIDA_CLAVE_ACTIVACION, solicitud, respuesta);
		ResultadoSolicitudObj<Boolean> resultado = new ResultadoSolicitudObj<Boolean>(
				resp.isOK(), resp.getCodigoRespuesta(), resp.getDescResputesta());
		
		if (resp.isOK()) {
			try {
				device.setIpMedusa(respuesta.valueOf(ParametrosServicio.URL_MEDUSA));
				device.setPuertoMedusa(respuesta.getShort(ParametrosServicio.PUERTO_MEDUSA));
				device.setNombreDAT(respuesta.valueOf(ParametrosServicio.NOMBRE_DAT));
				device.setEmail(Email.parse(respuesta.valueOf(ParametrosServicio.EMAIL)));
			} catch (Email.InvalidEmailException e) {
				return new ResultadoSolicitudObj<Boolean>(false, (short) 1, e.getMessage());
			}
			contacto.setTexto1(respuesta.valueOf(ParametrosServicio.LEYENDA_1));
			contacto.setTel1(respuesta.valueOf(ParametrosServicio.TELEFONO_1));
			contacto.setTexto2(respuesta.valueOf(ParametrosServicio.LEYENDA_2));
			contacto.setTel2(respuesta.valueOf(ParametrosServicio.TELEFONO_2));
			resultado.setData("S".equals(respuesta.valueOf(ParametrosServicio.TELEFONO_ACTIVO)));
		}
		return resultado;
	}
	
	/**
	 * Fecha y hora del servidor; null si no se pudo obtener.
	 */
	public Date getNow() {
		MensajePlano respuesta = new MensajePlano();
		try {
			enviarMensaje(FECHA_HORA, new MensajePlano(), respuesta);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.US);
			return sdf.parse(respuesta.valueOf(ParametrosServicio.FECHA_ACTUAL) + " " +
					respuesta.valueOf(ParametrosServicio.HORA_ACTUAL));
		} catch (ApeiClientException e) {
			return null;
		} catch (ParseException e) {
			return null;
		}
	}
	
	/**
	 * Pide la clave de activación de un hijo del equipo; la clave llega al correo del hijo.
	 */
	public ResultadoSolicitud solicitaActivarHijo(DeviceInfo device, Nip nip, Subsubdistribuidor hijo) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, device.getIdHardware());
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NOMBRE_CLIENTE, hijo.getNombreSubsub());
		solicitud.add(ParametrosServicio.EMAIL, hijo.getEmail().toString());
		solicitud.add(ParametrosServicio.COMISION, formatoImporte(hijo.getPorcComision()));
		return simpleRequest(ACTIVA_HIJO, solicitud);
	}
	
	/**
	 * Pide la clave de activación de un hermano del equipo y la deja en el hermano.
	 */
	public ResultadoSolicitud solicitaActivarHermano(DeviceInfo device, Nip nip, Hermano hermano) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, device.getIdHardware());
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NOMBRE_CLIENTE, hermano.getNombre());
		
		MensajePlano respuesta = new MensajePlano();
		ResultadoSolicitud resp = simpleRequest(ACTIVA_HERMANO, solicitud, respuesta);
		if (resp.isOK())
			hermano.setClaveActivacion(respuesta.valueOf(ParametrosServicio.CLAVE_ACTIVACION));
		return resp;
	}
	
	public ResultadoSolicitud modificaComision(DeviceInfo device, Subsubdistribuidor hijo, Nip nip) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, device.getIdHardware());
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.ID_HARDWARE_HIJO, hijo.getIdHardware());
		solicitud.add(ParametrosServicio.COMISION, formatoImporte(hijo.getPorcComision()));
		return simpleRequest(MODIFICA_COMISION, solicitud);
	}
}
