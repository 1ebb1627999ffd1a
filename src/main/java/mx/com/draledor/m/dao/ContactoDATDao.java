/*
 * Saves one ContactoDAT as JSON in the app-private file "contactoDAT.json" and loads it back.
 * saveContact overwrites the file with toJSON output. getContact reads every line, parses the text
 * and builds a ContactoDAT from it, or returns null if nothing has been saved yet.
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

import mx.com.draledor.m.pojos.ContactoDAT;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactoDATDao implements Serializable {

    private static final long serialVersionUID = -4352732434390139979L;
    private static final String FILENAME = "contactoDAT.json";

    public void saveContact(Context context, ContactoDAT contactoDAT) throws IOException {

        Writer outWriter = null;
        try {
            // Opening in MODE_PRIVATE replaces the previous contact, so only one contact is ever
            // stored.
            OutputStream outputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            outWriter = new OutputStreamWriter(outputStream);
            JSONObject json = contactoDAT.toJSON();
            outWriter.write(json.toString());
        } catch (Exception e) {
            // Every exception from opening, converting or writing is reduced to this message, and
            // the original cause is dropped.
            throw new IOException("Los datos de contacto no fueron guardados");
        } finally {
            if (outWriter != null) outWriter.close();
        }

    }

    public ContactoDAT getContact(Context context) throws IOException {
        // This stays null when the file is missing, so callers must check for null before use.
        ContactoDAT contactoDAT = null;
        BufferedReader br = null;
        try {

            InputStream is = context.openFileInput(FILENAME);
            br = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String linea;
            while ((linea = br.readLine()) != null) {
                sb.append(linea);
            }

            // Malformed JSON is not treated as absent here: it becomes an IOException below,
            // unlike the missing-file case.
            JSONObject json = new JSONObject(sb.toString());
            contactoDAT = new ContactoDAT(json);

        } catch (FileNotFoundException e) {
            // No hay contacto guardado todavía
            return contactoDAT;
        } catch (JSONException e) {
            throw new IOException("Can't parse device info", e);
        } finally {
            // This runs even after the early return in the FileNotFoundException branch, and in
            // that case br is still null.
            if (br != null) br.close();
        }
        return contactoDAT;
    }
}
