/*
 * Stand-in for the operator's servers (see ServidorOperador): the rules and the data, in memory.
 * Distributors come from distribuidores.txt beside this file; every other answer is computed from
 * what the app sent.
 */
package servidor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import mx.com.draledor.criptografia.Xml;
import mx.com.draledor.m.communications.MensajePlano;
import mx.com.draledor.m.communications.ParametrosServicio;

public class Operador {

	/** A request that can't be served; the reply carries the error code and this message. */
	public static class SolicitudRechazada extends Exception {
		private static final long serialVersionUID = 1L;

		SolicitudRechazada(String mensaje) {
			super(mensaje);
		}
	}

	// Servicios de Medusa
	private static final short VENTA_TAE = 0xC9;
	private static final short CAMBIA_NIP = 0xDC;
	private static final short TRASPASO_AL_HIJO = 0xDE;
	private static final short CONSULTA_SALDO = 0xE0;
	private static final short CONFIRMA_TRANSACCION = 0xE8;
	private static final short TRASPASO_AL_PADRE = 0x8AC;
	private static final short NOTIFICA_DEPOSITO = 0x2652;
	private static final short GET_RESUMEN_MOVTOS = 0x2653;
	private static final short GET_LISTA_SUBSUBS = 0x2654;
	private static final short ENVIAR_MENSAJE = 0x2655;
	private static final short GET_ESTADO_DE_CUENTA = 0x2656;
	private static final short ESTADO_DE_ACTIVACION = 0x2657;
	private static final short GENERA_NUEVO_NIP = 0x2659;
	private static final short DIARIO_DE_VENTAS = 0x265A;
	private static final short DIARIO_DE_TRASPASOS = 0x265B;
	private static final short GET_LISTA_HERMANOS = 0x265C;
	private static final short GET_MENSAJES_RAM = 0x265D;
	// Servicios del tarificador
	private static final short SOLICITA_INFO = 0x2670;
	private static final short ESTADO_INFO = 0x2671;
	private static final short VALIDA_RAM = 0x2672;
	private static final short VERIFICA_DAT = 0x2673;
	private static final short SOLICITA_ACTIVACION = 0x2674;
	private static final short VALIDA_CLAVE_ACTIVACION = 0x2675;
	private static final short FECHA_HORA = 0x2676;
	private static final short ACTIVA_HIJO = 0x2677;
	private static final short ACTIVA_HERMANO = 0x2678;
	private static final short MODIFICA_COMISION = 0x2679;

	private static final String NIP_INCORRECTO = "NIP INCORRECTO";

	private enum Estado { CLAVE_EMITIDA, ESPERANDO_REGISTRO, ACTIVO }

	/** A distributor (DAT) or a device: both have a balance and a mailbox. */
	private static class Cuenta {
		String nombre;
		double saldo;
		final List<String[]> buzon = new ArrayList<String[]>();
	}

	private static class Distribuidor extends Cuenta {
		String clave, leyenda1, telefono1, leyenda2, telefono2;
	}

	private static class Equipo extends Cuenta {
		String hw, padre, email, caja, telefono, nip;
		double comision;
		Estado estado = Estado.CLAVE_EMITIDA;
		boolean activoAlValidar;
		final List<Registro> registros = new ArrayList<Registro>();
	}

	/** A movement of a device: VE sale, TR to a child, PA to the parent, DEP deposit, REC received. */
	private static class Registro {
		String tipo, dia, hora, destino, descripcion, folio;
		double monto, comision;
		short codigo;
	}

	private final String host;
	private final int puerto;
	private final Map<String, Distribuidor> distribuidores = new LinkedHashMap<String, Distribuidor>();
	private final Map<String, Equipo> equipos = new LinkedHashMap<String, Equipo>();
	private final List<String> informacionEnviada = new ArrayList<String>();
	private final List<String[]> correos = new ArrayList<String[]>();
	private final Random random = new Random();
	private int folios = 0;

