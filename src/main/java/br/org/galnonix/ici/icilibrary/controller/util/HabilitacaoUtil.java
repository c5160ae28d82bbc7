/*
 * Checks that a driver's licence number (CNH) has 11 digits, not all the same, and that its last
 * two digits match the two check digits computed from the first nine.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import java.util.Locale;

public class HabilitacaoUtil {
    private static final Locale LOCALE_BR = new Locale("pt", "BR");

    /**
     * Valida o número da CNH
     *
     * @param cnh o valor da cnh
     */
    public static boolean validaCNH(String cnh) {
        // An empty string throws here before any check runs.
        char dig1 = cnh.charAt(0);
        String onlyNums = cnh.replaceAll("\\D+", "");
        // Formatting zero to 11 digits and replacing '0' with the first digit builds an all-same
        // string, so an input like 11111111111 is rejected.
        if ((onlyNums.length() != 11) || String.format(LOCALE_BR, "%011d", 0).replace('0', onlyNums.charAt(0)).equals(onlyNums))
            return false;

        long soma = 0;
        long dsc = 0;
        long dv1, dv2;
        for (int i = 0; i < 9; i++)
            soma += (onlyNums.charAt(i) - 48) * (9 - i);

        if ((dv1 = soma % 11) >= 10) {
            dv1 = 0;
            // When the first check digit wraps to 0, dsc lowers the second check digit by 2.
            dsc = 2;
        }

        soma = 0;
        for (int i = 0, j = 1; i < 9; i++, j++) soma += (onlyNums.charAt(i) - 48) * j;

        if ((dv2 = (soma % 11)) >= 10)
            dv2 = 0;
        else dv2 -= dsc;

        String str = String.valueOf(dv1) + String.valueOf(dv2);
        return (str.equals(onlyNums.substring(onlyNums.length() - 2)));
    }
}
