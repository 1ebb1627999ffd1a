/*
 * Lets the user set the date and time of a bank deposit, then checks both before the flow
 * continues. The bank logo and the two buttons come from the `Deposito` in the fragment arguments.
 * The date and time dialogs write the picked values straight into that object and relabel the
 * buttons. The Continue button runs a background check against a date obtained through
 * `ClienteTarificador`. The deposit day must be between 0 and `NUMERO_DIAS_PERMITIDOS` days before
 * that date. The time must fall between 08:00 and 17:00 inclusive. If both pass, the result
 * listener is called with 0; otherwise a toast explains the failure.
 */
package mx.com.draledor.c.depositos;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnAsyncClickListener;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.datePicker.DatePickerDialog;
import mx.com.draledor.c.datePicker.DatePickerListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.c.general.ErrorMessagePresenter;
import mx.com.draledor.m.communications.ClienteTarificador;
import mx.com.draledor.m.pojos.Deposito;

public class FechaDepositoFragment extends Fragment {

    // Rango de horas aceptado para el depósito.
    private static final String HORA_DEPOSITO_INICIO = "08:00";
    /**
     * Both bounds are parsed with the same "HH:mm" pattern as the deposit time, so they must keep
     * that two-digit form.
     */
    private static final String HORA_DEPOSITO_FIN    = "17:00";
    private static final byte NUMERO_DIAS_PERMITIDOS = 5;     // Días máximos de antigüedad del depósito.

    private CallbackListener mResultListener;
    /**
     * Set in `onAttach`, which runs before `onCreate` and `onCreateView`, so the views and dialogs
     * can use it as their context.
     */
    private Context appContext;
    private Button btnFecha;
    private Button btnHora;

