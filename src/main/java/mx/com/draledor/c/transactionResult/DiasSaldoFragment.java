/*
 * Shows a line graph of seven daily balances taken from a Statistics object in the arguments, with
 * today's short weekday name under the first point, plus the current balance and an OK button. The
 * day names are built in onCreate, the statistics and views are taken in onCreateView, and the
 * context is stored in onAttach. The graph is then built in onActivityCreated from what those
 * earlier lifecycle steps stored. The OK button goes through the serialized callback from the
 * arguments.
 */
package mx.com.draledor.c.transactionResult;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jjoe64.graphview.CustomLabelFormatter;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.GraphViewStyle;
import com.jjoe64.graphview.LineGraphView;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;
import mx.com.draledor.m.pojos.Saldo;
import mx.com.draledor.m.pojos.Statistics;
import mx.com.draledor.m.transactions.ConsultorSaldo;

public class DiasSaldoFragment extends Fragment {

	public static final String CALLBACK_LISTENER = "mx.com.draledor.c.transactionResult.callback_listener";
	public static final String INFO_DIAS_SALDO = "mx.com.draledor.c.transactionResult.info_dias_saldo";
	/**
	 * Read back from the arguments as a Serializable; the OK button calls it with 0.
	 */
	private CallbackListener mCallbackListener;
	
	private Statistics diasSaldo;
	private LinearLayout llGraph;
	private TextView tvSaldo;
	private String[] diasSemana;
	private Context appContext;
	private Saldo saldo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCallbackListener = (CallbackListener)getArguments().getSerializable(CALLBACK_LISTENER);
		
		// Labels for the seven X positions: index 0 is today, and each next index is one day
		// later, in the default locale's short weekday form.
		diasSemana = new String[7];
		SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		for(int i = 0; i < 7; i++) {
			diasSemana[i] = dayFormat.format(cal.getTime());
			// Adding to DAY_OF_YEAR rolls over months and years, so a week that starts on 31
			// December carries on with the weekday of 1 January.
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dias_saldo, container, false);

		tvSaldo = (TextView) v.findViewById(R.id.tvSaldoActual);
		
		// Stored here and only read in onActivityCreated, which runs after this method, so the
		// graph has its data by then.
		diasSaldo = (Statistics)getArguments().getSerializable(INFO_DIAS_SALDO);
		
		llGraph = (LinearLayout)v.findViewById(R.id.graph_view);
		
		Button buttonOK = (Button) v.findViewById(R.id.ok_button);
		buttonOK.setOnClickListener(new OnSingleClickListener () {
			@Override
			public void onSingleClick(View arg0) {
				mCallbackListener.callbackMethod(0);
			}
		});
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		appContext = activity;
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Point i gets X = i + 1 and the balance for day index i, so X runs from 1 to 7 and
		// matches diasSemana through the label formatter below.
		GraphView.GraphViewData[] saldos = new GraphView.GraphViewData[7];
		for(byte i = 0; i < 7; i++) {
			saldos[i] = new GraphView.GraphViewData(i + 1, diasSaldo.getSaldoDelDia(i));
		}
		GraphViewSeries seriesSaldo = new GraphViewSeries(
				"", 
				new GraphViewSeries.GraphViewSeriesStyle(getResources().getColor(R.color.FooterMiddle), 2),
				saldos);
		LineGraphView graphView = new LineGraphView(appContext, getResources().getString(R.string.dias_saldo_titulo).concat(": ").concat(String.valueOf(diasSaldo.getDiasSaldo())));
		graphView.addSeries(seriesSaldo);
		graphView.setGraphViewStyle(new GraphViewStyle(Color.BLACK, Color.BLACK, Color.LTGRAY));
		graphView.getGraphViewStyle().setTextSize(getResources().getDimension(R.dimen.EtiquetasGrafica));
		graphView.getGraphViewStyle().setNumHorizontalLabels(7);
		graphView.getGraphViewStyle().setNumVerticalLabels(5);
		graphView.setDrawDataPoints(true);
		graphView.setDataPointsRadius(3f);
		graphView.setScrollable(false);
		graphView.setScalable(false);
		graphView.setShowLegend(false);
		// When the last day's balance is under 300, the Y axis is pinned between zero and the
		// first day's balance instead of fitting the data, e.g. balances falling from 900 to 150
		// are drawn on a 0 to 900 scale.
		if(diasSaldo.getSaldoDelDia(6) < 300) {
			graphView.setManualYAxisBounds(diasSaldo.getSaldoDelDia(0), 0);
		}
		graphView.setCustomLabelFormatter(new CustomLabelFormatter() {
			
			@Override
			public String formatLabel(double value, boolean isValueX) {
				// Y labels are currency in the default locale. X labels map the 1-based X back to
				// a day name, e.g. X 3.0 gives diasSemana[2], two days after today.
				if(!isValueX) {
					return NumberFormat.getCurrencyInstance().format(value);
				}
				return diasSemana[(int)value - 1];
			}
		});
		
		// Clears any graph added by an earlier call so the container holds only one.
		llGraph.removeAllViews();
		llGraph.addView(graphView);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Read again on each resume so the label shows the balance ConsultorSaldo holds at that
		// moment.
		saldo = ConsultorSaldo.getInstance().getSaldo();
		tvSaldo.setText(saldo.toString());
	}
}
