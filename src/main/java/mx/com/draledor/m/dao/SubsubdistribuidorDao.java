/*
 * Persists the whole list of Subsubdistribuidor objects as one JSON array in a private file and
 * looks one up by hardware id. save and load fail with IOException, while get hides those failures
 * and scans the loaded list. Every call reads or rewrites the full file; nothing is cached between
 * calls.
 */
package mx.com.draledor.m.dao;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import mx.com.draledor.m.pojos.Subsubdistribuidor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

/**
 * Acceso a datos de los subsubdistribuidores
 */
public class SubsubdistribuidorDao {
	
	private Context mContext;
	private static final String FILENAME = "subsubs.json";
	
	public SubsubdistribuidorDao(Context context){
		mContext = context;
	}
	
	/**
	 * Almacena una lista completa de subsubdistribuidores
	 * 
	 * @param subsubdistribuidores
	 * @throws IOException
	 */
	public void save(ArrayList<Subsubdistribuidor> subsubdistribuidores) throws IOException{
		// Generar el arreglo json
		JSONArray subsubsArray = new JSONArray();
		// Any element whose toJSON throws aborts the save before the file is opened, so the
		// previous file is left as it was.
		for( Subsubdistribuidor subsub : subsubdistribuidores){
			try {
				subsubsArray.put(subsub.toJSON());
			} catch (JSONException e) {
				throw new IOException(e.getMessage());
			}
		}
		// Grabar la información en el archivo
		Writer writer = null;
		try {
			// Opening in MODE_PRIVATE replaces the earlier list; there is no append.
			OutputStream outputStream = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(outputStream);
			writer.write(subsubsArray.toString());
		} finally {
			if (writer != null)
				writer.close();
		}
	}
	
	/**
	 * Recupera toda la lista de subsubdistribuidores
	 * 
	 * @return Lista de subsubdistribuidores; o bien, una lista vacia
	 * @throws IOException
	 */
	public ArrayList<Subsubdistribuidor> load() throws IOException {
		ArrayList<Subsubdistribuidor> subsubs = new ArrayList<Subsubdistribuidor>();
		BufferedReader reader = null;
		try {
			// A missing file is not an error: FileNotFoundException is caught below and the empty
			// list is returned.
			InputStream inputStream = mContext.openFileInput(FILENAME);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			// Convertir a JSON
			StringBuilder jsonString = new StringBuilder();
			String container = null;
			while ((container = reader.readLine()) != null)
				jsonString.append(container);
			// Procesar JSON
			JSONArray array;
			try {
				array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
			} catch (JSONException e) {
				// Unlike the message list, malformed text is reported as IOException rather than
				// read as empty.
				throw new IOException(e.getMessage());
			}
			for (int index = 0; index < array.length(); ++index)
				subsubs.add(new Subsubdistribuidor(array.getJSONObject(index)));
		} catch (FileNotFoundException fnf) {
			//Continue
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		} finally{
			if (reader != null)
				reader.close();
		}

		return subsubs;
	}
	
	/**
	 * Returns the first entry whose hardware id equals the argument, or null when none matches or
	 * the file cannot be read or parsed.
	 */
	public Subsubdistribuidor get(String idHardware) {
		ArrayList<Subsubdistribuidor> subsubs;
		try {
			subsubs = load();
		} catch (IOException e) {
			subsubs = new ArrayList<Subsubdistribuidor>();
		}
		for( Subsubdistribuidor subsub : subsubs)
			if (subsub.getIdHardware().equals(idHardware))
				return subsub;
		return null;
	}

}
