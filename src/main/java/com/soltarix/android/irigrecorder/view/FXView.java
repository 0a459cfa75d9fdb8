/*
 * Shows the controls for one audio effect: a label with a seek bar for a numeric parameter, or an
 * off/on radio pair for a boolean one, plus preview and apply toggles. init inflates the layout
 * and gives this view to a listener object for each control. setEffect then hides everything,
 * shows only the controls its parameters need, and tags them with the parameter. The last effect
 * and label text are kept in fields.
 */
package com.soltarix.android.irigrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.soltarix.android.irigrecorder.EffectParameter;
import com.soltarix.android.irigrecorder.EffectSetting;
import com.soltarix.android.irigrecorder.R;

import java.util.Set;

public class FXView extends LinearLayout {
	
	private String className = getClass().getName();
	
	private Context context;
	
	private ActionsBarView actionsBar;
	TextView label;
	private RedSeekBar seekBar;
	RadioGroup booleanGroup;
	private RadioButton offRadio;
	private RadioButton onRadio;
	
	public ToggleButton previewButton; // "Preview"
	ToggleButton applyButton;  // "Apply"
	EffectSetting effect;
	
	/**
	 * Holds the label text of the last numeric parameter shown, without its value.
	 */
	String currentLabel = "";
	private String valueText = "";
	private String unitText = "";

	/**
	 * Stays null until setOnFXViewEventListener is called; a later call replaces the earlier
	 * listener.
	 */
	FXViewListener listener = null; 
	
	public void setOnFXViewEventListener(FXViewListener listener) {
		this.listener = listener;
	}

