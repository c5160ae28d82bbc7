/*
 * Formats digit strings into document masks in which '#' takes one digit and every other character
 * is a literal. mask strips the input with Util.unmask, then walks mask and digits together until
 * either runs out. insert wraps that in a TextWatcher that reformats the whole field on every edit
 * and, when several masks are given, picks one by the number of digits typed.
 */
package br.org.galnonix.ici.appcuritiba.ui.fragment.custom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.org.galnonix.ici.icilibrary.controller.util.Util;

/**
 * Máscaras de digitação dos documentos. Cada '#' recebe um dígito; os demais caracteres são
 * inseridos só quando há dígito depois deles, assim o backspace nunca fica preso num separador.
 */
public class Mask {

    public static final String CPF_MASK = "###.###.###-##";
    public static final String CNPJ_MASK = "##.###.###/####-##";
    /** Inscrição imobiliária do IPTU: 14 dígitos, por exemplo 53.1.0021.0455.00-4. */
    public static final String INSCRICAO_IMOBILIARIA_MASK = "##.#.####.####.##-#";
    /** Indicação fiscal do IPTU: 12 dígitos, por exemplo 23.045.012.000-3. */
    public static final String INSCRICAO_INDICACAO_FISCAO_MASK = "##.###.###.###-#";
    /** Inscrição municipal do ISS como o servidor a devolve: 10 dígitos, por exemplo 01.01.23456-7. */
    public static final String INSCRICAO_MUNICIPAL_MASK = "##.##.#####-#";

    private Mask() {
    }

    public static String unmask(String valor) {
        return Util.unmask(valor);
    }

    /**
     * Aplica a máscara aos dígitos de value; dígitos além do que a máscara comporta são descartados.
     * Por exemplo mask(CPF_MASK, "52998224725") dá "529.982.247-25".
     */
    public static String mask(String mask, String value) {
        // Only what Util.unmask leaves is laid over the mask; a null result gives an empty string.
        String digitos = unmask(value);
        if (digitos == null) {
            return "";
        }
        StringBuilder resultado = new StringBuilder();
        int i = 0;
        // The loop stops as soon as the digits run out: "529" over CPF_MASK gives "529", not
        // "529.", and "5299" gives "529.9".
        for (int m = 0; m < mask.length() && i < digitos.length(); m++) {
            char c = mask.charAt(m);
            if (c == '#') {
                resultado.append(digitos.charAt(i++));
            } else {
                resultado.append(c);
            }
        }
        return resultado.toString();
    }

    public static TextWatcher insert(String mask, EditText editText) {
        return insert(new String[]{mask}, editText);
    }

    /**
     * Com mais de uma máscara (CPF e CNPJ no mesmo campo), vale a menor que comporta os dígitos já
     * digitados; passando de todas, a maior.
     */
    public static TextWatcher insert(final String[] masks, final EditText editText) {
        return new TextWatcher() {
            // Set while the watcher writes to the field itself, because setText fires
            // afterTextChanged again; without it the reformat would call itself.
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (atualizando) {
                    return;
                }
                String digitos = unmask(s.toString());
                String formatado = mask(escolherMascara(masks, digitos.length()), digitos);
                // The field is rewritten only when the text differs, so an already formatted value
                // causes no extra setText.
                if (!formatado.equals(s.toString())) {
                    atualizando = true;
                    editText.setText(formatado);
                    // The cursor goes to the end after each rewrite, since inserted separators
                    // shift every position.
                    editText.setSelection(editText.getText().length());
                    atualizando = false;
                }
            }
        };
    }

    /**
     * With the CPF and CNPJ masks (11 and 14 digits): 8 digits pick CPF, 12 pick CNPJ, and 15
     * exceed both and get CNPJ, which mask then cuts to 14 digits.
     */
    private static String escolherMascara(String[] masks, int qtdDigitos) {
        String escolhida = null;
        int tamanhoEscolhida = 0;
        // masks must have at least one entry; because both comparisons are strict, the earlier of
        // two masks of equal size wins.
        String maior = masks[0];
        for (String mascara : masks) {
            int tamanho = contarDigitos(mascara);
            if (tamanho > contarDigitos(maior)) {
                maior = mascara;
            }
            if (tamanho >= qtdDigitos && (escolhida == null || tamanho < tamanhoEscolhida)) {
                escolhida = mascara;
                tamanhoEscolhida = tamanho;
            }
        }
        return escolhida != null ? escolhida : maior;
    }

    private static int contarDigitos(String mascara) {
        int total = 0;
        for (int i = 0; i < mascara.length(); i++) {
            if (mascara.charAt(i) == '#') {
                total++;
            }
        }
        return total;
    }
}
