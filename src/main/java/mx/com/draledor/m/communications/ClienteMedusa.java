/*
 * Sends requests for sales, balance transfers, transaction confirmations, NIP changes, deposit
 * notices and account reports to a server whose host and port come from DeviceInfo, and turns the
 * replies into domain objects. Each public method fills a MensajePlano or MensajeXML with the
 * hardware id, usually a NIP and an alternate NIP from generaNipAlterno. It then calls the
 * inherited enviarMensaje with a TipoServicio code and reads the reply it filled. The three
 * transaction methods and confirma share procesaTransaccion, which writes the outcome back into
 * the caller's Transaccion. List replies are XML whose root attribute "cuantos" decides whether
 * the children named with a leading "r" are read. A failed send becomes an IOException, a plain
 * Exception, a null or an error ResultadoSolicitud, depending on the method.
 */
package mx.com.draledor.m.communications;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import mx.com.draledor.criptografia.Criptografia;
import mx.com.draledor.criptografia.Xml;
import mx.com.draledor.m.dataTypes.Email;
import mx.com.draledor.m.dataTypes.Nip;
import mx.com.draledor.m.mensajesRam.Destinatario;
import mx.com.draledor.m.pojos.Deposito;
import mx.com.draledor.m.pojos.DeviceInfo;
import mx.com.draledor.m.pojos.Hermano;
import mx.com.draledor.m.pojos.MensajeRam;
import mx.com.draledor.m.pojos.Movimiento;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Subsubdistribuidor;
import mx.com.draledor.m.pojos.Transaccion;
import mx.com.draledor.m.transactions.ConsultorSaldo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ClienteMedusa extends CommunicationsModule {
	
	/**
	 * Message returned with code 1 by resumenDeMovimientos when the reply's "cuantos" attribute is
	 * "0".
	 */
	private static final String RESUMEN_MOVTOS_SIN_MOVTOS = "No existen movimientos registrados";
	
	/**
	 * Service codes: each one tells enviarMensaje which operation to run, and its numeric value is
	 * also fed into generaNipAlterno, so every code yields its own alternate NIP for the same
	 * device.
	 */
	private static final TipoServicio VENTA_TAE = new TipoServicio((short) 0xC9);
	
	private static final TipoServicio CAMBIA_NIP = new TipoServicio((short) 0xDC);
	private static final TipoServicio TRASPASO_AL_HIJO = new TipoServicio((short) 0xDE);
	private static final TipoServicio CONSULTA_SALDO = new TipoServicio((short) 0xE0);
	private static final TipoServicio CONFIRMA_TRANSACCION = new TipoServicio((short) 0xE8);
	
	private static final TipoServicio TRASPASO_AL_PADRE = new TipoServicio((short) 0x8AC);
	
	private static final TipoServicio NOTIFICA_DEPOSITO = new TipoServicio((short) 0x2652);
	private static final TipoServicio GET_RESUMEN_MOVTOS = new TipoServicio((short) 0x2653);
	private static final TipoServicio GET_LISTA_SUBSUBS = new TipoServicio((short) 0x2654);
	private static final TipoServicio ENVIAR_MENSAJE = new TipoServicio((short) 0x2655);
	private static final TipoServicio GET_ESTADO_DE_CUENTA = new TipoServicio((short) 0x2656);
	private static final TipoServicio ESTADO_DE_ACTIVACION = new TipoServicio((short) 0x2657); 
	private static final TipoServicio GENERA_NUEVO_NIP = new TipoServicio((short) 0x2659); 
	private static final TipoServicio DIARIO_DE_VENTAS = new TipoServicio((short) 0x265A);
	private static final TipoServicio DIARIO_DE_TRANSPASOS = new TipoServicio((short) 0x265B);
	private static final TipoServicio GET_LISTA_HERMANOS = new TipoServicio((short) 0x265C);
	private static final TipoServicio GET_MENSAJES_RAM = new TipoServicio((short) 0x265D);
	
	/**
	 * Crypto helper obtained once per client from Criptografia.getMedusaCripterInstance and handed
	 * to the base class through getCripter.
	 */
	private Criptografia cripter = Criptografia.getMedusaCripterInstance();
	
	/**
	 * Hardware id of the device this client was built for; set once in the constructor and sent by
	 * most requests.
	 */
	private String idHardware;
		
	/**
	 * The host and port go to CommunicationsModule. Only the hardware id is kept from the
	 * DeviceInfo.
	 */
	public ClienteMedusa(DeviceInfo device) {
		super(device.getIpMedusa(), device.getPuertoMedusa());
		
		this.idHardware = device.getIdHardware();
	}

	/**
	 * Overrides the base class hook so that messages for this server use the Medusa cripter.
	 */
	@Override
	protected Criptografia getCripter() {
		return this.cripter;
	}
	
	/**
	 * Appends the service code as a zero-padded four-digit decimal to the hardware id and returns
	 * the String hashCode of the result as a decimal string. Example: code 0xC9 is 201, so the
	 * hashed text is idHardware + "0201". The hash may be negative, so the result can start with
	 * "-". String.hashCode is fixed by the Java specification, so the same id and code always give
	 * the same value.
	 */
	private String generaNipAlterno(short servicio) {
		int hash = idHardware.concat(String.format("%04d", servicio)).hashCode();
		return Integer.toString(hash);
	}
	
	/**
	 * Sale request. It carries the destination number, the amount and the user's NIP, and the
	 * outcome is written into the Transaccion by procesaTransaccion.
	 */
	public void realizaVenta(Transaccion transaccion, Nip nip) throws IOException {

		MensajePlano solicitud = new MensajePlano(); 
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NUM_TELEFONO, transaccion.getDestino());
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(0);
		nf.setMinimumFractionDigits(0);
		nf.setGroupingUsed(false);
		// The amount goes out in hundredths with no decimals and no grouping. For example 25.5
		// becomes "2550". A value with more than two decimals is rounded by NumberFormat's default
		// rounding.
		solicitud.add(ParametrosServicio.MONTO, nf.format(transaccion.getMonto() * 100));
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		
		procesaTransaccion(VENTA_TAE, transaccion, solicitud);
		
	}
	
	/**
	 * Transfer to the account whose hardware id is the transaction's destination. The amount is
	 * sent with two decimals, unlike the hundredths used by realizaVenta.
	 */
	public void realizaTraspaso(Transaccion transaccion, Nip nip) throws IOException {
		
		MensajePlano solicitud = new MensajePlano(); 
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.HARDWARE_DESTINO, transaccion.getDestino());
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		nf.setGroupingUsed(false);
		// Fixed two decimals without grouping: 1234.5 becomes "1234.50" and 100 becomes "100.00".
		solicitud.add(ParametrosServicio.MONTO_DEPOSITO, nf.format(transaccion.getMonto()));
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(TRASPASO_AL_HIJO.getValue()));
		
		procesaTransaccion(TRASPASO_AL_HIJO, transaccion, solicitud);
	}

	/**
	 * Transfer to the parent account. Unlike realizaTraspaso it sends no destination, only this
	 * device's hardware id, the amount and both NIPs.
	 */
	public void realizaTraspasoAlPadre(Transaccion transaccion, Nip nip) throws IOException {

		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(2);
		nf.setGroupingUsed(false);
		solicitud.add(ParametrosServicio.MONTO_DEPOSITO, nf.format(transaccion.getMonto()));
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(TRASPASO_AL_PADRE.getValue()));
		
		procesaTransaccion(TRASPASO_AL_PADRE, transaccion, solicitud);

	}

	
	/**
	 * Asks the server for the final result of an earlier transaction. No user NIP is sent, only
	 * the alternate NIP for CONFIRMA_TRANSACCION.
	 */
	public void confirma(Transaccion transaccion) throws IOException {
			
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		
		// The destination is optional here because transfers to the parent have none.
		if(transaccion.getDestino() != null) {
			solicitud.add(ParametrosServicio.NUM_TELEFONO, transaccion.getDestino());
		}
		
		// The amount is encoded the same way as in the original request: hundredths for a sale and
		// two decimals for the other types.
		if(transaccion.getTipo().equals(Transaccion.TipoTransaccion.VENTA_TAE)) {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(0);
			nf.setMinimumFractionDigits(0);
			nf.setGroupingUsed(false);
			solicitud.add(ParametrosServicio.MONTO, nf.format(transaccion.getMonto() * 100));
		} else {
			NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
			nf.setMaximumFractionDigits(2);
			nf.setMinimumFractionDigits(2);
			nf.setGroupingUsed(false);
			solicitud.add(ParametrosServicio.MONTO, nf.format(transaccion.getMonto()));
		}
		
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(CONFIRMA_TRANSACCION.getValue()));
		// The type key lets the server tell which kind of transaction is being confirmed.
		solicitud.add(ParametrosServicio.TIPO_TRANSACCION, transaccion.getTipo().getClave());
		
		procesaTransaccion(CONFIRMA_TRANSACCION, transaccion, solicitud);
		
	}

	/**
	 * Common tail of the transaction requests. It stamps the transaction's date and time, sends
	 * the request and copies the response code, description and authorization key into the given
	 * Transaccion. The caller reads the results from that object afterwards.
	 */
	private void procesaTransaccion(TipoServicio tipoServicio, Transaccion transaccion, MensajePlano solicitud) throws IOException {
		
		// Both formatters are created on each call because SimpleDateFormat is not thread-safe.
		// Date goes as yyyyMMdd, time as HHmmss, both from the same getFechaHora value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat stf = new SimpleDateFormat("HHmmss", Locale.US);
		
		solicitud.add(ParametrosServicio.FECHA, sdf.format(transaccion.getFechaHora()));
		solicitud.add(ParametrosServicio.HORA, stf.format(transaccion.getFechaHora()));
				
		MensajePlano respuesta = new MensajePlano();
		try {
			enviarMensaje(tipoServicio, solicitud, respuesta);
		} catch (ApeiClientException e) {
			// The client exception is rethrown as IOException with the same message, so callers
			// only handle IOException.
			throw new IOException(e.getMessage());
		}
		
		// For a confirmation, COD_RESPUESTA only says whether the lookup worked. Anything other
		// than "0" fails the call, and the transaction's own result comes from STATUS_TRANSACC and
		// DES_ERROR_CONF.
		if(tipoServicio.equals(CONFIRMA_TRANSACCION)) {
			if(!respuesta.valueOf(ParametrosServicio.COD_RESPUESTA).equals("0")) {
				throw new IOException("No se ha logrado obtener el resultado de la \u00faltima transaccion");	
			} else {
				transaccion.setCodRespuesta(Short.parseShort(
						respuesta.valueOf(ParametrosServicio.STATUS_TRANSACC)));
				transaccion.setDesRespuesta(
						"El resultado de la \u00faltima transacci\u00f3n fue: " + 
						respuesta.valueOf(ParametrosServicio.DES_ERROR_CONF));
			}
		} else {
			// A reply of "NIP INCORRECTO" (case-insensitive) is turned into an IOException with
			// that text, so the Transaccion is left untouched for a wrong NIP.
			if((respuesta.valueOf(ParametrosServicio.DES_RESPUESTA) != null) &&
				(respuesta.valueOf(ParametrosServicio.DES_RESPUESTA).equalsIgnoreCase("NIP INCORRECTO"))) {
				throw new IOException(respuesta.valueOf(ParametrosServicio.DES_RESPUESTA));
			} else {
				// If the code is not a decimal short, Short.parseShort throws
				// NumberFormatException, which escapes as an unchecked exception rather than an
				// IOException.
				transaccion.setCodRespuesta(
						Short.parseShort(
								respuesta.valueOf(
										ParametrosServicio.COD_RESPUESTA)));	
				transaccion.setDesRespuesta(
						respuesta.valueOf(ParametrosServicio.DES_RESPUESTA));
			}
			
		}
				
		// Runs for both branches once no exception has been thrown.
		transaccion.setCveAutorizacion(
				respuesta.valueOf(ParametrosServicio.COD_AUTORIZACION));
		
	}
	
	/**
	 * Sends the id passed in rather than the idHardware field, together with the current and new
	 * NIP.
	 */
	public ResultadoSolicitud cambiaNip(String idHardware, Nip nipActual, Nip nipNuevo) {
		
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP, nipActual.toString());
		solicitud.add(ParametrosServicio.NIP_NUEVO, nipNuevo.toString());
		
		return simpleRequest(CAMBIA_NIP, solicitud);
	}

	/**
	 * Asks for a new NIP for the given device, identified by its hardware id and email. No user
	 * NIP is sent.
	 */
	public ResultadoSolicitud generaNuevoNip(DeviceInfo device) {
		
		MensajePlano solicitud = new MensajePlano();
		
		solicitud.add(ParametrosServicio.ID_HARDWARE, device.getIdHardware());
		solicitud.add(ParametrosServicio.EMAIL, device.getEmail().toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(GENERA_NUEVO_NIP.getValue()));
		
		return simpleRequest(GENERA_NUEVO_NIP, solicitud);
	}
	
	/**
	 * Sends a balance query with the alternate NIP and turns a failed send into an IOException.
	 * The returned Saldo is whatever ConsultorSaldo.getInstance().getSaldo() holds after the call.
	 */
	public Saldo getSaldo(String idHardware) throws IOException {
		
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(CONSULTA_SALDO.getValue()));
		
		MensajePlano respuesta = new MensajePlano();
		try {
			enviarMensaje(CONSULTA_SALDO, solicitud, respuesta);
		} catch (ApeiClientException e) {
			throw new IOException(e.getMessage());
		}
		
		return  ConsultorSaldo.getInstance().getSaldo();
	}

	/**
	 * Returns the NIP from the activation reply, or null when the send fails, the reply has no NIP
	 * or Nip.parse rejects it. Callers must treat null as "not activated or unknown".
	 */
	public Nip solicitaStatusActivacion(DeviceInfo device) {
		
		Nip nip = null;

		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, device.getIdHardware());
		solicitud.add(ParametrosServicio.EMAIL, device.getEmail().toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(ESTADO_DE_ACTIVACION.getValue()));
		
		MensajePlano respuesta = new MensajePlano();
		try {
			enviarMensaje(ESTADO_DE_ACTIVACION, solicitud, respuesta);
		} catch (ApeiClientException e) {
			return nip;
		}
		
		if(respuesta.containsKey(ParametrosServicio.NIP)) {
			try {
				nip = Nip.parse(respuesta.valueOf(ParametrosServicio.NIP));
			} catch (Nip.InvalidNipException e) {
				//Si el NIP recibido es invalido se regresa null
			}
		}
		
		return nip;
	}

	/**
	 * Child accounts without balances.
	 */
	public ArrayList<Subsubdistribuidor> getSubsubdistribuidores(String idHardware) throws IOException {
		return getHijos(idHardware, false);
	}
	
	/**
	 * Same list as getSubsubdistribuidores, but with balances requested.
	 */
	public ArrayList<Subsubdistribuidor> getSaldoSubsubdistribuidores(String idHardware, Nip nip) throws IOException {
		return getHijos(idHardware, true);
	}
	
	/**
	 * Shared by both public list methods. The "S"/"N" flag controls whether the server includes a
	 * "saldo" attribute, and only with "S" is that attribute read.
	 */
	private ArrayList<Subsubdistribuidor> getHijos(String idHardware, boolean recuperarSaldo) throws IOException {
		ArrayList<Subsubdistribuidor> subsubs = new ArrayList<Subsubdistribuidor>();
	
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(GET_LISTA_SUBSUBS.getValue()));
		if(recuperarSaldo) {
			solicitud.add(ParametrosServicio.RECUPERAR_SALDOS, "S");
		} else {
			solicitud.add(ParametrosServicio.RECUPERAR_SALDOS, "N");
		}

		MensajeXML respuesta = new MensajeXML();
		try {
			enviarMensaje(GET_LISTA_SUBSUBS, solicitud, respuesta);
		} catch (ApeiClientException e) {
			throw new IOException(e.getMessage());
		}
		
		Xml xml = respuesta.getXml();

		Element nodo = xml.getDocumentElement();
		// An empty list is returned when the root's "cuantos" is "0". Otherwise every child
		// element whose name starts with "r" becomes one entry, in document order.
		if (!nodo.getAttribute("cuantos").equals("0")) {
			for (Node el = nodo.getFirstChild(); el != null; el = el.getNextSibling()) {
				if (el.getNodeName().startsWith("r")) {

					// getNamedItem returns null for an absent attribute, so a row missing any of
					// these throws NullPointerException.
					String email = el.getAttributes().getNamedItem("email").getNodeValue();
					String nombre = el.getAttributes().getNamedItem("nombre").getNodeValue();
					String comision = el.getAttributes().getNamedItem("comision").getNodeValue();
					String hardware = el.getAttributes().getNamedItem("hardware").getNodeValue();
					String saldo = null;
					if(recuperarSaldo)
						saldo = el.getAttributes().getNamedItem("saldo").getNodeValue();

					Email emailHijo = null;
					try {
						emailHijo = Email.parse(email);
					} catch (Email.InvalidEmailException e) {
						//Si hay un E-Mail invalido se almacena un SubSubdistribuidor sin E-Mail
					}
					Subsubdistribuidor sd;
					
					if(emailHijo != null)
						sd = new Subsubdistribuidor(nombre, hardware, Double.parseDouble(comision), emailHijo);
					else
						sd = new Subsubdistribuidor(nombre, hardware, Double.parseDouble(comision));
					
					// saldo is non-null only when balances were requested, so the plain list
					// leaves each entry's Saldo unset.
					if(saldo != null) {
						Saldo saldoHijo = new Saldo(Double.parseDouble(saldo));
						sd.setSaldo(saldoHijo);
					}
					
					subsubs.add(sd);
				}

			}
		}
		return subsubs;
	}
	
	/**
	 * Reports a bank deposit, sending the date as dd/MM/yyyy, the bank's name, the amount and the
	 * reference along with both NIPs.
	 */
	public ResultadoSolicitud notificaDeposito(DeviceInfo device, Deposito deposito, Nip nip) {

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, device.getIdHardware());
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(NOTIFICA_DEPOSITO.getValue()));
		
		solicitud.add(ParametrosServicio.FECHA_DEPOSITO, sdf.format(deposito.getFecha()));
		solicitud.add(ParametrosServicio.CUENTA_DEPOSITO, deposito.getBanco().getName());
		// String.valueOf is used here, so 150.0 is sent as "150.0" rather than in the two-decimal
		// form used for transfers.
		solicitud.add(ParametrosServicio.MONTO_DEPOSITO, String.valueOf(deposito.getImporte()));
		solicitud.add(ParametrosServicio.REFERENCIA_DEPOS, deposito.getReferencia());

		return simpleRequest(NOTIFICA_DEPOSITO, solicitud);
	}
	
	/**
	 * Checks a NIP by sending a balance request with the user NIP and no alternate NIP. It uses
	 * the client's own hardware id, not the device argument.
	 */
	public ResultadoSolicitud verificaNip(DeviceInfo device, Nip nip) {
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		return simpleRequest(CONSULTA_SALDO, solicitud);
	}
	
	/**
	 * Solicita los datos de resumen de movimientos
	 */
	public ResultadoSolicitud resumenDeMovimientos(DeviceInfo device, Nip nip, Movimiento movimiento) {
		// Only the movimiento's date is read. The totals and opening balance found in the reply
		// are written back into the same object.
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(GET_RESUMEN_MOVTOS.getValue()));
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		solicitud.add(ParametrosServicio.FECHA_DESDE, sdf.format(movimiento.getFecha()));
		
		MensajeXML respuesta = new MensajeXML();
		try {
			enviarMensaje(GET_RESUMEN_MOVTOS, solicitud, respuesta);
		} catch (ApeiClientException e) {
			// A failed send is reported as code 1 with the exception message instead of being
			// thrown.
			return new ResultadoSolicitud((short) 1, e.getMessage());
		}
		
		Element nodo = respuesta.getXml().getDocumentElement();
		
		// saldoActual is read only when there are rows, because it feeds the opening-balance
		// calculation.
		if (!nodo.getAttribute("cuantos").equals("0")) {
			double saldoFinal = Double.parseDouble(nodo.getAttribute("saldoActual"));
			for (Node el = nodo.getFirstChild(); el != null; el = el.getNextSibling()) {
				// Every "r" child writes into the same Movimiento, so when several rows are
				// present the last one's values remain.
				if (el.getNodeName().startsWith("r")) {
					
					String strCompras = el.getAttributes().getNamedItem("cps").getNodeValue();
					String strVentas = el.getAttributes().getNamedItem("vts").getNodeValue();
					String strTraspasosHijos = el.getAttributes().getNamedItem("trs").getNodeValue();
					String strTraspasosPadre = el.getAttributes().getNamedItem("tap").getNodeValue();
					String strComision = el.getAttributes().getNamedItem("com").getNodeValue();
				
					double compras = Double.parseDouble(strCompras);
					double ventas = Double.parseDouble(strVentas);
					double traspasosHijos = Double.parseDouble(strTraspasosHijos);
					double traspasosPadre = Double.parseDouble(strTraspasosPadre);
					double comision = Double.parseDouble(strComision);
					
					movimiento.setCompras(compras);
					movimiento.setVentas(ventas);
					movimiento.setTraspasos(traspasosHijos);
					movimiento.setTraspasosPadre(traspasosPadre);
					movimiento.setComisiones(comision);

					// The opening balance undoes the period's activity: outgoing amounts are added
					// back and purchases subtracted. Example: saldoActual 1000, vts 200, trs 50,
					// tap 0, com 10, cps 300 gives 1000 + 200 + 50 + 0 + 10 - 300 = 960.
					double saldoInicial = saldoFinal + ventas + traspasosHijos + traspasosPadre + comision - compras;
					movimiento.setSaldoInicial(saldoInicial);
				}

			}
			return new ResultadoSolicitud((short) 0, null);
		} else {
			return new ResultadoSolicitud((short) 1, RESUMEN_MOVTOS_SIN_MOVTOS);
		}
	}
	
	/**
	 * Reads the messages for this device into a list. An empty list means the reply's "cuantos"
	 * was "0".
	 */
	public ArrayList<MensajeRam> getMensajesRam() throws IOException {
		ArrayList<MensajeRam> mensajes = new ArrayList<MensajeRam>();
	
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(GET_MENSAJES_RAM.getValue()));

		MensajeXML respuesta = new MensajeXML();
		try {
			enviarMensaje(GET_MENSAJES_RAM, solicitud, respuesta);
		} catch (ApeiClientException e) {
			throw new IOException(e.getMessage());
		}
		
		Xml xml = respuesta.getXml();

		Element nodo = xml.getDocumentElement();
		if (!nodo.getAttribute("cuantos").equals("0")) {
			for (Node el = nodo.getFirstChild(); el != null; el = el.getNextSibling()) {
				if (el.getNodeName().startsWith("r")) {
					String fecha 	= el.getAttributes().getNamedItem("fecha").getNodeValue();
					String mensaje 	= el.getAttributes().getNamedItem("msg").getNodeValue();
					
					// Dates come as dd/MM/yy HH:mm:ss. One that fails to parse is replaced with
					// the current time, so the message is still kept.
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US); 
					
					Date fechaMsg;
					try {
						fechaMsg = sdf.parse(fecha);
					} catch (ParseException e) {
						fechaMsg = new Date();
					}
					
					MensajeRam msgRam = new MensajeRam(mensaje, fechaMsg);
					mensajes.add(msgRam);
				}

			}
		}
		return mensajes;
	}

	/**
	 * Builds an XML request whose root holds the text and one child per recipient, named r1, r2
	 * and so on in list order.
	 */
	public ResultadoSolicitud enviarMensajeRam(DeviceInfo device, ArrayList<Destinatario> destinatarios, String mensaje) {
		MensajeXML solicitud = new MensajeXML();
		
		Element el = solicitud.getXml().createRoot("Mensaje", "Texto", mensaje);

		for(short i = 0; i < destinatarios.size(); i++) {
			// A recipient whose mailbox key equals the device's own hardware id is written with
			// the "PadreDe" attribute. Every other recipient gets "dest".
			if(destinatarios.get(i).getClaveBuzon().equals(device.getIdHardware())) {
				solicitud.getXml().addChild(el, ("r" + (i + 1)), "PadreDe", destinatarios.get(i).getClaveBuzon());
			} else {
				solicitud.getXml().addChild(el, ("r" + (i + 1)), "dest", destinatarios.get(i).getClaveBuzon());
			}
		}
		
		return simpleRequest(ENVIAR_MENSAJE, solicitud);
	}

	/**
	 * Returns one Movimiento per "r" row from the given date on, sorted by date. The list is empty
	 * when "cuantos" is "0".
	 */
	public ArrayList<Movimiento> solicitaEstadoCuenta(DeviceInfo device, Nip nip, Date fecha) throws IOException {
		ArrayList<Movimiento> movimientos = new ArrayList<Movimiento>();
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(GET_ESTADO_DE_CUENTA.getValue()));
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		solicitud.add(ParametrosServicio.FECHA_DESDE, sdf.format(fecha));
		
		MensajeXML respuesta = new MensajeXML();
		try {
			enviarMensaje(GET_ESTADO_DE_CUENTA, solicitud, respuesta);
		} catch (ApeiClientException e) {
			throw new IOException(e.getMessage());
		}
		
		Xml xml = respuesta.getXml();

		Element nodo = xml.getDocumentElement();
		if (!nodo.getAttribute("cuantos").equals("0")) {
			double saldoFinal = Double.parseDouble(nodo.getAttribute("saldoActual"));
			for (Node el = nodo.getFirstChild(); el != null; el = el.getNextSibling()) {
				if (el.getNodeName().startsWith("r")) {

					String strCompras = el.getAttributes().getNamedItem("cps").getNodeValue();
					String strVentas = el.getAttributes().getNamedItem("vts").getNodeValue();
					String strTraspasosHijos = el.getAttributes().getNamedItem("trs").getNodeValue();
					String strTraspasosPadre = el.getAttributes().getNamedItem("tap").getNodeValue();
					String strComision = el.getAttributes().getNamedItem("com").getNodeValue();

					double compras = Double.parseDouble(strCompras);
					double ventas = Double.parseDouble(strVentas);
					double traspasosHijos = Double.parseDouble(strTraspasosHijos);
					double traspasosPadre = Double.parseDouble(strTraspasosPadre);
					double comision = Double.parseDouble(strComision);
					
					Movimiento movimiento = new Movimiento();
					String strFecha = el.getAttributes().getNamedItem("dia").getNodeValue();
					// Row dates are dd/MM/yy. An unparseable date becomes the current time, which
					// affects where the row lands after sorting.
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy", Locale.US); 
					Date datFecha;
					try {
						datFecha = sdf1.parse(strFecha);
					} catch (ParseException e) {
						datFecha = new Date();
					}
					movimiento.setFecha(datFecha);
					
					movimiento.setCompras(compras);
					movimiento.setVentas(ventas);
					movimiento.setTraspasos(traspasosHijos);
					movimiento.setTraspasosPadre(traspasosPadre);
					movimiento.setComisiones(comision);
					
					// saldoFinal is carried from row to row, so each row's opening balance starts
					// from the previous row's result and the values depend on the order of the
					// rows in the reply. Example: starting at 1000 with vts 200, trs 50, tap 0,
					// com 10, cps 300 gives 960, and the next row starts from 960.
					saldoFinal = saldoFinal + ventas + traspasosHijos + traspasosPadre + comision - compras;
					movimiento.setSaldoInicial(saldoFinal);
					
					movimientos.add(movimiento);
				}

			}
			// The sort runs after all balances are computed, so it reorders rows without changing
			// their balances. A row with a null date would make compareTo throw.
			Collections.sort(movimientos, new Comparator<Movimiento>() {
				@Override
				public int compare(Movimiento movto1, Movimiento movto2) {
					return movto1.getFecha().compareTo(movto2.getFecha());
				}
			});
		}
		return movimientos;
	}

	/**
	 * Daily sales list for the given date.
	 */
	public ArrayList<Transaccion> solicitaDiarioVentas(DeviceInfo device, Nip nip, Date fecha) throws Exception {
		return getTransacciones(DIARIO_DE_VENTAS, device, nip, fecha);
	}

	/**
	 * Daily transfers list for the given date.
	 */
	public ArrayList<Transaccion> solicitaDiarioTraspasos(DeviceInfo device, Nip nip, Date fecha) throws Exception {
		return getTransacciones(DIARIO_DE_TRANSPASOS, device, nip, fecha);
	}

	/**
	 * Shared parser for the daily lists. A failed send is rethrown as a plain Exception, not an
	 * IOException. Each "r" row becomes a finished Transaccion.
	 */
	private ArrayList<Transaccion> getTransacciones(TipoServicio tipoServicio, DeviceInfo device, Nip nip, Date fecha) throws Exception {
		ArrayList<Transaccion> movimientos = new ArrayList<Transaccion>();
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(tipoServicio.getValue()));
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		solicitud.add(ParametrosServicio.FECHA_DESDE, sdf.format(fecha));
		
		MensajeXML respuesta = new MensajeXML();
		try {
			enviarMensaje(tipoServicio, solicitud, respuesta);
		} catch (ApeiClientException e) {
			throw new Exception(e.getMessage());
		}
		
		Xml xml = respuesta.getXml();

		Element nodo = xml.getDocumentElement();
		if (!nodo.getAttribute("cuantos").equals("0")) {
			for (Node el = nodo.getFirstChild(); el != null; el = el.getNextSibling()) {
				if (el.getNodeName().startsWith("r")) {

					String destino				= el.getAttributes().getNamedItem("dest").getNodeValue();
					String caja 				= el.getAttributes().getNamedItem("caja").getNodeValue();
					String tipo 				= el.getAttributes().getNamedItem("tipo").getNodeValue();					
					String strImporte 			= el.getAttributes().getNamedItem("imp").getNodeValue();
					String status 				= el.getAttributes().getNamedItem("sta").getNodeValue();
					String autorizacion 		= el.getAttributes().getNamedItem("aut").getNodeValue();
					String desError 			= el.getAttributes().getNamedItem("err").getNodeValue();

					double importe = Double.parseDouble(strImporte);
					
					// The type comes from the row's "tipo" key through
					// TipoTransaccion.getTipoTransaccion.
					Transaccion transaccion = new Transaccion(Transaccion.TipoTransaccion.getTipoTransaccion(tipo));
					
					String strHora = el.getAttributes().getNamedItem("hora").getNodeValue();
					
					// The reply gives only the time, so the timestamp joins the requested day with
					// the row's "hora". Example: requested day 05/03/2024 and hora "14:30:00"
					// parse as 05/03/2024 14:30:00. An unparseable time falls back to the current
					// time.
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
					String strFecha = sdf1.format(fecha);
					SimpleDateFormat sdf2 = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss", Locale.US);

					Date datFecha;
					try {
						datFecha = sdf2.parse(strFecha + " " + strHora);
					} catch (ParseException e) {
						datFecha = new Date();
					}
					transaccion.setFechaHora(datFecha);
					
					transaccion.setCaja(caja);
					transaccion.setDestino(destino);
					transaccion.setMonto(importe);
					transaccion.setStatus(Transaccion.Status.TERMINADA);
					// Only the exact text "OK" counts as success (0). Any other status is stored
					// as 1, with the row's "err" text as description.
					transaccion.setCodRespuesta(status.equals("OK") ? (short) 0 : (short) 1);
					transaccion.setDesRespuesta(desError);
					transaccion.setCveAutorizacion(autorizacion);
					
					movimientos.add(transaccion);
					
				}

			}
		}
		return movimientos;
	}

	/**
	 * Lists the sibling accounts, taking the name from "caja" and the activation key from "hw" on
	 * each "r" row. The list is empty when "cuantos" is "0".
	 */
	public ArrayList<Hermano> getHermanos(DeviceInfo device, Nip nip) throws IOException {
		ArrayList<Hermano> hermanos = new ArrayList<Hermano>();
		MensajePlano solicitud = new MensajePlano();
		solicitud.add(ParametrosServicio.ID_HARDWARE, idHardware);
		solicitud.add(ParametrosServicio.NIP, nip.toString());
		solicitud.add(ParametrosServicio.NIP_GENERADO, generaNipAlterno(GET_LISTA_HERMANOS.getValue()));
		
		MensajeXML respuesta = new MensajeXML();
		try {
			enviarMensaje(GET_LISTA_HERMANOS, solicitud, respuesta);
		} catch (ApeiClientException e) {
			throw new IOException(e.getMessage());
		}
		
		Xml xml = respuesta.getXml();
		
		Element nodo = xml.getDocumentElement();
		if (!nodo.getAttribute("cuantos").equals("0")) {
			for (Node el = nodo.getFirstChild(); el != null; el = el.getNextSibling()) {
				if (el.getNodeName().startsWith("r")) {

					String cveActivacion = el.getAttributes().getNamedItem("hw").getNodeValue();
					String nombre = el.getAttributes().getNamedItem("caja").getNodeValue();
					
					Hermano hermano = new Hermano();
					hermano.setNombre(nombre);
					hermano.setClaveActivacion(cveActivacion);
					hermanos.add(hermano);
				}

			}
		}
		return hermanos;
	}

}
