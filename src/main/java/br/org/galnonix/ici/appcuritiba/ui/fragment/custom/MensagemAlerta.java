/*
 * Alert banner view that hides itself before its first draw, then slides open to its natural
 * height and back to zero by animating its layout height. mensagemAlertaShow sets the text and
 * background colour, expands the banner, and schedules a collapse two seconds later. The expand
 * animator is built in the first pre-draw pass, so expand relies on that pass having run. Collapse
 * builds its own animator from the current height and sets the view to GONE when it ends, which
 * lets the next show expand again.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.org.galnonix.ici.appcuritiba.R;

public class MensagemAlerta extends LinearLayout {

    /**
     * Expand animator from 0 to the measured content height; built once and reused by each expand.
     */
    private ValueAnimator mAnimator;
    private View rootView;

    public MensagemAlerta(Context context) {
        super(context);
        init(context);
    }

    public MensagemAlerta(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MensagemAlerta(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        //Layout do alerta
        rootView = inflate(context, R.layout.template_mensagem_alerta,this);

        //Inicializa o controler de animações
        rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener makes this setup run once; hiding here makes the banner
                // start collapsed.
                rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                rootView.setVisibility(View.GONE);

                // UNSPECIFIED specs let the content report its full natural height, which becomes
                // the expand target.
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                rootView.measure(widthSpec, heightSpec);

                mAnimator = slideAnimator(rootView,0, rootView.getMeasuredHeight());
                // Returning true lets the current draw go ahead.
                return true;
            }
        });
    }

    private ValueAnimator slideAnimator(final View view, int start, int end) {

        // Each frame writes the animated int into the layout height and reassigns the params so a
        // new layout is requested. With the default accelerate-decelerate interpolator, a 0 to 120
        // animation is at height 60 after 250 of its 500 ms.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(500);
        return animator;
    }

    private void expand() {
        rootView.setVisibility(View.VISIBLE);
        mAnimator.start();
    }

    private void collapse() {
        // Starts from the current on-screen height; this local animator hides the mAnimator field,
        // so the expand animator is kept for reuse.
        int finalHeight = rootView.getHeight();
        ValueAnimator mAnimator = slideAnimator(rootView,finalHeight, 0);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Setting GONE at the end is what lets mensagemAlertaShow treat the banner as
                // closed and expand it again.
                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        mAnimator.start();
    }


    /**
     * Text and colour are always updated, but expanding and the two-second timer run only when the
     * banner is GONE, so a call while it is showing changes the content without extending the
     * display time.
     */
    public void mensagemAlertaShow(tipoAlertas tipoAlerta, String mensagem){
        TextView titulo = rootView.findViewById(R.id.txt_alerta);
        titulo.setText(mensagem);

        switch (tipoAlerta){
            case ERROR:
                rootView.setBackgroundResource(R.color.design_default_color_error);
                break;
            case SUCESSO:
                rootView.setBackgroundResource(R.color.secundary);
                break;
            default:
        }

        if(rootView.getVisibility() == View.GONE){
            expand();
            //retrai após determinado tempo
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    collapse();
                }
            }, 2000);
        }
    }

    public enum tipoAlertas{
        SUCESSO,
        ERROR
    }

}
