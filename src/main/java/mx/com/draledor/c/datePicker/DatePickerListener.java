package mx.com.draledor.c.datePicker;

import java.util.Date;

/**
 * Listener para quien llama al DatePickerDialog.
 */
public interface DatePickerListener {
    /**
     * Receives the chosen date at midnight. It is never later than today.
     */
    public void OnDateSelected(Date fecha);
}
