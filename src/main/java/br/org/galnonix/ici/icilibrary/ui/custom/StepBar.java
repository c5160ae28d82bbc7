/*
 * Shows a horizontal row of numbered steps built from the template_stepbar_step layout, marking
 * every step up to the current one as selected, along with the lines that join them. Each
 * constructor reads steps, step and titles from XML attributes and then builds the row. setStep
 * and setup change those values and rebuild every child from scratch, while setSubtitle edits one
 * child that is already built.
 */
package br.org.galnonix.ici.icilibrary.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class StepBar extends LinearLayout {

    private int steps = 0;
    private int step;
	private CharSequence[] titles;
	
	public StepBar(Context context) {
        super(context);
        this.getParams(null, 0, 0);
        this.setStepBar();
    }
 
    public StepBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getParams(attrs, 0, 0);
        this.setStepBar();
    }

    public StepBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.getParams(attrs, defStyleAttr, 0);
        this.setStepBar();
    }

    public StepBar(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.getParams(attrs, defStyleAttr, defStyleRes);
        this.setStepBar();
    }

    /**
     * Missing attributes default to no steps, current step 1 and no titles; recycle sits in
     * finally so the TypedArray is released even when a read throws.
     */
    private void getParams(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.StepBar,
                defStyleAttr, defStyleRes);

        try {
        	steps = a.getInt(R.styleable.StepBar_steps, 0);
        	step = a.getInt(R.styleable.StepBar_step, 1);
        	titles = a.getTextArray(R.styleable.StepBar_titles);
        } finally {
            a.recycle();
        }
    }

	/**
	 * Every call removes and re-inflates all children, so a subtitle set earlier through
	 * setSubtitle is lost on rebuild; with steps of 0 or less the bar stays empty.
	 */
	private void setStepBar() {
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.removeAllViews();
		
		if (steps > 0) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < steps; i++) {
	            View child = inflater.inflate(R.layout.template_stepbar_step, this, false);
	            child.setTag(i);
	            
	            // Titles may be fewer than steps; later steps keep the template's title view
	            // unchanged.
	            if (this.titles != null && this.titles.length > i) {
	            	TextView titleView = ((TextView)child.findViewById(R.id.step_title));
	            	if (titleView != null) {
	            		titleView.setText(this.titles[i]);
	            		titleView.setVisibility(View.VISIBLE);
	            	}
	            }
	            
				int numStep = i + 1;
				// Example with steps 4 and step 2: steps 1 and 2 are selected, and steps 3 and 4
				// are not.
				boolean isCurrentStep = numStep <= step;
				((TextView)child.findViewById(R.id.step)).setText("" + numStep);
	            child.setSelected(isCurrentStep);
	            
	            if (i > 0) {
	            	View stepLineLeft = (View)child.findViewById(R.id.step_line_left);
	            	stepLineLeft.setVisibility(View.VISIBLE);
	            	stepLineLeft.setSelected(isCurrentStep);
	            }
	            
	            View stepLineRight = (View)child.findViewById(R.id.step_line_right);
	            if (i < steps-1) {
	            	stepLineRight.setVisibility(View.VISIBLE);
	            	// Selected only when the next step is also reached: with step 2, step 1's
	            	// right line is selected (1 <= 1) but step 2's is not (2 <= 1), so the
	            	// highlighted line ends at the current step.
	            	stepLineRight.setSelected(numStep <= step-1);
	            } else {
	            	stepLineRight.setVisibility(View.GONE);
	            }
	            
	            this.addView(child);
	        }
		}
	}
	
	public void setStep(int step) {
		this.step = step;
		setStepBar();
	}
	
	/**
	 * step is 1-based, and a value outside 1 to the child count changes nothing.
	 */
	public void setSubtitle(int step, String subtitulo) {
		for (int i = 0; i < this.getChildCount(); i++) {
			if (i == step-1) {
				View child = this.getChildAt(i);
				View layoutSubtitulo = child.findViewById(R.id.subtitle);
				if (layoutSubtitulo != null) {
					if (Util.temValor(subtitulo)) {
						((TextView)layoutSubtitulo.findViewById(R.id.step_subtitle)).setText(subtitulo);;
						layoutSubtitulo.setVisibility(VISIBLE);
					} else {
						((TextView)layoutSubtitulo.findViewById(R.id.step_subtitle)).setText("");
						layoutSubtitulo.setVisibility(GONE);
					}
				}
				break;
			}
		}
	}
	
	public void setup(int steps, int step) {
		this.steps = steps;
		this.step = step;
		setStepBar();
	}

}
