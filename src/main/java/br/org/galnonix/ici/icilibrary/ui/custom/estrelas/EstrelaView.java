/*
 * Image view that can add one extra drawable state, isContratante or isPrestador, so a state-list
 * drawable can style the star by role.
 */
package br.org.galnonix.ici.icilibrary.ui.custom.estrelas;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.ui.custom.TintImageView;

public class EstrelaView extends TintImageView {

    /**
     * 0 until a setter stores one of the mStates ids.
     */
    private int state = 0;

    private static final int[] mStates = new int[]{R.attr.isContratante, R.attr.isPrestador};

    public EstrelaView(Context context) {
        super(context);
    }

    public EstrelaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EstrelaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * When a role is set, one spare slot is requested and the role attribute is merged into it;
     * the setters call refreshDrawableState so this runs again with the new role.
     */
    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState;
        if ((state+extraSpace) > 0) {
            drawableState = super.onCreateDrawableState(1);
        } else {
            drawableState = super.onCreateDrawableState(0);
        }
        if (state > 0) {
            ImageView.mergeDrawableStates(drawableState, new int[]{state});
        }
        return drawableState;
    }

    public void setIsContratante() {
        state = mStates[0];
        refreshDrawableState();
    }

    public void setIsPrestador() {
        state = mStates[1];
        refreshDrawableState();
    }

}
