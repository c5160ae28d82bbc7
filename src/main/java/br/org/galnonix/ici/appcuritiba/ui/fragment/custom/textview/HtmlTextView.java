/*
 * Converts every plain CharSequence handed to setText into styled text with Html.fromHtml in
 * legacy mode. The other setText overloads of TextView end in this one, so every caller gets the
 * conversion.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom.textview;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView que mostra como HTML o texto passado a setText: "a<br>b" aparece em duas linhas.
 * Texto já formatado (Spanned) é mostrado como veio.
 */
public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null passes through unchanged, and Spanned text is skipped so text already parsed is not
        // parsed again.
        if (text != null && !(text instanceof Spanned)) {
            text = Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY);
        }
        super.setText(text, type);
    }
}
