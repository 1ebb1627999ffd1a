package mx.com.draledor.c.datePicker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import mx.com.draledor.R;

/**
 * Diálogo para seleccionar una fecha que no sea posterior al día de hoy.
 */
public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    private Context context;
    private Date oldDate;
    private DatePickerListener listener;

    public DatePickerDialog(Context context, Date oldDate, DatePickerListener listener) {
        this.context = context;
        this.oldDate = oldDate;
        this.listener = listener;
    }

    /** Android recreates the dialog with this one after a rotation, without date or listener. */
    public DatePickerDialog() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreado por el sistema: sin fecha ni listener se cierra; el usuario vuelve a abrirlo
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the previously selected date as the default date in the picker
        Calendar calendar = Calendar.getInstance();
        // oldDate must not be null. The picker opens on its year, month and day.
        calendar.setTime(oldDate);
        int year = calendar.get(Calendar.YEAR);
        // MONTH is zero-based, the same base android.app.DatePickerDialog expects.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new android.app.DatePickerDialog(context, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Verificar que la fecha seleccionada no sea una fecha futura.
        Calendar fSeleccionada = Calendar.getInstance();
        // Clearing zeroes the time fields, so only the calendar date takes part in the comparison.
        fSeleccionada.clear();
        fSeleccionada.set(year, month, day);

        Calendar fHoy      = Calendar.getInstance(); // Obtengo fecha y hora actuales.
        Calendar fHoyOrig  = Calendar.getInstance(); // Grupo para una manipulación.
        // Lo limpio para que solo me queden valores de AÑO, MES Y DÍA.
        fHoy.clear();
        // This is today at midnight. after() is strict, so today itself is accepted and only later
        // days are rejected.
        fHoy.set(fHoyOrig.get(Calendar.YEAR), fHoyOrig.get(Calendar.MONTH), fHoyOrig.get(Calendar.DAY_OF_MONTH));
        if (fSeleccionada.after(fHoy)) { // Si se intenta seleccionar una fecha futura.
            // A future date never reaches the listener, so the previously chosen date stays in
            // place.
            Toast.makeText(view.getContext(), R.string.notifica_error_fecha_invalida, Toast.LENGTH_SHORT).show();
        }
        else {
            listener.OnDateSelected(fSeleccionada.getTime());
        }
    }
}
