/*
 * Saves and loads a list of Hermano as a JSON array in the app-private file "hermanos.json", using
 * the Context given to the constructor. save converts every element first and only then overwrites
 * the file. load reads the whole file, parses one top-level array and rebuilds each element,
 * giving an empty list when no file exists.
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

import mx.com.draledor.m.pojos.Hermano;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;

public class HermanoDao {

    private static final String FILENAME = "hermanos.json";
    /**
     * Both save and load use this Context, so it must be non-null before either is called.
     */
    private Context mContext;


    public HermanoDao(Context c) {
        mContext = c;
    }

    public void save(ArrayList<Hermano> hermanos) throws IOException {

        // Every element is converted before the file is opened, so a JSONException on any element
        // leaves the stored file untouched.
        JSONArray array = new JSONArray();
        for (Hermano unHermano : hermanos) {
            try {
                array.put(unHermano.toJSON());
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
        }

        Writer writer = null;

        try {
            // Unlike the other writers, this write has no catch, so an IOException from open or
            // write reaches the caller unchanged.
            OutputStream out = mContext.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(out);
            writer.write(array.toString());
        } finally {
            if (writer != null)
                writer.close();
        }

    }

    public ArrayList<Hermano> load() throws IOException {

        ArrayList<Hermano> hermanos = new ArrayList<>();
        BufferedReader reader = null;

        try {
            InputStream in = mContext.openFileInput(FILENAME);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder jsonString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                jsonString.append(line);
            }
            JSONArray array;
            try {
                // The top-level value must be an array; an empty file makes nextValue throw a
                // JSONException, which becomes an IOException.
                array = (JSONArray) new JSONTokener(jsonString.toString()).nextValue();
            } catch (JSONException e) {
                throw new IOException(e.getMessage());
            }
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws a JSONException for a non-object element; the outer catch
                // turns it into an IOException, and no partial list is returned.
                hermanos.add(new Hermano(array.getJSONObject(i)));
            }
        } catch (FileNotFoundException e) {
            //No saved file yet; an empty list is returned
        } catch (JSONException ex) {
            throw new IOException(ex.getMessage());
        } finally {
            if (reader != null)
                reader.close();
        }

        // This is empty when the file does not exist yet, and otherwise it keeps the order of the
        // array.
        return hermanos;

    }

}