    private Deposito deposito;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResultListener = (CallbackListener) getArguments().getSerializable(DepositosController.RESULT_LISTENER);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fecha_deposito, container, false);

        deposito = (Deposito) getArguments().getSerializable(DepositosController.DEPOSITO);

        ImageView logoBanco = (ImageView) view.findViewById(R.id.logo_banco);

        // The logo comes from the bank's drawable id kept in the enum.
        logoBanco.setImageDrawable(getResources().getDrawable(deposito.getBanco().getResourceId()));

        btnFecha = (Button) view.findViewById(R.id.btnFechaDeposito);
        // Long date format follows the device's locale settings.
        btnFecha.setText(DateFormat.getLongDateFormat(appContext).format(deposito.getFecha()));
        btnFecha.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // That dialog already refuses future days by the device clock. The server-date
                // check on Continue is applied separately.
                DialogFragment newFragment = new DatePickerDialog(appContext, deposito.getFecha(), new DatePickedListener());
                newFragment.show(getFragmentManager(), getResources().getString(R.string.notifica_body_fecha));
            }

        });

        btnHora = (Button) view.findViewById(R.id.btnHoraDeposito);
        btnHora.setText(formatAsLogTime(deposito.getHora(), deposito.getMinuto()));
        btnHora.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The button is handed to the dialog so it can rewrite this button's label after a
                // time is picked.
                DialogFragment newFragment = new TimePickerFragment(appContext, deposito, btnHora);
                newFragment.show(getFragmentManager(), getResources().getString(R.string.notifica_body_hora));
            }
        });

        Button okButton = (Button) view.findViewById(R.id.btnOK);
        okButton.setOnClickListener(new ContinuarClickListener());
        return view;
    }

    private class ContinuarClickListener extends OnAsyncClickListener {

        /**
         * Set by `onAsyncClick` on each failing path and read by `onClickResult` to show the
         * toast.
         */
        String mensajeDeError;

        @Override
        protected Context getContext() {
            return appContext;
        }

        @Override
        protected String getText() {
            return getResources().getString(R.string.dialog_text_solicitando_info);
        }

        @Override
        protected String getTitle() {
            return getResources().getString(R.string.dialog_title_conectando);
        }

        @Override
        protected boolean onAsyncClick(View v) {
            // Obtener la fecha de hoy para comparar si no es mayor.
            Date fechaHoy = new ClienteTarificador().getNow();
            // Without the server date the check stops here. The day count below uses it.
            if (fechaHoy == null) {
                mensajeDeError = getResources().getString(R.string.resumen_movtos_error_fecha_hoy);
                return false;
            }

            // All three calendars start at the current instant. `set(year, month, day)` changes
            // only the date fields, so `calDesde` and `calHasta` share the same time of day. Their
            // difference is then close to a whole number of days.
            Calendar calPaso  = Calendar.getInstance(); // Grupo para una manipulación.
            Calendar calDesde = Calendar.getInstance(); // Grupo para una manipulación.
            Calendar calHasta = Calendar.getInstance(); // Grupo para una manipulación.

            // The deposit date is reduced to its calendar day; its own time of day is dropped.
            calPaso.setTime(deposito.getFecha());
            calDesde.set(calPaso.get(Calendar.YEAR), calPaso.get(Calendar.MONTH), calPaso.get(Calendar.DAY_OF_MONTH));

            // The same calendar is reused to take the calendar day of the server's date.
            calPaso.setTime(fechaHoy);
            calHasta.set(calPaso.get(Calendar.YEAR), calPaso.get(Calendar.MONTH), calPaso.get(Calendar.DAY_OF_MONTH));

            long milisegDesde = calDesde.getTimeInMillis();

            long milisegHasta = calHasta.getTimeInMillis();
            long milisDiff = milisegHasta - milisegDesde;
            // Rounded, so a daylight-saving day counts whole. For example, a deposit on the 1st
            // checked on the 7th gives 6 days, which is over the limit; a later day is below 0.
            long difDias = Math.round(milisDiff / (24.0 * 60 * 60 * 1000));
            // A deposit on the 1st checked on the 6th gives 5 days, which is still accepted.
            if (difDias > NUMERO_DIAS_PERMITIDOS || difDias < 0) {
                mensajeDeError = String.format(appContext.getResources().getString(R.string.notifica_error_fecha_fuera_rango), NUMERO_DIAS_PERMITIDOS);
                return false;
            }


            // Pads both parts to two digits. For example, hour 8 and minute 5 give "08:05", which
            // is the form the "HH:mm" parser expects.
            DecimalFormat df = new DecimalFormat("00");
            String strHora= df.format(deposito.getHora()) + ":" + df.format(deposito.getMinuto());
            // `Locale.US` fixes the digits and separators. All three values are parsed to the same
            // date, so `compareTo` compares only the time of day.
            SimpleDateFormat sdfHora= new SimpleDateFormat("HH:mm", Locale.US);
            Date horaDeposito;
            Date horaInicial;
            Date horaFinal;
            try {

                horaDeposito= sdfHora.parse(strHora);
                horaInicial = sdfHora.parse(HORA_DEPOSITO_INICIO);
                horaFinal   = sdfHora.parse(HORA_DEPOSITO_FIN);

            } catch (ParseException e) {
                mensajeDeError = getResources().getString(R.string.error_hora);
                return false;
            }

            // Both ends are inclusive: 17:00 passes, 17:01 and 07:59 are rejected.
            if(horaDeposito.compareTo(horaInicial) < 0 ||
                    horaDeposito.compareTo(horaFinal) > 0) {
                mensajeDeError = getResources().getString(R.string.error_rango_hora);
                return false;
            }

            return true;
        }

        @Override
        protected void onClickError(Exception e) {
            ErrorMessagePresenter errorMessagePresenter = new ErrorMessagePresenter(getContext());
            errorMessagePresenter.showError(getResources().getString(R.string.activation_error_solicita_info), e.getMessage());
        }

        @Override
        protected void onClickResult(boolean result) {
            // On success, the controller's listener opens the reference screen.
            if (result){
                mResultListener.callbackMethod(0);
            } else {
                // An empty message suppresses the toast.
                if (!mensajeDeError.equals("")) {
                    Toast.makeText(appContext, mensajeDeError, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Called by the date dialog only for a day that is not in the future. It stores the day in the
     * deposit and updates the button label.
     */
    private class DatePickedListener implements DatePickerListener {

        @Override
        public void OnDateSelected(Date fecha) {
            deposito.setFecha(fecha);
            btnFecha.setText(DateFormat.getLongDateFormat(appContext).format(fecha));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        appContext = activity;
    }

    /**
     * Time dialog that edits the deposit and the date-time button it was given. The no-argument
     * constructor leaves both null, so `onCreate` closes a recreated instance before
     * `onCreateDialog` can use them.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        private Context context;
        private Deposito deposito;
        private Button button;

        public TimePickerFragment(Context context, Deposito deposito, Button button) {
            this.context = context;
            this.deposito = deposito;
            this.button = button;
        }

        /** Android recreates the dialog with this one after a rotation, without deposit or button. */
        public TimePickerFragment() { }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreado por el sistema: sin depósito ni botón se cierra; el usuario vuelve a abrirlo
            if (deposito == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the deposit's current time as the default values for the picker
            return new TimePickerDialog(context, this, deposito.getHora(), deposito.getMinuto(), DateFormat.is24HourFormat(context));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Hours 0–23 and minutes 0–59 both fit in a byte. These values are what the Continue
            // check later formats and compares.
            deposito.setHora((byte)hourOfDay);
            deposito.setMinuto((byte)minute);
            button.setText(formatAsLogTime((byte)hourOfDay, (byte)minute));
        }
    }

    /**
     * Builds the button label in 12-hour form by putting the hour and minute on today's calendar.
     * For example, 14 and 5 give "02:05 PM" in an English locale; the AM/PM marker follows the
     * default locale.
     */
    private static String formatAsLogTime(byte hora, byte minuto) {
        SimpleDateFormat shortTime = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
        Calendar ahora = Calendar.getInstance();
        ahora.set(Calendar.HOUR_OF_DAY, hora);
        ahora.set(Calendar.MINUTE, minuto);
        return shortTime.format(ahora.getTime());
    }

}
