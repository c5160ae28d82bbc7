/*
 * Validates CPF and CNPJ numbers by their two mod 11 check digits. Each method strips the mask,
 * rejects wrong lengths and one repeated digit, turns the characters into integer values and
 * compares the computed digits with the last two. The second check digit is computed over a prefix
 * that includes the first, so both helpers take a count of leading values.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import java.util.Locale;

/**
 * Check-digit validation of CPF and CNPJ. Both accept the text with or without mask, for example
 * "123.456.789-09" or "12345678909".
 */
public class CpfUtil {

	/**
	 * Valida o CPF: 11 digits whose last two are the mod 11 check digits (weights 10..2 for the
	 * first and 11..2 for the second; a remainder below 2 gives 0). A repeated digit such as
	 * 111.111.111-11 passes the arithmetic but is not a CPF, so it is rejected.
	 *
	 * @param cpf o CPF, com ou sem máscara
	 */
	public static boolean validarCpf(String cpf) {
		if (cpf == null)
			return false;
		// Every non-digit is dropped, so "123.456.789-09" and "123x45678909" give the same 11
		// digits.
		String digitos = cpf.replaceAll("\\D+", "");
		if (digitos.length() != 11 || digitos.matches("(\\d)\\1{10}"))
			return false;

		int[] valores = new int[11];
		for (int i = 0; i < 11; i++)
			valores[i] = digitos.charAt(i) - '0';

		// For 123456789-09 the first sum is 210 and 210 % 11 = 1, below 2, giving 0; the second
		// sum over ten values is 255 and 255 % 11 = 2, giving 9.
		return digitoVerificador(valores, 9, 10) == valores[9]
				&& digitoVerificador(valores, 10, 11) == valores[10];
	}

	/**
	 * Valida o CNPJ: 14 characters whose last two are the mod 11 check digits (weights 5..2 then
	 * 9..2 for the first, 6..2 then 9..2 for the second; a remainder below 2 gives 0). Each of the
	 * first 12 characters counts as its code minus 48, so the letters of the alphanumeric CNPJ
	 * (A = 17 ... Z = 42) are accepted beside the digits. One repeated digit is rejected.
	 *
	 * @param cnpj o CNPJ, com ou sem máscara
	 */
	public static boolean validarCnpj(String cnpj) {
		if (cnpj == null)
			return false;
		// Uppercasing first lets lowercase letters count; the pattern then allows letters only in
		// the first 12 places and needs two digits at the end.
		String caracteres = cnpj.toUpperCase(Locale.ROOT).replaceAll("[^0-9A-Z]+", "");
		if (!caracteres.matches("[0-9A-Z]{12}\\d{2}") || caracteres.matches("(\\d)\\1{13}"))
			return false;

		int[] valores = new int[14];
		for (int i = 0; i < 14; i++)
			valores[i] = caracteres.charAt(i) - '0';

		return digitoVerificadorCnpj(valores, 12) == valores[12]
				&& digitoVerificadorCnpj(valores, 13) == valores[13];
	}

	/**
	 * Mod 11 digit over the first quantidade values, with weights from pesoInicial down to 2.
	 */
	private static int digitoVerificador(int[] valores, int quantidade, int pesoInicial) {
		int soma = 0;
		for (int i = 0; i < quantidade; i++)
			soma += valores[i] * (pesoInicial - i);
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}

	/**
	 * Mod 11 digit of the CNPJ over the first quantidade values; the weights go from right to left
	 * as 2..9 and start over at 2.
	 */
	private static int digitoVerificadorCnpj(int[] valores, int quantidade) {
		int soma = 0;
		int peso = 2;
		for (int i = quantidade - 1; i >= 0; i--) {
			soma += valores[i] * peso;
			// For 12 values the weights from the right are 2..9 then 2..5, which read from the
			// left is 5..2 then 9..2.
			peso = peso == 9 ? 2 : peso + 1;
		}
		int resto = soma % 11;
		return resto < 2 ? 0 : 11 - resto;
	}
}
