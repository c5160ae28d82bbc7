/*
 * Recolours the image with a colour filter taken from its tint list for the current drawable
 * state. This runs on every state change, so changing state alone repaints it.
 */
package br.org.galnonix.ici.icilibrary.ui.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

/**
 * Image whose drawable takes the colour of its tint list (app:tint) for the view's current
 * drawable state, so states added by subclasses (activated, a role) recolour it even when the
 * drawable itself does not react to tint states.
 */
public class TintImageView extends AppCompatImageView {

    public TintImageView(Context context) {
        super(context);
    }

    public TintImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TintImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs on every state change (refreshDrawableState, setActivated...). Without a tint list the
     * image keeps its own colours.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        ColorStateList tint = ImageViewCompat.getImageTintList(this);
        // getColorForState falls back to the default colour when no entry matches. For example, a
        // list holding only an activated colour gives the default while the view is not activated.
        // SRC_IN keeps the image's alpha and replaces its colours.
        if (tint != null) {
            setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        }
    }
}
