/*
 * Shows a five-star rating with half-star steps, an optional text label for the whole part of the
 * rating and an optional numeric total. init reads XML attributes, inflates template_estrelas,
 * sizes the stars and applies the role state. setNota then decides which full and half stars are
 * activated, finding them by the string tags "1" to "5" and "1.5" to "5.5". Clicks, when enabled,
 * pass through onClick to setNota and then to the listener, and the rating and total survive
 * recreation in a Bundle that also wraps the superclass state.
 */
package br.org.galnonix.ici.icilibrary.ui.custom.estrelas;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import br.org.galnonix.ici.icilibrary.R;
import br.org.galnonix.ici.icilibrary.controller.util.Util;

public class EstrelasView extends LinearLayoutCompat implements View.OnClickListener {

    public interface EstrelasViewListener {
        void notaChanged(float nota);
    }

    private float nota = 0.0f;
    /**
     * null means no total is shown; setTotal hides the total view in that case.
     */
    private Integer total = null;

    private EstrelasViewListener listener;

    private boolean isContratante = false;
    private boolean isPrestador = false;
    private boolean hasClick = false;
    private boolean showText = false;

    /**
     * Both are pixel sizes from getDimension; 0 leaves the template's width or margins untouched.
     */
    private float margin = 0;
    private float width = 0;

    /**
     * Indexed by the whole part of the rating, 0 to 5, where entry 0 stands for no rating.
     */
    private static final String[] DESCRICAO = new String[]{"", "Péssimo", "Ruim", "Regular", "Bom", "Excelente"};

    public EstrelasView(Context context) {
        super(context);
        init(context, null);
    }

