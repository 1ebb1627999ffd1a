/*
 * Stores a list of amounts for each day of the week in a private JSON file and loads them back
 * into an array of StatisticsProcessor.DiasEstadistico buckets. The file is one object whose keys
 * are day indexes as text and whose values are arrays of {"monto": amount} objects. saveDays
 * writes the whole file from the buckets; GetDiasSemana reads it and adds each amount into the
 * bucket its key names.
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
import java.util.Iterator;

import mx.com.draledor.m.transactions.StatisticsProcessor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionsStatisticsDao implements Serializable {
	private static final long serialVersionUID = 1823724180367117837L;
	private static final String FILENAME = "statisticssales.json";
    private static final String JSON_MONTO = "monto";
    
	public void GetDiasSemana(Context context, StatisticsProcessor.DiasEstadistico[] diaSemana) throws IOException {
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
			JSONObject transactionsJSON = new JSONObject(jsonString.toString());
			// Amounts are added to what the buckets already hold; nothing is cleared first.
			// Example: {"2":[{"monto":10.5},{"monto":3}]} adds 10.5 and 3.0 to diaSemana[2].
			for( int i = 0; i < transactionsJSON.length(); i++){
				String numeroDia = transactionsJSON.names().get(i).toString();
				JSONArray jsonArrayMontos = new JSONArray(transactionsJSON.getJSONArray(numeroDia).toString());
				if (jsonArrayMontos.length() > 0) {
			        for (int j = 0; j < jsonArrayMontos.length(); j++) {
			        	JSONObject jsitemMontos = jsonArrayMontos.getJSONObject( j );
			            // An entry without "monto" still counts, as an amount of 0.
			            double monto = 0;
			            if (jsitemMontos.has(JSON_MONTO)) {
			            	monto = jsitemMontos.getDouble(JSON_MONTO);
			            }
			            // The key is used as the array index, so the array must have an element
			            // for every day key present in the file.
			            diaSemana[Integer.parseInt(numeroDia)].add(monto);
			        }
			    }
			}
		}  catch (FileNotFoundException fnf) {
			//Continue
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		} finally{
			if (reader != null)
				reader.close();
		}
	}
	
	public void saveDays(Context context, StatisticsProcessor.DiasEstadistico[] diasSemana) throws IOException {
		Writer writer = null;
		try {
			OutputStream outputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(outputStream);
			JSONObject transactionsJSON = new JSONObject();
			
			// Exactly seven buckets are read, so the array must hold at least seven non-null
			// elements; days with empty buckets get no key and are absent from the file.
			for( int i = 0; i < 7; i++ ){
				if ( diasSemana[i].size() > 0){
					JSONArray jsonArrayDias = new JSONArray();
					
					Iterator<Double> itr = diasSemana[i].Iterator();
					while(itr.hasNext()) {
						double monto = itr.next();
						JSONObject montos = new JSONObject();
						montos.put(JSON_MONTO, monto);
						jsonArrayDias.put(montos);
					}
					
					String nombreDia = Integer.toString(i);
					 
					transactionsJSON.put(nombreDia, jsonArrayDias);
				}
			}
			writer.write(transactionsJSON.toString());
		} catch (Exception e) {
			// Any failure, from the buckets or from building the JSON, is rethrown as IOException
			// with a fixed message.
			throw new IOException("El monto de la transacción no fue guardado");
		} finally{
			if (writer != null)
				writer.close();
		}
	}
}