	public Operador(String host, int puerto) throws IOException {
		this.host = host;
		this.puerto = puerto;
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				Operador.class.getResourceAsStream("distribuidores.txt"), StandardCharsets.UTF_8));
		String linea;
		while ((linea = reader.readLine()) != null) {
			if (linea.startsWith("#") || linea.trim().isEmpty())
				continue;
			String[] campos = (linea + "| ").split("\\|");
			Distribuidor d = new Distribuidor();
			d.clave = campos[0];
			d.nombre = campos[1];
			d.leyenda1 = campos[2];
			d.telefono1 = campos[3];
			d.leyenda2 = campos[4];
			d.telefono2 = campos[5].trim();
			distribuidores.put(d.clave, d);
		}
		reader.close();
	}

	/** Bodies of the mail sent to this address, oldest first. */
	public synchronized List<String> correosPara(String email) {
		List<String> textos = new ArrayList<String>();
		for (String[] correo : correos)
			if (correo[0].equals(email))
				textos.add(correo[1]);
		return textos;
	}

	/**
	 * Mail in this stub is only stored for correosPara to read and printed to standard output;
	 * nothing is sent, whereas the client expects keys and NIPs from the operator's servers to
	 * reach the address's mailbox.
	 */
	private void correo(String para, String texto) {
		correos.add(new String[] { para, texto });
		System.out.println("Correo para " + para + ": " + texto);
	}

	/**
	 * Serves one request: its service and its decrypted text. Returns the text of the reply.
	 */
	public synchronized String atiende(short servicio, String texto) throws Exception {
		if (servicio == ENVIAR_MENSAJE)
			return enviarMensaje(new Xml(texto));
		MensajePlano req = new MensajePlano();
		if (!texto.isEmpty())
			req.parseMessage(texto);

		switch (servicio) {
		case VENTA_TAE: return venta(req);
		case CAMBIA_NIP: return cambiaNip(req);
		case TRASPASO_AL_HIJO: return traspasoAlHijo(req);
		case CONSULTA_SALDO: return consultaSaldo(req);
		case CONFIRMA_TRANSACCION: return confirma(req);
		case TRASPASO_AL_PADRE: return traspasoAlPadre(req);
		case NOTIFICA_DEPOSITO: return notificaDeposito(req);
		case GET_RESUMEN_MOVTOS: return resumen(req);
		case GET_LISTA_SUBSUBS: return hijos(req);
		case GET_ESTADO_DE_CUENTA: return estadoDeCuenta(req);
		case ESTADO_DE_ACTIVACION: return estadoActivacion(req);
		case GENERA_NUEVO_NIP: return generaNip(req);
		case DIARIO_DE_VENTAS: return diario(req, servicio, "VE");
		case DIARIO_DE_TRASPASOS: return diario(req, servicio, "TR", "PA");
		case GET_LISTA_HERMANOS: return hermanos(req);
		case GET_MENSAJES_RAM: return mensajes(req);
		case SOLICITA_INFO: return solicitaInfo(req);
		case ESTADO_INFO: return estadoInfo(req);
		case VALIDA_RAM: return validaRam(req);
		case VERIFICA_DAT: return verificaDat(req);
		case SOLICITA_ACTIVACION: return solicitaActivacion(req);
		case VALIDA_CLAVE_ACTIVACION: return validaClave(req);
		case FECHA_HORA: return fechaHora();
		case ACTIVA_HIJO: return activaHijo(req);
		case ACTIVA_HERMANO: return activaHermano(req);
		case MODIFICA_COMISION: return modificaComision(req);
		default: throw new SolicitudRechazada("Servicio desconocido");
		}
	}

	//**************************************************************
	// Datos de la solicitud y respuestas
	//**************************************************************
	private static String dato(MensajePlano req, short llave) throws SolicitudRechazada {
		String valor = req.valueOf(llave);
		if (valor == null)
			throw new SolicitudRechazada("Falta el dato " + llave);
		return valor;
	}

	private static String importe(double importe) {
		return String.format(Locale.US, "%.2f", importe);
	}

	private static double redondea(double importe) {
		return Math.round(importe * 100) / 100.0;
	}

	/** The active device of ID_HARDWARE. */
	private Equipo equipo(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipos.get(dato(req, ParametrosServicio.ID_HARDWARE));
		if (e == null || e.estado != Estado.ACTIVO)
			throw new SolicitudRechazada("Equipo no registrado");
		return e;
	}

	/** NIP_GENERADO as the app computes it from the hardware id and the service. */
	private static void nipGenerado(MensajePlano req, String hw, short servicio) throws SolicitudRechazada {
		String esperado = Integer.toString(hw.concat(String.format("%04d", servicio)).hashCode());
		if (!esperado.equals(dato(req, ParametrosServicio.NIP_GENERADO)))
			throw new SolicitudRechazada("Solicitud no autorizada");
	}

	private static boolean nipCorrecto(MensajePlano req, Equipo e) throws SolicitudRechazada {
		return dato(req, ParametrosServicio.NIP).equals(e.nip);
	}

	/** An XML report needs the right NIP; a wrong one is an error reply. */
	private static void exigeNip(MensajePlano req, Equipo e, short servicio) throws SolicitudRechazada {
		nipGenerado(req, e.hw, servicio);
		if (!nipCorrecto(req, e))
			throw new SolicitudRechazada(NIP_INCORRECTO);
	}

	/** A plain reply: code and description, and the device's balance and pending messages. */
	private static MensajePlano respuesta(Equipo e, int codigo, String descripcion) {
		MensajePlano resp = new MensajePlano();
		resp.add(ParametrosServicio.COD_RESPUESTA, Integer.toString(codigo));
		resp.add(ParametrosServicio.DES_RESPUESTA, descripcion);
		if (e != null) {
			resp.add(ParametrosServicio.SALDO, importe(e.saldo));
			resp.add(ParametrosServicio.TIENE_MENSAJES, e.buzon.isEmpty() ? "N" : "S");
		}
		return resp;
	}

	private String nuevaClave() {
		String letras = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder clave = new StringBuilder();
		while (clave.length() < 8 || equipos.containsKey(clave.toString())) {
			if (clave.length() == 8)
				clave.setLength(0);
			clave.append(letras.charAt(random.nextInt(letras.length())));
		}
		return clave.toString();
	}

	private Equipo nuevoEquipo(String padre, String nombre, String email, boolean activoAlValidar) {
		Equipo e = new Equipo();
		e.hw = nuevaClave();
		e.padre = padre;
		e.nombre = nombre;
		e.email = email;
		e.activoAlValidar = activoAlValidar;
		equipos.put(e.hw, e);
		return e;
	}

	private void registra(Equipo e) {
		e.estado = Estado.ACTIVO;
		if (e.nip == null)
			e.nip = String.format("%04d", random.nextInt(10000));
	}

	/** The distributor at the top of the device's chain of parents. */
	private Distribuidor distribuidorDe(Equipo e) {
		Equipo actual = e;
		while (equipos.containsKey(actual.padre))
			actual = equipos.get(actual.padre);
		return distribuidores.get(actual.padre);
	}

	private Cuenta padreDe(Equipo e) {
		return equipos.containsKey(e.padre) ? equipos.get(e.padre) : distribuidores.get(e.padre);
	}

	//**************************************************************
	// Transacciones
	//**************************************************************
	private Registro registro(Equipo e, String tipo, String dia, String hora, double monto, String destino) {
		Registro r = new Registro();
		r.tipo = tipo;
		r.dia = dia;
		r.hora = hora;
		r.monto = monto;
		r.destino = destino;
		r.codigo = 1;
		e.registros.add(r);
		return r;
	}

	private Registro transaccion(MensajePlano req, Equipo e, String tipo, double monto, String destino) throws SolicitudRechazada {
		Registro r = registro(e, tipo, dato(req, ParametrosServicio.FECHA), dato(req, ParametrosServicio.HORA), monto, destino);
		if (!nipCorrecto(req, e))
			r.descripcion = NIP_INCORRECTO;
		else if (monto > e.saldo + 0.001)
			r.descripcion = "Saldo insuficiente";
		return r;
	}

	private String resultado(Equipo e, Registro r, String exito) {
		if (r.descripcion == null) {
			r.codigo = 0;
			r.descripcion = exito;
			r.folio = String.format("%08d", ++folios);
		}
		MensajePlano resp = respuesta(e, r.codigo, r.descripcion);
		if (r.folio != null)
			resp.add(ParametrosServicio.COD_AUTORIZACION, r.folio);
		return resp.toString();
	}

	private String venta(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		double monto = Long.parseLong(dato(req, ParametrosServicio.MONTO)) / 100.0;
		Registro r = transaccion(req, e, "VE", monto, dato(req, ParametrosServicio.NUM_TELEFONO));
		if (r.descripcion == null)
			e.saldo = redondea(e.saldo - monto);
		return resultado(e, r, "Recarga realizada");
	}

	private String traspasoAlHijo(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, TRASPASO_AL_HIJO);
		double monto = Double.parseDouble(dato(req, ParametrosServicio.MONTO_DEPOSITO));
		Equipo hijo = equipos.get(dato(req, ParametrosServicio.HARDWARE_DESTINO));
		Registro r = transaccion(req, e, "TR", monto, dato(req, ParametrosServicio.HARDWARE_DESTINO));
		if (r.descripcion == null && (hijo == null || !e.hw.equals(hijo.padre)))
			r.descripcion = "El destino no es hijo del equipo";
		if (r.descripcion == null) {
			// The child's commission is added on top of what it paid: that part is the commission.
			r.comision = redondea(monto - monto / (1 + hijo.comision / 100.0));
			e.saldo = redondea(e.saldo - monto);
			hijo.saldo = redondea(hijo.saldo + monto);
			registro(hijo, "REC", r.dia, r.hora, monto, e.hw).codigo = 0;
		}
		return resultado(e, r, "Traspaso realizado");
	}

	private String traspasoAlPadre(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, TRASPASO_AL_PADRE);
		double monto = Double.parseDouble(dato(req, ParametrosServicio.MONTO_DEPOSITO));
		Registro r = transaccion(req, e, "PA", monto, e.padre);
		if (r.descripcion == null) {
			Cuenta padre = padreDe(e);
			e.saldo = redondea(e.saldo - monto);
			padre.saldo = redondea(padre.saldo + monto);
			if (padre instanceof Equipo)
				registro((Equipo) padre, "REC", r.dia, r.hora, monto, e.hw).codigo = 0;
		}
		return resultado(e, r, "Traspaso realizado");
	}

	private String confirma(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, CONFIRMA_TRANSACCION);
		String dia = dato(req, ParametrosServicio.FECHA), hora = dato(req, ParametrosServicio.HORA);
		String tipo = dato(req, ParametrosServicio.TIPO_TRANSACCION);
		MensajePlano resp = respuesta(e, 0, "OK");
		for (Registro r : e.registros) {
			if (r.tipo.equals(tipo) && r.dia.equals(dia) && r.hora.equals(hora)) {
				resp.add(ParametrosServicio.STATUS_TRANSACC, Short.toString(r.codigo));
				resp.add(ParametrosServicio.DES_ERROR_CONF, r.descripcion);
				if (r.folio != null)
					resp.add(ParametrosServicio.COD_AUTORIZACION, r.folio);
				return resp.toString();
			}
		}
		resp.add(ParametrosServicio.STATUS_TRANSACC, "1");
		resp.add(ParametrosServicio.DES_ERROR_CONF, "La transaccion no se realizo");
		return resp.toString();
	}

	private String notificaDeposito(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, NOTIFICA_DEPOSITO);
		if (!nipCorrecto(req, e))
			return respuesta(e, 1, NIP_INCORRECTO).toString();
		// The stand-in plays the operator who checks the bank: the deposit is credited now.
		double monto = redondea(Double.parseDouble(dato(req, ParametrosServicio.MONTO_DEPOSITO)));
		e.saldo = redondea(e.saldo + monto);
		Date ahora = new Date();
		registro(e, "DEP", formato("yyyyMMdd", ahora), formato("HHmmss", ahora), monto,
				dato(req, ParametrosServicio.CUENTA_DEPOSITO) + " " + dato(req, ParametrosServicio.REFERENCIA_DEPOS)).codigo = 0;
		return respuesta(e, 0, "Deposito registrado").toString();
	}

	private String consultaSaldo(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		if (req.containsKey(ParametrosServicio.NIP)) {
			boolean correcto = nipCorrecto(req, e);
			return respuesta(e, correcto ? 0 : 1, correcto ? "OK" : NIP_INCORRECTO).toString();
		}
		nipGenerado(req, e.hw, CONSULTA_SALDO);
		return respuesta(e, 0, "OK").toString();
	}

	private String cambiaNip(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		if (!nipCorrecto(req, e))
			return respuesta(e, 1, NIP_INCORRECTO).toString();
		e.nip = dato(req, ParametrosServicio.NIP_NUEVO);
		return respuesta(e, 0, "NIP modificado").toString();
	}

	private String generaNip(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, GENERA_NUEVO_NIP);
		if (!dato(req, ParametrosServicio.EMAIL).equals(e.email))
			return respuesta(e, 1, "El correo no corresponde al equipo").toString();
		e.nip = String.format("%04d", random.nextInt(10000));
		correo(e.email, "Su nuevo NIP es " + e.nip);
		return respuesta(e, 0, "Su nuevo NIP fue enviado a su correo").toString();
	}

	private String estadoActivacion(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipos.get(dato(req, ParametrosServicio.ID_HARDWARE));
		if (e == null)
			throw new SolicitudRechazada("Equipo no registrado");
		nipGenerado(req, e.hw, ESTADO_DE_ACTIVACION);
		if (!dato(req, ParametrosServicio.EMAIL).equals(e.email))
			throw new SolicitudRechazada("El correo no corresponde al equipo");
		// The stand-in plays the operator who registers a device that waits for it.
		if (e.estado == Estado.ESPERANDO_REGISTRO)
			registra(e);
		if (e.estado != Estado.ACTIVO)
			return respuesta(null, 1, "El equipo no ha validado su clave").toString();
		MensajePlano resp = respuesta(e, 0, "Equipo activo");
		resp.add(ParametrosServicio.NIP, e.nip);
		return resp.toString();
	}

	//**************************************************************
	// Reportes
	//**************************************************************
	private static String formato(String patron, Date fecha) {
		return new SimpleDateFormat(patron, Locale.US).format(fecha);
	}

	private static String dia(MensajePlano req) throws SolicitudRechazada {
		try {
			Date fecha = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(dato(req, ParametrosServicio.FECHA_DESDE));
			return formato("yyyyMMdd", fecha);
		} catch (ParseException ex) {
			throw new SolicitudRechazada("Fecha invalida");
		}
	}

	/** Sums cps, vts, trs, tap, com of the successful movements from desde to hasta, both days included. */
	private static double[] totales(Equipo e, String desde, String hasta) {
		double[] t = new double[5];
		for (Registro r : e.registros) {
			if (r.codigo != 0 || r.dia.compareTo(desde) < 0 || r.dia.compareTo(hasta) > 0)
				continue;
			if (r.tipo.equals("DEP") || r.tipo.equals("REC"))
				t[0] += r.monto;
			else if (r.tipo.equals("VE"))
				t[1] += r.monto;
			else if (r.tipo.equals("TR")) {
				t[2] += r.monto - r.comision;
				t[4] += r.comision;
			} else if (r.tipo.equals("PA"))
				t[3] += r.monto;
		}
		return t;
	}

	private static Element fila(Xml xml, Element root, int indice, double[] t) {
		String[] nombres = { "cps", "vts", "trs", "tap", "com" };
		Element fila = xml.addChild(root, "r" + indice, nombres[0], importe(t[0]));
		for (int i = 1; i < nombres.length; i++)
			fila.setAttribute(nombres[i], importe(t[i]));
		return fila;
	}

	private String resumen(MensajePlano req) throws Exception {
		Equipo e = equipo(req);
		exigeNip(req, e, GET_RESUMEN_MOVTOS);
		String desde = dia(req);
		boolean conMovimientos = false;
		for (Registro r : e.registros)
			conMovimientos |= r.codigo == 0 && r.dia.compareTo(desde) >= 0;
		Xml xml = new Xml();
		Element root = xml.createRoot("Resumen", "cuantos", conMovimientos ? "1" : "0");
		root.setAttribute("saldoActual", importe(e.saldo));
		if (conMovimientos)
			fila(xml, root, 1, totales(e, desde, "99999999"));
		return xml.toString();
	}

	/** One row a day, from today back to FECHA_DESDE, as the app walks the balance backwards. */
	private String estadoDeCuenta(MensajePlano req) throws Exception {
		Equipo e = equipo(req);
		exigeNip(req, e, GET_ESTADO_DE_CUENTA);
		String desde = dia(req);
		Xml xml = new Xml();
		Element root = xml.createRoot("EstadoDeCuenta", "cuantos", "0");
		root.setAttribute("saldoActual", importe(e.saldo));
		Calendar cal = Calendar.getInstance();
		int filas = 0;
		String dia = formato("yyyyMMdd", cal.getTime());
		while (dia.compareTo(desde) >= 0) {
			fila(xml, root, ++filas, totales(e, dia, dia)).setAttribute("dia", formato("dd/MM/yy", cal.getTime()));
			cal.add(Calendar.DAY_OF_YEAR, -1);
			dia = formato("yyyyMMdd", cal.getTime());
		}
		root.setAttribute("cuantos", Integer.toString(filas));
		return xml.toString();
	}

	private String diario(MensajePlano req, short servicio, String... tipos) throws Exception {
		Equipo e = equipo(req);
		exigeNip(req, e, servicio);
		String dia = dia(req);
		Xml xml = new Xml();
		Element root = xml.createRoot("Diario", "cuantos", "0");
		int filas = 0;
		for (Registro r : e.registros) {
			if (!r.dia.equals(dia) || !Arrays.asList(tipos).contains(r.tipo))
				continue;
			Element fila = xml.addChild(root, "r" + (++filas), "dest", r.destino);
			fila.setAttribute("caja", e.caja);
			fila.setAttribute("tipo", r.tipo);
			fila.setAttribute("imp", importe(r.monto));
			fila.setAttribute("sta", r.codigo == 0 ? "OK" : "ERROR");
			fila.setAttribute("aut", r.folio == null ? "" : r.folio);
			fila.setAttribute("err", r.codigo == 0 ? "" : r.descripcion);
			fila.setAttribute("hora", r.hora.substring(0, 2) + ":" + r.hora.substring(2, 4) + ":" + r.hora.substring(4, 6));
		}
		root.setAttribute("cuantos", Integer.toString(filas));
		return xml.toString();
	}

	//**************************************************************
	// Red
	//**************************************************************
	private String hijos(MensajePlano req) throws Exception {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, GET_LISTA_SUBSUBS);
		boolean conSaldo = "S".equals(req.valueOf(ParametrosServicio.RECUPERAR_SALDOS));
		Xml xml = new Xml();
		Element root = xml.createRoot("Hijos", "cuantos", "0");
		int filas = 0;
		for (Equipo hijo : equipos.values()) {
			if (!e.hw.equals(hijo.padre))
				continue;
			Element fila = xml.addChild(root, "r" + (++filas), "hardware", hijo.hw);
			fila.setAttribute("nombre", hijo.nombre);
			fila.setAttribute("email", hijo.email);
			fila.setAttribute("comision", importe(hijo.comision));
			if (conSaldo)
				fila.setAttribute("saldo", importe(hijo.saldo));
		}
		root.setAttribute("cuantos", Integer.toString(filas));
		return xml.toString();
	}

	private String hermanos(MensajePlano req) throws Exception {
		Equipo e = equipo(req);
		exigeNip(req, e, GET_LISTA_HERMANOS);
		Xml xml = new Xml();
		Element root = xml.createRoot("Hermanos", "cuantos", "0");
		int filas = 0;
		for (Equipo hermano : equipos.values()) {
			if (hermano == e || !hermano.padre.equals(e.padre))
				continue;
			Element fila = xml.addChild(root, "r" + (++filas), "hw", hermano.hw);
			fila.setAttribute("caja", hermano.caja == null ? hermano.nombre : hermano.caja);
		}
		root.setAttribute("cuantos", Integer.toString(filas));
		return xml.toString();
	}

	/** dest is the recipient; PadreDe names the sender, whose parent receives the message. */
	private String enviarMensaje(Xml solicitud) {
		Element root = solicitud.getDocumentElement();
		String[] mensaje = { formato("dd/MM/yy HH:mm:ss", new Date()), root.getAttribute("Texto") };
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element fila = (Element) n;
			Cuenta destino = equipos.get(fila.getAttribute("dest"));
			if (fila.hasAttribute("PadreDe") && equipos.containsKey(fila.getAttribute("PadreDe")))
				destino = padreDe(equipos.get(fila.getAttribute("PadreDe")));
			if (destino != null)
				destino.buzon.add(mensaje);
		}
		return respuesta(null, 0, "Mensaje enviado").toString();
	}

	private String mensajes(MensajePlano req) throws Exception {
		Equipo e = equipo(req);
		nipGenerado(req, e.hw, GET_MENSAJES_RAM);
		Xml xml = new Xml();
		Element root = xml.createRoot("Mensajes", "cuantos", Integer.toString(e.buzon.size()));
		for (int i = 0; i < e.buzon.size(); i++)
			xml.addChild(root, "r" + (i + 1), "fecha", e.buzon.get(i)[0]).setAttribute("msg", e.buzon.get(i)[1]);
		e.buzon.clear();
		return xml.toString();
	}

	//**************************************************************
	// Tarificador
	//**************************************************************
	private String solicitaInfo(MensajePlano req) throws SolicitudRechazada {
		String email = dato(req, ParametrosServicio.EMAIL);
		correo(email, "Informacion para activar su equipo. Pida a su distribuidor su clave de distribuidor.");
		informacionEnviada.add(email);
		return respuesta(null, 0, "Solicitud recibida").toString();
	}

	private String estadoInfo(MensajePlano req) throws SolicitudRechazada {
		return informacionEnviada.contains(dato(req, ParametrosServicio.EMAIL))
				? respuesta(null, 0, "Informacion enviada").toString()
				: respuesta(null, 1, "La informacion aun no ha sido enviada").toString();
	}

	private String validaRam(MensajePlano req) throws SolicitudRechazada {
		String telefono = dato(req, ParametrosServicio.NUM_TELEFONO);
		double saldo = Double.parseDouble(dato(req, ParametrosServicio.SALDO));
		for (Equipo e : equipos.values()) {
			if (e.estado == Estado.ACTIVO && telefono.equals(e.telefono) && nipCorrecto(req, e)
					&& Math.abs(e.saldo - saldo) < 0.005) {
				MensajePlano resp = respuesta(null, 0, "Equipo RAM valido");
				resp.add(ParametrosServicio.CLAVE_DAT, distribuidorDe(e).clave);
				return resp.toString();
			}
		}
		return respuesta(null, 1, "Los datos del equipo RAM no coinciden").toString();
	}

	private String verificaDat(MensajePlano req) throws SolicitudRechazada {
		Distribuidor d = distribuidores.get(dato(req, ParametrosServicio.CLAVE_DAT));
		if (d == null)
			return respuesta(null, 1, "La clave de distribuidor no existe").toString();
		MensajePlano resp = respuesta(null, 0, "Distribuidor valido");
		resp.add(ParametrosServicio.NOMBRE_DAT, d.nombre);
		return resp.toString();
	}

	/** A key for a new point of sale of the distributor, which waits for registration. */
	private String solicitaActivacion(MensajePlano req) throws SolicitudRechazada {
		if (!distribuidores.containsKey(dato(req, ParametrosServicio.CLAVE_DAT)))
			return respuesta(null, 1, "La clave de distribuidor no existe").toString();
		Equipo e = nuevoEquipo(dato(req, ParametrosServicio.CLAVE_DAT), dato(req, ParametrosServicio.NOMBRE_PERSONA),
				dato(req, ParametrosServicio.EMAIL), false);
		correo(e.email, "Su clave de activacion es " + e.hw);
		return respuesta(null, 0, "Clave enviada").toString();
	}

	private String validaClave(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipos.get(dato(req, ParametrosServicio.CLAVE_ACTIVACION));
		if (e == null)
			return respuesta(null, 1, "La clave de activacion no es valida").toString();
		e.caja = dato(req, ParametrosServicio.CAJA);
		e.telefono = dato(req, ParametrosServicio.NUM_TELEFONO);
		if (e.activoAlValidar)
			registra(e);
		else if (e.estado == Estado.CLAVE_EMITIDA)
			e.estado = Estado.ESPERANDO_REGISTRO;

		Distribuidor d = distribuidorDe(e);
		Cuenta padre = padreDe(e);
		MensajePlano resp = respuesta(null, 0, "Clave valida");
		resp.add(ParametrosServicio.TELEFONO_ACTIVO, e.estado == Estado.ACTIVO ? "S" : "N");
		resp.add(ParametrosServicio.URL_MEDUSA, host);
		resp.add(ParametrosServicio.PUERTO_MEDUSA, Integer.toString(puerto));
		resp.add(ParametrosServicio.NOMBRE_DAT, padre instanceof Equipo ? ((Equipo) padre).caja : padre.nombre);
		resp.add(ParametrosServicio.EMAIL, e.email);
		short[] llaves = { ParametrosServicio.LEYENDA_1, ParametrosServicio.TELEFONO_1,
				ParametrosServicio.LEYENDA_2, ParametrosServicio.TELEFONO_2 };
		String[] contacto = { d.leyenda1, d.telefono1, d.leyenda2, d.telefono2 };
		for (int i = 0; i < llaves.length; i++)
			if (!contacto[i].isEmpty())
				resp.add(llaves[i], contacto[i]);
		return resp.toString();
	}

	private String fechaHora() {
		Date ahora = new Date();
		MensajePlano resp = respuesta(null, 0, "OK");
		resp.add(ParametrosServicio.FECHA_ACTUAL, formato("yyyyMMdd", ahora));
		resp.add(ParametrosServicio.HORA_ACTUAL, formato("HHmmss", ahora));
		return resp.toString();
	}

	/** A child of the device: its key is mailed to the child and activates it at once. */
	private String activaHijo(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		if (!nipCorrecto(req, e))
			return respuesta(e, 1, NIP_INCORRECTO).toString();
		Equipo hijo = nuevoEquipo(e.hw, dato(req, ParametrosServicio.NOMBRE_CLIENTE), dato(req, ParametrosServicio.EMAIL), true);
		hijo.comision = Double.parseDouble(dato(req, ParametrosServicio.COMISION));
		correo(hijo.email, "Su clave de activacion es " + hijo.hw);
		return respuesta(e, 0, "Clave enviada al correo del hijo").toString();
	}

	/** A sibling under the device's parent: its key goes back in the reply and to the device's mail. */
	private String activaHermano(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		if (!nipCorrecto(req, e))
			return respuesta(e, 1, NIP_INCORRECTO).toString();
		Equipo hermano = nuevoEquipo(e.padre, dato(req, ParametrosServicio.NOMBRE_CLIENTE), e.email, true);
		hermano.comision = e.comision;
		correo(e.email, "Su clave de activacion es " + hermano.hw);
		MensajePlano resp = respuesta(e, 0, "Hermano registrado");
		resp.add(ParametrosServicio.CLAVE_ACTIVACION, hermano.hw);
		return resp.toString();
	}

	private String modificaComision(MensajePlano req) throws SolicitudRechazada {
		Equipo e = equipo(req);
		if (!nipCorrecto(req, e))
			return respuesta(e, 1, NIP_INCORRECTO).toString();
		Equipo hijo = equipos.get(dato(req, ParametrosServicio.ID_HARDWARE_HIJO));
		if (hijo == null || !e.hw.equals(hijo.padre))
			return respuesta(e, 1, "El hijo no pertenece al equipo").toString();
		hijo.comision = Double.parseDouble(dato(req, ParametrosServicio.COMISION));
		return respuesta(e, 0, "Comision modificada").toString();
	}
}
