/*
 * Stand-in for the operator's two servers (transactions, "Medusa", and activation/administration,
 * the tarificador), which can't be had: one small server on loopback that answers every service
 * the app calls, in memory, with the app's own framing, cipher and messages. Mail the real
 * servers would send is printed on the console. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=servidor.ServidorOperador [-Dexec.args=PUERTO]
 */
package servidor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import mx.com.draledor.criptografia.Criptografia;
import mx.com.draledor.m.communications.ParametrosServicio;

/**
 * Frames as CommunicationsModule writes them: a big-endian length, four ASCII digits with the
 * service code, then the ciphertext. The reply echoes the code, or carries ERROR with a message.
 */
public class ServidorOperador {
	/** The port of the app's setting puerto_tarificador. */
	public static final int PUERTO = 9099;
	private static final String ERROR = "9999";

	private final Operador operador;
	private final ServerSocket serverSocket;
	private final Criptografia cripter = Criptografia.getMedusaCripterInstance();
	private Thread aceptador;

	public ServidorOperador(int puerto) throws IOException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(loopback, puerto));
		operador = new Operador(loopback.getHostAddress(), puerto);
	}

	public Operador getOperador() {
		return operador;
	}

	public void start() {
		aceptador = new Thread(new Runnable() {
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(new Runnable() {
							public void run() {
								atiende(socket);
							}
						}).start();
					} catch (IOException e) {
						// Closed by stop().
					}
				}
			}
		}, "servidor-operador");
		aceptador.start();
	}

	/**
	 * Returns once nothing listens any more: a close does not end an accept already under way,
	 * which could still take one more connection.
	 */
	public void stop() throws IOException {
		serverSocket.close();
		try {
			aceptador.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void atiende(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			int longitud = in.readInt();
			byte[] codigo = new byte[4];
			in.readFully(codigo);
			byte[] cuerpo = new byte[longitud - 4];
			in.readFully(cuerpo);

			String servicio = new String(codigo, StandardCharsets.US_ASCII);
			String respuesta;
			String codigoRespuesta = servicio;
			try {
				String texto = cuerpo.length == 0 ? ""
						: new String(cripter.desEncriptar(cuerpo, 0, cuerpo.length), StandardCharsets.UTF_8);
				respuesta = operador.atiende(Short.parseShort(servicio), texto);
			} catch (Operador.SolicitudRechazada e) {
				codigoRespuesta = ERROR;
				respuesta = ParametrosServicio.DES_RESPUESTA + ":" + e.getMessage();
			} catch (Exception e) {
				codigoRespuesta = ERROR;
				respuesta = ParametrosServicio.DES_RESPUESTA + ":Solicitud invalida";
			}

			byte[] cifrada = cripter.encriptar(respuesta.getBytes(StandardCharsets.UTF_8), 0,
					respuesta.getBytes(StandardCharsets.UTF_8).length);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(cifrada.length + 4);
			out.write(codigoRespuesta.getBytes(StandardCharsets.US_ASCII));
			out.write(cifrada);
			out.flush();
		} catch (Exception e) {
			System.err.println("Conexion fallida: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO;
		new ServidorOperador(puerto).start();
		System.out.println("Servidor del operador en " + InetAddress.getLoopbackAddress().getHostAddress() + ":" + puerto);
	}
}
