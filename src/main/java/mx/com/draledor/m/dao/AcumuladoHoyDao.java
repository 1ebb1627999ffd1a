/*
 * Stores one AcumuladoHoy as JSON in the app-private file "statisticstoday.json" and reads it
 * back. getAcumuladoHoy reads the whole file into one string, parses it as a JSONObject and builds
 * the object from it. save replaces the file with the object's toJSON output. The two calls share
 * nothing but the file, so they can run in any order; a read before any save gives a fresh
 * accumulator for the current date.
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
import java.util.Date;

import mx.com.draledor.m.pojos.AcumuladoHoy;

import org.json.JSONException;
import org.json.JSONObject;

public class AcumuladoHoyDao implements Serializable {


    private static final long serialVersionUID = -7951304662004682730L;
    private static final String FILENAME = "statisticstoday.json";

    public AcumuladoHoy getAcumuladoHoy(Context context) throws IOException {

        // This default is set before the read so that both catch branches can fall through and
        // return it.
        AcumuladoHoy acumHoy = new AcumuladoHoy(new Date());

        BufferedReader inReader = null;
        try {
            InputStream inputStream = context.openFileInput(FILENAME);
            inReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder jsonString = new StringBuilder();
            String line;
            // readLine drops line breaks, so lines are joined with nothing between them.
            while ((line = inReader.readLine()) != null) {
                jsonString.append(line);
            }
            JSONObject json = new JSONObject(jsonString.toString());
            acumHoy = new AcumuladoHoy(json);
        } catch (FileNotFoundException e) {
            //The file hasn't been saved yet or was deleted; today's empty accumulator is returned
        } catch (JSONException e) {
            //Unreadable file; today's empty accumulator is returned
        } finally {
            // This runs on every path, including the caught ones; an IOException from readLine or
            // close still reaches the caller.
            if (inReader != null) inReader.close();
        }

        return acumHoy;

    }

    public void save(Context context, AcumuladoHoy acumHoy) throws IOException {

        Writer outWriter = null;
        try {
            // MODE_PRIVATE replaces any earlier content, so the file only ever holds the latest
            // accumulator.
            OutputStream outputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            outWriter = new OutputStreamWriter(outputStream);
            JSONObject json = acumHoy.toJSON();
            outWriter.write(json.toString());
        } catch (Exception e) {
            // Any failure, including a JSONException from toJSON or a failed open, becomes this
            // single IOException, and the cause is not attached.
            throw new IOException("La transacción no fue guardado en el acumulado de hoy");
        } finally {
            // Closing flushes the OutputStreamWriter's buffer; without it the JSON might never
            // reach the file.
            if (outWriter != null) outWriter.close();
        }

    }


}
