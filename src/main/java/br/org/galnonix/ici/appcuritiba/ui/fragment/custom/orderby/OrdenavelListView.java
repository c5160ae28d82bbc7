/*
 * Reorders a ListView by dragging. A long click records the held position and tells the parent not
 * to intercept; from then on this view claims every touch event. Each move shifts the held value
 * to the row under the finger and scrolls near the edges. The order is changed in mValoresLista
 * with remove and add, and the adapter is only notified, so it must read that same list. Lifting
 * or cancelling ends the drag and resets the ListView's own touch state.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.orderby;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lista reordenável: um toque longo segura a linha e, enquanto o dedo se move, ela troca de lugar
 * com a linha que estiver sob o dedo. A ordem é mudada em mValoresLista, que deve ser a mesma
 * lista que o adapter mostra, e o adapter é avisado a cada troca.
 */
public class OrdenavelListView extends ListView {

    /**
     * Valores na ordem atual, lidos de volta por quem usa a lista ao terminar.
     */
    public ArrayList<String> mValoresLista;

    /**
     * INVALID_POSITION when no drag is active; otherwise the current index of the held value,
     * updated after every swap.
     */
    private int posicaoArrastada = INVALID_POSITION;

    public OrdenavelListView(Context context) {
        super(context);
        init();
    }

    public OrdenavelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrdenavelListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions past the end of the list are refused, and without a list no drag
                // starts and the long click is not consumed.
                if (mValoresLista == null || position >= mValoresLista.size()) {
                    return false;
                }
                posicaoArrastada = position;
                // Com a escolha única, a linha segurada fica marcada e a marca a acompanha.
                setItemChecked(position, true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the drag has
                    // begun.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            }
        });
    }

    public void setValoresLista(ArrayList<String> valoresLista) {
        this.mValoresLista = valoresLista;
    }

    /**
     * Leva o item da posição de para a posição para; os que estão entre elas andam uma casa.
     */
    public void trocarPosicao(int de, int para) {
        if (mValoresLista == null || de == para
                || de < 0 || para < 0 || de >= mValoresLista.size() || para >= mValoresLista.size()) {
            return;
        }
        // remove shifts later items left, so add at para lands exactly on the target: [A,B,C,D]
        // moving 0 to 2 gives [B,C,A,D].
        mValoresLista.add(para, mValoresLista.remove(de));
        // Other adapter types get no notification from here.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Durante o arraste os movimentos são desta lista, não das linhas.
        return posicaoArrastada != INVALID_POSITION || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (posicaoArrastada == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Row under the finger; between rows or outside the list this is INVALID_POSITION
                // and nothing moves.
                int alvo = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (alvo != INVALID_POSITION && alvo != posicaoArrastada) {
                    trocarPosicao(posicaoArrastada, alvo);
                    // The drag follows the value, which now sits at alvo, so the next move is
                    // compared against its new place.
                    posicaoArrastada = alvo;
                    setItemChecked(alvo, true);
                }
                // Edge scrolling runs on every move event, even without a swap, and stops when
                // move events stop.
                rolarNaBorda(ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                posicaoArrastada = INVALID_POSITION;
                // Um cancelamento limpa o estado de toque da ListView, que não viu o resto do gesto.
                MotionEvent cancelar = MotionEvent.obtain(ev);
                cancelar.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancelar);
                cancelar.recycle();
                break;
        }
        // While dragging every event is consumed, so the ListView's own scrolling and item clicks
        // do not run.
        return true;
    }

    /**
     * Perto da borda de cima ou de baixo a lista rola, para levar a linha além do que aparece.
     */
    private void rolarNaBorda(float y) {
        // The edge zone is an eighth of the height: on an 800 px list, y below 100 or above 700
        // scrolls, by 8 dp per move (16 px at density 2.0).
        int borda = getHeight() / 8;
        int passo = Math.round(8 * getResources().getDisplayMetrics().density);
        if (y < borda) {
            scrollListBy(-passo);
        } else if (y > getHeight() - borda) {
            scrollListBy(passo);
        }
    }
}