    public EstrelasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EstrelasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A null attrs skips every attribute read, leaving all flags false and both sizes 0.
     */
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EstrelasView);
            isContratante = a.getBoolean(R.styleable.EstrelasView_isContratante, false);
            isPrestador = a.getBoolean(R.styleable.EstrelasView_isPrestador, false);
            showText = a.getBoolean(R.styleable.EstrelasView_showText, false);
            hasClick = a.getBoolean(R.styleable.EstrelasView_hasClick, false);
            width = a.getDimension(R.styleable.EstrelasView_width, 0);
            margin = a.getDimension(R.styleable.EstrelasView_margin, 0);
        }

        View root = inflate(context,R.layout.template_estrelas, this);

        TextView descricaoNota = root.findViewById(R.id.descricao_nota);
        // At construction nota is still 0, so the label starts hidden until setNota shows it with
        // showText set.
        if (!showText || nota <= 0) {
            descricaoNota.setVisibility(GONE);
        } else {
            descricaoNota.setVisibility(VISIBLE);
            descricaoNota.setText(DESCRICAO[0]);
        }

        EstrelaView estrela1 = root.findViewById(R.id.estrela1);
        EstrelaView estrela2 = root.findViewById(R.id.estrela2);
        EstrelaView estrela3 = root.findViewById(R.id.estrela3);
        EstrelaView estrela4 = root.findViewById(R.id.estrela4);
        EstrelaView estrela5 = root.findViewById(R.id.estrela5);

        if (hasClick) {
            estrela1.setOnClickListener(this);
            estrela2.setOnClickListener(this);
            estrela3.setOnClickListener(this);
            estrela4.setOnClickListener(this);
            estrela5.setOnClickListener(this);
        }

        // The cast applies before the division, so a margin of 10.6 px becomes 10 and then m = 5.
        // The first star gets only a right margin, the last only a left one and the middle three
        // both, so each gap between neighbours is 2m.
        if (margin > 0 || width > 0) {
            int w = (int) width;
            int m = 0;
            if (margin > 0) {
                m = (int) margin/2;
            }

            {
                View estrela1Meia = root.findViewById(R.id.estrela1_meia);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) estrela1.getLayoutParams();
                if (m > 0) {
                    layout.rightMargin = m;
                }
                if (w > 0) {
                    layout.width = w;
                }
                // The star and its half-star overlay receive the same LayoutParams object, so both
                // take the same width, margins and relative rules.
                estrela1.setLayoutParams(layout);
                estrela1Meia.setLayoutParams(layout);
            }
            {
                View estrela1Meia = root.findViewById(R.id.estrela2_meia);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) estrela2.getLayoutParams();
                if (m > 0) {
                    layout.leftMargin = m;
                    layout.rightMargin = m;
                }
                if (w > 0) {
                    layout.width = w;
                }
                estrela2.setLayoutParams(layout);
                estrela1Meia.setLayoutParams(layout);
            }
            {
                View estrela1Meia = root.findViewById(R.id.estrela3_meia);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) estrela3.getLayoutParams();
                if (m > 0) {
                    layout.leftMargin = m;
                    layout.rightMargin = m;
                }
                if (w > 0) {
                    layout.width = w;
                }
                estrela3.setLayoutParams(layout);
                estrela1Meia.setLayoutParams(layout);
            }
            {
                View estrela1Meia = root.findViewById(R.id.estrela4_meia);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) estrela4.getLayoutParams();
                if (m > 0) {
                    layout.leftMargin = m;
                    layout.rightMargin = m;
                }
                if (w > 0) {
                    layout.width = w;
                }
                estrela4.setLayoutParams(layout);
                estrela1Meia.setLayoutParams(layout);
            }
            {
                View estrela1Meia = root.findViewById(R.id.estrela5_meia);
                RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) estrela5.getLayoutParams();
                if (m > 0) {
                    layout.leftMargin = m;
                }
                if (w > 0) {
                    layout.width = w;
                }
                estrela5.setLayoutParams(layout);
                estrela1Meia.setLayoutParams(layout);
            }
        }

        estrela1.setActivated(false);
        estrela2.setActivated(false);
        estrela3.setActivated(false);
        estrela4.setActivated(false);
        estrela5.setActivated(false);

        // isContratante wins when both flags are set; with neither, the stars get no role state.
        if (isContratante) {
            estrela1.setIsContratante();
            estrela2.setIsContratante();
            estrela3.setIsContratante();
            estrela4.setIsContratante();
            estrela5.setIsContratante();
        } else if (isPrestador) {
            estrela1.setIsPrestador();
            estrela2.setIsPrestador();
            estrela3.setIsPrestador();
            estrela4.setIsPrestador();
            estrela5.setIsPrestador();
        }

        if (nota > 0) {
            setNota(nota, true);
        }

        // Applies the initial null total, which hides the total view.
        setTotal(total);
    }

    public float getNota() {
        return nota;
    }

    @Override
    public void onClick(View view) {
        // The clicked star's tag is parsed as a whole number and applied without reset, so
        // clicking the rating already shown clears it; the listener then receives the resulting
        // value, 0 in that case.
        setNota(Integer.parseInt(view.getTag().toString()), false);
        if (listener != null) {
            listener.notaChanged(nota);
        }
    }

    /**
     * Assumes the state is the Bundle written by onSaveInstanceState. The rating and total are
     * read back and re-applied to the stars and the total text here.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;

        // Passed with reset true, so the saved value is redrawn instead of toggled off; a saved 0
        // fails setNota's range check and leaves the stars as they are.
        nota = bundle.getFloat("nota");
        setNota(nota, true);

        // total is stored only when non-null, so the key's presence is checked before getInt,
        // which would otherwise yield 0 and show a total.
        Object oTotal = bundle.get("total");
        if (oTotal != null) {
            setTotal(bundle.getInt("total"));
        }

        super.onRestoreInstanceState(bundle.getParcelable("state"));
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();

        Bundle bundle = new Bundle();
        bundle.putFloat("nota", nota);

        if (total != null) {
            bundle.putInt("total", total);
        }

        // The superclass state is nested under "state" so onRestoreInstanceState can hand it back
        // unchanged.
        bundle.putParcelable("state", superState);

        return bundle;
    }

    public void setListener(EstrelasViewListener listener) {
        this.listener = listener;
    }

    /**
     * Values outside (0, 5], NaN included, are ignored. reset true forgets the current rating
     * first, so applying the same value redraws it instead of clearing it.
     */
    public void setNota(float nota, boolean reset) {
        if (!(nota > 0 && nota <= 5)) {
            return;
        }

        if (reset) {
            this.nota = 0.0f;
        }

        // selecting the current rating again clears it
        if (this.nota != nota && nota != 0) {
            // Example: nota 3.5 gives notaInt 3; stars 1 to 3 take the last branch and light up (i
            // <= 3.5), star 4 matches the half branch and shows its active half overlay, and star
            // 5 stays off. With nota 3.2, star 3 takes the first branch and star 4 stays off.
            int notaInt = (int) nota;
            for (int i = 1; i <= 5; i++) {
                EstrelaView view = (EstrelaView) findViewWithTag(""+i);
                EstrelaView viewMeia = (EstrelaView) findViewWithTag(""+(i+0.5));

                if (notaInt == i && nota < notaInt+0.5) {
                    viewMeia.setVisibility(GONE);
                    viewMeia.setActivated(false);
                    view.setActivated(true);
                } else if (notaInt + 1 == i && nota >= notaInt+0.5) {
                    viewMeia.setVisibility(VISIBLE);
                    viewMeia.setActivated(true);
                    view.setActivated(false);
                } else {
                    viewMeia.setVisibility(GONE);
                    viewMeia.setActivated(false);
                    view.setActivated(i <= nota);
                }
            }
            this.nota = nota;
        } else {
            // Clearing hides every half overlay and deactivates every star, then stores 0.
            for (int i = 1; i <= 5; i++) {
                EstrelaView view = (EstrelaView) findViewWithTag(""+i);
                EstrelaView viewMeia = (EstrelaView) findViewWithTag(""+(i+0.5));
                viewMeia.setVisibility(GONE);
                viewMeia.setActivated(false);
                view.setActivated(false);
            }
            this.nota = 0.0f;
        }
        if (showText) {
            TextView descricaoNota = findViewById(R.id.descricao_nota);
            // The label uses the whole part, so 3.5 shows DESCRICAO[3]; a cleared rating uses
            // entry 0, and a label that Util.temValor does not accept hides the text.
            String descricao = DESCRICAO[(int) this.nota];
            if (Util.temValor(descricao)) {
                descricaoNota.setText(descricao);
                descricaoNota.setVisibility(VISIBLE);
            } else {
                descricaoNota.setText("");
                descricaoNota.setVisibility(GONE);
            }
        }
    }

    /**
     * Accepts null to hide the total; any other value is shown as its decimal text.
     */
    public void setTotal(Integer total) {
        this.total = total;
        TextView vTotal = findViewById(R.id.total);
        if (total != null) {
            vTotal.setVisibility(VISIBLE);
            vTotal.setText("" + total);
        } else {
            vTotal.setVisibility(GONE);
        }
    }

}
