/*
 * Keeps the most recent Transaccion objects in an in-memory FIFO queue, which the constructor
 * loads from the "listTrans" array of "listtransac.json". add drops the oldest entry when the cap
 * is reached, appends the new one and rewrites the whole file from the queue. getTransactionList
 * hands out a copy. Each instance holds its own queue, so an instance built before another
 * instance's add will not see that transaction. Its next add rewrites the file from its own queue.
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
import java.util.LinkedList;
import java.util.Queue;

import mx.com.draledor.m.pojos.Transaccion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastTransactionsListDao implements Serializable {

    private static final long serialVersionUID = 5988889966241043734L;
    /**
     * This is the cap used by add. For example, with 20 stored, adding a 21st first polls the
     * oldest, so the file again holds 20.
     */
    private static final short MAX_TRANSACTIONS = 20;
    private static final String FILENAME = "listtransac.json";

    /**
     * The head of the queue is the oldest transaction, which is the one poll removes.
     */
    private Queue<Transaccion> listaTransacciones = new LinkedList<>();

    public LastTransactionsListDao(Context context) throws IOException {
        BufferedReader lr = null;
        try {
            InputStream is = context.openFileInput(FILENAME);
            lr = new BufferedReader(new InputStreamReader(is));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = lr.readLine()) != null) {
                jsonString.append(line);
            }
            JSONObject json = new JSONObject(jsonString.toString());
            // A file without the "listTrans" key throws a JSONException here, which is rethrown as
            // an IOException.
            JSONArray jsonArrayTrans = json.getJSONArray("listTrans");
            if (jsonArrayTrans.length() > 0) {
                for (int i = 0; i < jsonArrayTrans.length(); i++) {
                    JSONObject jsitem = jsonArrayTrans.getJSONObject(i);
                    Transaccion tr = new Transaccion(jsitem);
                    listaTransacciones.add(tr);
                }
            }
        } catch (FileNotFoundException fe) {
            //No importa, el archivo aún no existe; la lista queda vacía
        } catch (JSONException ex) {
            // Only the message is kept, so the stack trace of the parse failure is lost.
            throw new IOException(ex.getMessage());
        } finally {
            if (lr != null) lr.close();
        }
    }

    public void add(Context context, Transaccion transaccion) throws IOException {
        Writer writer = null;
        try {
            // Se descarta la transacción más antigua al llegar al máximo
            if (listaTransacciones.size() >= MAX_TRANSACTIONS)
                listaTransacciones.poll();
            // The queue changes before the file is written, so if the write fails the in-memory
            // list still holds the new transaction while the file does not.
            listaTransacciones.add(transaccion);

            // MODE_PRIVATE replaces the old file, so the whole queue is serialized again on every
            // add.
            OutputStream os = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(os);
            JSONObject json = new JSONObject();
            JSONArray jsonArrayTrans = new JSONArray();
            for (Transaccion tr : listaTransacciones) {
                jsonArrayTrans.put(tr.toJSON());
            }
            json.put("listTrans", jsonArrayTrans);
            writer.write(json.toString());

        } catch (Exception e) {
            // Any failure, including a toJSON JSONException, becomes this IOException without a
            // cause.
            throw new IOException("La transacción no fue guardada");
        } finally {
            if (writer != null) writer.close();
        }
    }

    public Queue<Transaccion> getTransactionList() {
        // The copy is shallow: callers cannot add to or remove from the queue that add saves, but
        // they share the same Transaccion objects.
        return new LinkedList<>(listaTransacciones);
    }
}
