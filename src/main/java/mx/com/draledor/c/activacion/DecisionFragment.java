/*
 * Builds a choice screen with two or three buttons and reports the chosen option number (1, 2 or
 * 3) to the CallbackListener passed under ACTIVATION_LISTENER. The title, body text and button
 * captions all come from string-resource ids in the arguments. The body text can embed an email
 * address through a placeholder, and an empty body hides the text and its two separator lines. A
 * caption that contains a line break is drawn with a smaller second line.
 */
package mx.com.draledor.c.activacion;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mx.com.draledor.R;
import mx.com.draledor.android.OnSingleClickListener;
import mx.com.draledor.c.general.CallbackListener;

public class DecisionFragment extends Fragment {

	/**
	 * Argument keys: TITLE, TEXT and OPTION1..3 hold string-resource ids read with getInt, while
	 * EMAIL_TEXT holds a plain string.
	 */
	public static final String DECISION_TITLE = "mx.com.draledor.c.activacion.DecisionFragment.title";
	public static final String DECISION_TEXT = "mx.com.draledor.c.activacion.DecisionFragment.text";
	public static final String EMAIL_TEXT = "mx.com.draledor.c.activacion.DecisionFragment.email";
	public static final String DECISION_OPTION1 = "mx.com.draledor.c.activacion.DecisionFragment.option1";
	public static final String DECISION_OPTION2 = "mx.com.draledor.c.activacion.DecisionFragment.option2";
	public static final String DECISION_OPTION3 = "mx.com.draledor.c.activacion.DecisionFragment.option3";
	private CallbackListener mSelectionListener;
	
	/**
	 * Values passed to the listener's callbackMethod, one for each button.
	 */
	public static final int OPCION1 = 1;
	public static final int OPCION2 = 2;
	public static final int OPCION3 = 3;


	public DecisionFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSelectionListener = (CallbackListener) getArguments().getSerializable(ActivationController.ACTIVATION_LISTENER);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_decision, container, false);
		TextView mTitulo = (TextView) view.findViewById(R.id.tvTitulo);
		mTitulo.setText(getArguments().getInt(DECISION_TITLE));
		
		// When EMAIL_TEXT is present, the resource is loaded as a String so the #EMAIL# marker can
		// be replaced; otherwise the id goes straight to setText.
		if (getArguments().containsKey(EMAIL_TEXT)) {
			String textoConEmail = getResources().getString( getArguments().getInt(DECISION_TEXT) );
			textoConEmail = textoConEmail.replace("#EMAIL#", getArguments().getString(EMAIL_TEXT));
			((TextView) view.findViewById(R.id.decision_text)).setText(textoConEmail);
		}else{			
			((TextView) view.findViewById(R.id.decision_text)).setText(getArguments().getInt(DECISION_TEXT));
		}
		
		// When the body ends up empty, the text view and both separator lines are removed, so the
		// buttons sit directly under the title.
		if( ((TextView) view.findViewById(R.id.decision_text)).getText().toString().equals("")){
			view.findViewById(R.id.decision_text).setVisibility(View.GONE);
			view.findViewById(R.id.linea1).setVisibility(View.GONE);
			view.findViewById(R.id.linea2).setVisibility(View.GONE);
		}

		Button mOpcion1 = (Button) view.findViewById(R.id.decision_opcion1);
		String caption = getResources().getString( getArguments().getInt(DECISION_OPTION1) ) ;
		mOpcion1.setText( spanText(caption));
		mOpcion1.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				setSelectedOption(OPCION1);
			}
		});

		Button mOpcion2 = (Button) view.findViewById(R.id.decision_opcion2);
		caption = getResources().getString( getArguments().getInt(DECISION_OPTION2) );
		mOpcion2.setText( spanText(caption));
		mOpcion2.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				setSelectedOption(OPCION2);
			}
		});

		// The third button appears only when DECISION_OPTION3 is in the arguments; otherwise it is
		// hidden and gets no listener.
		if (!getArguments().containsKey(DECISION_OPTION3)) {
			Button mOpcion3 = (Button) view.findViewById(R.id.decision_opcion3);
			mOpcion3.setVisibility(View.GONE);
		}else{
			Button mOpcion3 = (Button) view.findViewById(R.id.decision_opcion3);
			caption = getResources().getString( getArguments().getInt(DECISION_OPTION3) );
			mOpcion3.setText( spanText(caption));
			mOpcion3.setOnClickListener(new OnSingleClickListener() {
				@Override
				public void onSingleClick(View v) {
					setSelectedOption(OPCION3);
				}
			});
		}

		return view;
	}
	
	/**
	 * Splits the caption at its first newline: the text before it keeps normal size and the rest,
	 * newline included, is drawn at 70%. For "Yes\nsend email", sep is 3, so 0..3 gets 1.0 and
	 * 3..15 gets 0.7. A caption without a newline is returned with no size spans.
	 */
	private Spannable spanText(String caption) {
		int sep = caption.indexOf("\n");
		Spannable span;
		if( sep < 0){
			span = new SpannableString( caption );
		}else{
			span = new SpannableString( caption );
			span.setSpan(new RelativeSizeSpan(1.0f), 0, sep, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new RelativeSizeSpan(0.7f), sep, caption.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * Forwards straight to the listener; each button passes its own fixed option number.
	 */
	private void setSelectedOption(int seleccion) {
		mSelectionListener.callbackMethod(seleccion);	
	}
	
	
	
}
