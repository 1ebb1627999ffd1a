/*
 * Keeps only the most recent Transaccion as one JSON object in a private file: saveTransaction
 * overwrites it and getTransaction rebuilds it through the constructor that takes a JSONObject.
 * The Context is passed on each call, so an instance holds no state besides its constants.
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
import java.io.Serializable;
import java.io.Writer;

import mx.com.draledor.m.pojos.Transaccion;

import org.json.JSONException;
import org.json.JSONObject;

/**Clase donde se le asigna los valores a un JSONObject para después ser guardados de manera interna.**/

public class TransaccionDao implements Serializable {
	private static final long serialVersionUID = 6852823848698500786L;
	private static final String FILENAME = "lasttrans.json";
	
	public void saveTransaction(Context context, Transaccion transaccion)throws IOException{
		Writer writer = null;
		try {
			OutputStream outputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(outputStream);
			// Any failure, including one from toJSON, becomes an IOException with a fixed message,
			// so the cause is not passed on.
			writer.write(transaccion.toJSON().toString());
		} catch (Exception e) {
			throw new IOException("La transacción no fue guardada");
		} finally{
			if (writer != null)
				writer.close();
		}
	}
	
	public Transaccion getTransaction(Context context) throws IOException {
		// Stays null when no transaction has been saved yet, since a missing file is caught and
		// not rethrown.
		Transaccion transaccion = null;
		BufferedReader reader = null;
		try {
			InputStream inputStream = context.openFileInput(FILENAME);
			reader = new BufferedReader(new InputStreamReader(inputStream));
			// Convertir a JSON
			StringBuilder jsonString = new StringBuilder();
			String container = null;
			while ((container = reader.readLine()) != null)
				jsonString.append(container);
			// Procesar JSON
			JSONObject transactionJSON = new JSONObject(jsonString.toString());
			transaccion = new Transaccion(transactionJSON);
		}  catch (FileNotFoundException fnf) {
			//Continue
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		} finally{
			if (reader != null)
				reader.close();
		}

		return transaccion;
	}
	

}
