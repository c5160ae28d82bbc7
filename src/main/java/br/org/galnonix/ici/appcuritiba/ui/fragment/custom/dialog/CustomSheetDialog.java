/*
 * Builds a BottomSheetDialog whose content is a vertical LinearLayout made in code: an optional
 * grey title, then one centred TextView per SheetItem, with one-pixel dividers between them.
 * Builder collects the title, items and listener, and show creates the views and shows the dialog
 * in one step. Each row's click calls the listener with that row's index and then dismisses the
 * dialog.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

/**
 * Lista de opções que sobe do rodapé da tela, montada só pelo Builder. Tocar a opção i chama o
 * listener com which = i e fecha a lista.
 */
public class CustomSheetDialog extends BottomSheetDialog {

    public CustomSheetDialog(Context context) {
        super(context);
    }

    /**
     * Uma opção da lista: o texto e a cor (ARGB) em que ele aparece.
     */
    public static class SheetItem {

        public static final int BLUE = 0xFF037BFF;

        private final String text;
        private final int color;

        public SheetItem(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }

    public static class Builder {

        private final Context mContext;
        private String mTitle;
        /**
         * Empty by default so create can loop without a null check; setData keeps it empty when
         * given null.
         */
        private SheetItem[] mItems = new SheetItem[0];
        private DialogInterface.OnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The listener may be null; rows still dismiss the dialog when tapped.
         */
        public Builder setData(SheetItem[] items, DialogInterface.OnClickListener listener) {
            mItems = items != null ? items : new SheetItem[0];
            mListener = listener;
            return this;
        }

        private CustomSheetDialog create() {
            // Final so each row's click listener can pass this same dialog to the listener.
            final CustomSheetDialog dialog = new CustomSheetDialog(mContext);
            LinearLayout lista = new LinearLayout(mContext);
            lista.setOrientation(LinearLayout.VERTICAL);
            lista.setBackgroundColor(Color.WHITE);

            // The title appears only when Util.temValor accepts it; it is not clickable and is
            // followed by a divider.
            if (Util.temValor(mTitle)) {
                TextView titulo = criarLinha(mTitle, Color.GRAY, 14);
                titulo.setClickable(false);
                lista.addView(titulo);
                lista.addView(criarDivisor());
            }

            for (int i = 0; i < mItems.length; i++) {
                // Copied into a final local so each click listener keeps its own index rather than
                // the loop's last value.
                final int which = i;
                TextView opcao = criarLinha(mItems[i].text, mItems[i].color, 18);
                opcao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // which is the item's index in the array given to setData; the title
                            // row is not counted.
                            mListener.onClick(dialog, which);
                        }
                        dialog.dismiss();
                    }
                });
                // Dividers go only between items, so none sits below the last one; the first item
                // follows the title's divider when there is a title.
                if (i > 0) {
                    lista.addView(criarDivisor());
                }
                lista.addView(opcao);
            }

            // The list is the whole sheet content, painted white over the theme's background.
            dialog.setContentView(lista);
            return dialog;
        }

        public CustomSheetDialog show() {
            CustomSheetDialog dialog = create();
            dialog.show();
            return dialog;
        }

        private TextView criarLinha(String texto, int cor, int tamanhoSp) {
            TextView linha = new TextView(mContext);
            linha.setText(texto);
            linha.setTextColor(cor);
            linha.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanhoSp);
            linha.setGravity(Gravity.CENTER);
            linha.setMinHeight(dp(52));
            linha.setPadding(dp(16), dp(12), dp(16), dp(12));
            // Rows get the theme's press feedback when selectableItemBackground resolves;
            // otherwise they keep no background of their own.
            TypedValue fundo = new TypedValue();
            if (mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, fundo, true)) {
                linha.setBackgroundResource(fundo.resourceId);
            }
            linha.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return linha;
        }

        private View criarDivisor() {
            View divisor = new View(mContext);
            divisor.setBackgroundColor(0xFFDDDDDD);
            // The height of 1 is in raw pixels, not dp, so the line stays one pixel thick on every
            // density.
            divisor.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return divisor;
        }

        /**
         * Converts dp to pixels with rounding: 52 dp gives 104 px at density 2.0 and 78 px at 1.5.
         */
        private int dp(int valor) {
            return Math.round(valor * mContext.getResources().getDisplayMetrics().density);
        }
    }
}
