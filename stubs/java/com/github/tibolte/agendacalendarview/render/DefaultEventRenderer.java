// Small replacement for agendacalendarview (outside code not served; the app used a fork), so the code
// runs under Robolectric: the plain event row, on the platform's two-line list item.
package com.github.tibolte.agendacalendarview.render;

import android.view.View;
import android.widget.TextView;

import com.github.tibolte.agendacalendarview.models.BaseEventCalendar;

public class DefaultEventRenderer implements EventRenderer<BaseEventCalendar> {

    public DefaultEventRenderer() {
    }

    /** Line one is the name (or title); line two the time and place that are known. */
    @Override
    public void render(View view, BaseEventCalendar event) {
        TextView linha1 = view.findViewById(android.R.id.text1);
        TextView linha2 = view.findViewById(android.R.id.text2);
        String nome = temTexto(event.nome) ? event.nome : event.titulo;
        StringBuilder detalhe = new StringBuilder();
        for (String parte : new String[]{event.horario, event.local}) {
            if (temTexto(parte)) {
                if (detalhe.length() > 0) {
                    detalhe.append(" · ");
                }
                detalhe.append(parte);
            }
        }
        if (linha1 != null) {
            linha1.setText(nome != null ? nome : "");
        }
        if (linha2 != null) {
            linha2.setText(detalhe.toString());
        }
    }

    @Override
    public int getEventLayout() {
        return android.R.layout.simple_list_item_2;
    }

    private static boolean temTexto(String texto) {
        return texto != null && !texto.trim().isEmpty();
    }
}
