/*
 * Keeps two small JSON files in the app's private storage: a list of received messages and a
 * boolean flag for pending messages. save turns each MensajeRam into JSON and rewrites the list
 * file, which load and hasStoredMessages read back through the MensajeRam constructor that takes a
 * JSONObject. updatePendientesFlag and getPendientesFlag do the same for the flag file. Every
 * method swallows its errors, so callers get an empty list, false, or no write rather than an
 * exception.
 */
package mx.com.draledor.m.dao;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import mx.com.draledor.m.pojos.MensajeRam;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Almacenamiento interno de los mensajes recibidos
 * y del indicador de mensajes pendientes.
 */
public class MensajeRamDao {
	
	private Context mContext;
	/**
	 * Both names are relative to the context's internal files directory; the flag file holds one
	 * object such as {"HasPendientes":true}.
	 */
	private static final String LIST_FILE = "MessageList.json";
	private static final String FLAG_FILE = "MessageToGet.json";
	private static final String HAS_PENDIENTES = "HasPendientes";
	
	public MensajeRamDao(Context context) {
		mContext = context;
	}
	
	/**
	 * Reemplaza la lista con una nueva
	 * 
	 * @param mensajes
	 */
	public void save( ArrayList<MensajeRam> mensajes ){
		// Crear un arreglo JSON con todos los mensajes
		JSONArray mRamArray = new JSONArray();
		// A message whose toJSON throws is left out and the rest are still saved, so the stored
		// list can be shorter than the input.
		for( MensajeRam mRam : mensajes ){
			try {
				mRamArray.put(mRam.toJSON());
			} catch (JSONException e) {
				// Continue
			}
		}
		// Almacenar nueva lista
		Writer writer = null;
		try {
			// MODE_PRIVATE truncates the file, so each call replaces the whole list rather than
			// appending; a write failure is ignored and the caller is not told.
			OutputStream outputStream = mContext.openFileOutput(LIST_FILE, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(outputStream);
			writer.write(mRamArray.toString());
		} catch (Exception e) {
			// Ignorar
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e1) { // Ignorar 
				}
		}
	}
	
	
	
	/**
	 * Returns an empty list when the file is missing or unreadable, never null.
	 */
	public ArrayList<MensajeRam> load(){
		ArrayList<MensajeRam> mensajes = new ArrayList<MensajeRam>();
		BufferedReader reader = null;
		try {
			InputStream inputStream = mContext.openFileInput(LIST_FILE);
			reader = new BufferedReader( new InputStreamReader( inputStream ) );
			// Convertir a cadena JSON
			StringBuilder jsonString = new StringBuilder();
			String container = null;
			while( (container = reader.readLine()) != null )
				jsonString.append(container);
			// Procesar el JSON para obtener mensajes
			JSONArray array ;
			try {
				array = (JSONArray) new JSONTokener(jsonString.toString() ).nextValue();
			} catch (JSONException e) {
				// Malformed text is read as an empty list; a valid value that is not an array
				// fails the cast instead and ends in the outer catch, also with an empty list.
				array = new JSONArray(); // Recuperar un array vacío
			}
			// If one element is not an object or its constructor throws, the loop stops and the
			// messages built so far are returned.
			for( int index = 0; index < array.length(); ++index)
				mensajes.add(new MensajeRam(array.getJSONObject(index)));
		} catch (Exception e) { // Devolver los mensajes recuperados hasta el momento
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {  // Ignorar
				}
		}
		return mensajes;
	}
	
	/**
	 * Verifica si hay mensajes almacenados
	 * @return true si el primer mensaje almacenado pudo leerse
	 */
	public boolean hasStoredMessages(){
		boolean hasStored = false;
		BufferedReader reader = null;
		try {
			InputStream inputStream = mContext.openFileInput(LIST_FILE);
			reader = new BufferedReader( new InputStreamReader( inputStream ) );
			// Convertir a cadena JSON
			StringBuilder jsonString = new StringBuilder();
			// Only the first line is parsed, which is enough for files written by save because
			// JSONArray.toString emits no line breaks; an empty file makes readLine return null,
			// the text becomes "null", the cast fails and the result stays false.
			String container = reader.readLine();
			jsonString.append(container);
			JSONArray array ;
			try {
				array = (JSONArray) new JSONTokener(jsonString.toString() ).nextValue();
			} catch (JSONException e) {
				throw new IOException(e.getMessage());
			}
			// The answer depends on the first element alone: [] gives false, and a first element
			// that cannot be turned into a message also gives false.
			if (array.length() > 0 ){
				MensajeRam mRAM = new MensajeRam(array.getJSONObject(0));
				if (mRAM != null )
					hasStored = true;
			}
		} catch (Exception e) { // Sin mensajes almacenados
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {  // Ignorar
				}
		}
		
		return hasStored;
		
	}
	
	public void updatePendientesFlag( boolean hasPendientes ){
		//Crear el JSON
		JSONObject pendientesJSON = new JSONObject();
		try {
			pendientesJSON.put(HAS_PENDIENTES, hasPendientes);
		} catch (JSONException e) { 
			// If the flag cannot be put into the object, nothing is written and the previous flag
			// file remains.
			return;
		}
		// Almacenar/aplicar el flag
		Writer writer = null;
		try {
			OutputStream outputStream = mContext.openFileOutput(FLAG_FILE, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(outputStream);
			writer.write(pendientesJSON.toString());
		} catch (Exception e) {
			// Ignorar
		} finally {
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e1) { // Ignorar 
				}
		}
	}
	
	public boolean getPendientesFlag(){
		boolean pendientesFlag = false;
		BufferedReader reader = null;
		try {
			InputStream inputStream = mContext.openFileInput(FLAG_FILE);
			reader = new BufferedReader( new InputStreamReader( inputStream ) );
			// Convertir a cadena JSON
			StringBuilder jsonString = new StringBuilder();
			String container = null;
			while( (container = reader.readLine()) != null )
				jsonString.append(container);
			// A missing file, text that is not a JSON object or a non-boolean value all end in the
			// catch and yield false; an object without the key also yields false.
			JSONObject flagJSON = new JSONObject(jsonString.toString());
			if (flagJSON.has(HAS_PENDIENTES))
				pendientesFlag = flagJSON.getBoolean(HAS_PENDIENTES);
		} catch (Exception e) { 
			pendientesFlag = false;
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {  // Ignorar
				}
		}
		
		
		return pendientesFlag;
	}
	
}