	public FXView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}

	public FXView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context);
	}
	
	public FXView(Context context) {
	    super(context);
	    init(context);
	}
	
	/**
	 * All three constructors end here, so every instance has its controls and listeners wired. The
	 * context is kept for the string lookups in setEffect.
	 */
	private void init(Context context) {
		this.context = context;
	    // Inflate it ONCE 
	    View view = View.inflate(context, R.layout.fx_processor, this);

	    actionsBar = (ActionsBarView) view.findViewById(R.id.process_actions_bar);
	    label = (TextView) view.findViewById(R.id.parameter_label_1);
	    seekBar = (RedSeekBar) view.findViewById(R.id.float_parameter_value_1);
	    booleanGroup = (RadioGroup) view.findViewById(R.id.boolean_paramenter_value_1);
	    offRadio = (RadioButton) view.findViewById(R.id.radiobutton_boolean_1a);
	    onRadio = (RadioButton) view.findViewById(R.id.radiobutton_boolean_1b);
	    
	    previewButton = (ToggleButton) view.findViewById(R.id.button_preview);
	    applyButton = (ToggleButton) view.findViewById(R.id.button_apply);
	    
	   	// Each listener is built with this view, the only state passed to it.
	   	previewButton.setOnClickListener(new PreviewClickListener( this));
	   	applyButton.setOnClickListener(new ApplyClickListener( this));
	    
	    offRadio.setOnClickListener(new OffOptionListener( this));
	    onRadio.setOnClickListener(new OnOptionListener( this));
    	seekBar.setOnSeekBarChangeListener(new ParameterSeekListener( this));

	    
	    // A ToggleButton shows textOn or textOff when its state changes, so both are set to the
	    // same string to keep the caption fixed.
	    previewButton.setText( context.getString(R.string.label_effect_preview));
	    previewButton.setTextOn( context.getString(R.string.label_effect_preview));
	    previewButton.setTextOff( context.getString(R.string.label_effect_preview));

	    applyButton.setText( context.getString(R.string.label_effect_apply));

	    applyButton.setTextOn(context.getString(R.string.label_effect_apply));
	    applyButton.setTextOff(context.getString(R.string.label_effect_apply));
	    
	}

	/**
	 * setChecked does not run the click listener, so this only changes the toggle's state.
	 */
	public final void resetPreview() {
		previewButton.setChecked(false);
	}

	/**
	 * The method is synchronized on this view, so two calls run one after another. Every control
	 * is hidden first so nothing from the previous effect stays visible.
	 */
	public final synchronized void setEffect(EffectSetting fx) {
	    this.effect = fx;
	    
		label.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
	    booleanGroup.setVisibility(View.GONE);
		
		String debugString = "Selected FX "+fx.effect.ordinal()+", parameters count: "+fx.parameters.size();
		actionsBar.setTitle(fx.toString());
		
		Set<EffectParameter> keyset = effect.parameters.keySet();

		// All numeric parameters share one label and seek bar and all boolean ones share one radio
		// group, so if an effect has two of a kind, the one iterated last sets what is shown.
		for (EffectParameter parm: keyset) {
			switch (parm) {
			case SPEED_UP_Ratio:
				// The stored value is scaled by 100 for the seek bar; for example 0.25 gives
				// progress 25 and a label of 125%.
				int speedValue = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( speedValue);
				// The tag records which parameter the progress belongs to.
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_SPEED_UP_Ratio);
			int faster = (int) ((effect.parameters.get(parm) * 100) + 100);
			
			label.setText(currentLabel+" "+faster+"%");
			label.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.VISIBLE);
				break;
			case SLOW_DOWN_Ratio:
				int slowDownValue = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( slowDownValue);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_SLOW_DOWN_Ratio);
				// Here 0.4 gives progress 40 and a label of 0.4*50+50 = 70%.
				int slower = (int) ((effect.parameters.get(parm) * 50) + 50);
				
				label.setText(currentLabel+" "+slower+"%");
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
				
			
				break;
				
			case PITCH_SHIFT_Pitch:
				int pitchShiftValue = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( pitchShiftValue);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_PITCH_SHIFT_Pitch);
				// The label maps the value onto -12 to 12: 0 gives -12, 0.5 gives 0 and 1 gives
				// 12. The int cast truncates toward zero, so 0.3 gives -4.8 and shows -4.
				int shift = (int) ((effect.parameters.get(parm) * 24) - 12);
				
				label.setText(currentLabel+" "+shift);
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
							
				break;
			// For the strength and balance parameters the label shows the progress value itself,
			// so 0.8 reads 80%.
			case OPTIMIZE_VOLUME_Strength:
				int optimizeVolumeStrength = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( optimizeVolumeStrength);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_OPTIMIZE_VOLUME_Strength);
				
				label.setText(currentLabel+" "+optimizeVolumeStrength+"%");
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
							
				break;
				
			case BRIGHTEN_VOICE_Strength:
				int brightenVoiceStrength = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( brightenVoiceStrength);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_BRIGHTEN_VOICE_Strength);
				
				label.setText(currentLabel+" "+brightenVoiceStrength+"%");
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
							
				break;
				
			case SMOOTH_VOICE_Strength:
				int smoothVoiceStrength = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( smoothVoiceStrength);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_SMOOTH_VOICE_Strength);
				
				label.setText(currentLabel+" "+smoothVoiceStrength+"%");
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
							
				break;
				
			case CLEANUP_Strength:
				int cleanupStrength = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( cleanupStrength);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_CLEANUP_Strength);
				
				label.setText(currentLabel+" "+cleanupStrength+"%");
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
							
				break;
			case OPTIMIZE_TONE_Balance:
				int toneBalance = (int) (effect.parameters.get(parm) * 100);
				
				seekBar.setProgress( toneBalance);
				seekBar.setTag(parm);
				
				// set properties and show
				currentLabel = context.getString(R.string.label_OPTIMIZE_TONE_Balance);
				
				label.setText(currentLabel+" "+toneBalance+"%");
				label.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.VISIBLE);				
							
				break;
			
			// Boolean parameters use the radio pair instead of the seek bar, reading the stored
			// number as a flag.
			case OPTIMIZE_VOLUME_ForMusic:

				// Only values above 0.5 select the on radio; exactly 0.5 counts as off.
				boolean onRadioChecked = effect.parameters.get(parm) > 0.5;

				offRadio.setText(context.getString(R.string.label_OPTIMIZE_VOLUME_ForMusic_off));
				onRadio.setText(context.getString(R.string.label_OPTIMIZE_VOLUME_ForMusic_on));
				
				if (onRadioChecked)  {
					offRadio.setChecked(false);
					onRadio.setChecked(true);
				} else {
					offRadio.setChecked(true);
					onRadio.setChecked(false);
				}
				
				// The same parameter goes on the group and on both radios, so it can be found from
				// whichever of these views a listener holds.
				booleanGroup.setTag(parm); // needed in listener
				offRadio.setTag(parm); // needed in listener
				onRadio.setTag(parm); // needed in listener
				
				booleanGroup.setVisibility(View.VISIBLE);
					
				break; 
				
			case OPTIMIZE_TONE_ForMusic:

			onRadioChecked = effect.parameters.get(parm) > 0.5;

			offRadio.setText(context.getString(R.string.label_OPTIMIZE_TONE_ForMusic_off));
			onRadio.setText(context.getString(R.string.label_OPTIMIZE_TONE_ForMusic_on));
			
			if (onRadioChecked)  {
				offRadio.setChecked(false);
				onRadio.setChecked(true);
			} else {
				offRadio.setChecked(true);
				onRadio.setChecked(false);
			}
				
			booleanGroup.setTag(parm); // needed in listener
			offRadio.setTag(parm); // needed in listener
			onRadio.setTag(parm); // needed in listener

			booleanGroup.setVisibility(View.VISIBLE);
				
				break;			
			case BRIGHTEN_VOICE_Female:

				onRadioChecked = effect.parameters.get(parm) > 0.5;
				
				offRadio.setText(context.getString(R.string.label_BRIGHTEN_VOICE_Female_off));
				onRadio.setText(context.getString(R.string.label_BRIGHTEN_VOICE_Female_on));
				
				if (onRadioChecked)  {
					offRadio.setChecked(false);
					onRadio.setChecked(true);
				} else {
					offRadio.setChecked(true);
					onRadio.setChecked(false);
				}
				
				booleanGroup.setTag(parm); // needed in listener
				offRadio.setTag(parm); // needed in listener
				onRadio.setTag(parm); // needed in listener

				booleanGroup.setVisibility(View.VISIBLE);
					
				break;
				 
			case SMOOTH_VOICE_Female:

				onRadioChecked = effect.parameters.get(parm) > 0.5;
				
				offRadio.setText(context.getString(R.string.label_SMOOTH_VOICE_Female_off));
				onRadio.setText(context.getString(R.string.label_SMOOTH_VOICE_Female_on));
				
				if (onRadioChecked)  {
					offRadio.setChecked(false);
					onRadio.setChecked(true);
				} else {
					offRadio.setChecked(true);
					onRadio.setChecked(false);
				}
				
				booleanGroup.setTag(parm); // needed in listener
				offRadio.setTag(parm); // needed in listener
				onRadio.setTag(parm); // needed in listener

				booleanGroup.setVisibility(View.VISIBLE);
					
				break;		
				
			// Any other parameter leaves all controls hidden.
			default:
			}
		}
		
		// Let's also reset the toggles for the new effect
		previewButton.setChecked(false);
		// Both toggles start unchecked for each new effect, whatever its parameters.
		applyButton.setChecked(false);
	}

	/**
	 * Layout is left entirely to LinearLayout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	}
