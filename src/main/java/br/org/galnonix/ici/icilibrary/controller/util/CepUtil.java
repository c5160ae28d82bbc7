/*
 * Formats a CEP string as five characters, a hyphen, then three: non-digits are stripped, the
 * digits cut to eight and right-padded with spaces, then split.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

public class CepUtil
{
	private static final int maxNumberLength = 8;

	public static String formataCep(String cep)
	{
		String digits = cep.replaceAll("[^0-9]*", "");
		String auxNumber;
		
		if (digits.length() > maxNumberLength)
			digits = digits.substring(0, maxNumberLength);

		auxNumber = padNumber(digits, maxNumberLength);
		// Short input keeps its spaces, e.g. "123" pads to "123     " and yields "123  -   ".
		auxNumber = auxNumber.substring(0, 5) + "-" + auxNumber.substring(5, 8);

		return auxNumber;
	}

	protected static String padNumber(String number, int size)
	{
		String result = new String(number);

		for (int i = 0; i < size - number.length(); i++)
			result += " ";
		
		return result;
	}
}
