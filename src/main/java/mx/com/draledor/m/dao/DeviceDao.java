/*
 * Stores one Device as JSON in the app-private file "device.json". saveDevice overwrites the file
 * with the device's toJSON output. getDevice reads the text back and builds a Device from it. A
 * missing file gives null, and unparsable content gives an IOException.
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

import mx.com.draledor.m.pojos.Device;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDao implements Serializable {

    private static final long serialVersionUID = -5027344749619322318L;
    private static final String FILENAME = "device.json";

    public void saveDevice(Context context, Device device) throws IOException {

        Writer outWriter = null;
        try {
            // MODE_PRIVATE truncates the file, so each save replaces the stored device completely.
            OutputStream outputStream = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            outWriter = new OutputStreamWriter(outputStream);
            JSONObject json = device.toJSON();
            outWriter.write(json.toString());
        } catch (Exception e) {
            // Any exception, whether an open failure or a toJSON JSONException, is rethrown as
            // this IOException without its cause.
            throw new IOException("Los datos del dispositivo no fueron guardados");
        } finally {
            if (outWriter != null) outWriter.close();
        }

    }

    public Device getDevice(Context context) throws IOException {
        // This is returned unchanged as null when no file exists yet.
        Device device = null;
        BufferedReader br = null;
        try {

            InputStream is = context.openFileInput(FILENAME);
            br = new BufferedReader(new InputStreamReader(is));

            StringBuilder sb = new StringBuilder();
            String linea;
            while ((linea = br.readLine()) != null) {
                sb.append(linea);
            }

            // The whole file must be one JSON object; an empty file fails here and is rethrown as
            // an IOException.
            JSONObject json = new JSONObject(sb.toString());
            device = new Device(json);

        } catch (FileNotFoundException e) {
            // No hay dispositivo guardado todavía
            return device;
        } catch (JSONException e) {
            throw new IOException("Can't parse device info", e);
        } finally {
            // br is null when the open itself failed, which is why it is checked before closing.
            if (br != null) br.close();
        }
        return device;
    }

}
