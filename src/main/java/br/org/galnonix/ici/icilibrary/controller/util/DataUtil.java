/*
 * Parses the dates that arrive as text from the web services and from the Brazilian forms into
 * Date, and formats Calendar values back into those texts. All parsing goes through parse, which
 * tries a list of patterns in order with a strict SimpleDateFormat and returns the first that
 * succeeds, or null when none fits. formatarDataGoogleApiParaDate first rewrites the ISO text with
 * a regular expression so the strict parser can read its zone. The other methods use one pattern
 * each.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Conversion between the date texts of the services and Date/Calendar. "Padrão" is the Brazilian
 * form shown to the user (dd/MM/yyyy), "Ws" the ISO form the web services send
 * (yyyy-MM-dd'T'HH:mm:ss). Every parser returns null for empty or unreadable text, so callers can
 * fall back to a default; times are in the device time zone unless the text carries one.
 */
public class DataUtil
{
	/**
	 * A fixed pt-BR locale keeps parsing and formatting the same whatever language the device
	 * uses.
	 */
	private static final Locale LOCALE_BR = new Locale("pt", "BR");

	private static final String FORMATO_PADRAO = "dd/MM/yyyy";
	private static final String FORMATO_PADRAO_HORA = "dd/MM/yyyy HH:mm";
	/**
	 * This pattern has no zone letter, so text read or written with it is in the device's default
	 * time zone.
	 */
	private static final String FORMATO_WS = "yyyy-MM-dd'T'HH:mm:ss";
	/** Date and time, fraction, zone. */
	private static final Pattern ISO = Pattern.compile(
			"(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(\\.\\d+)?(Z|z|[+-]\\d{2}:?\\d{2})?");

	/**
	 * Expiry of the token services (secretValidoAte), ISO 8601 as .NET writes it:
	 * yyyy-MM-dd'T'HH:mm:ss, with optional fraction of any length and optional zone ("Z" or
	 * "-03:00"); e.g. "2024-05-10T14:30:00.1234567-03:00". A date alone (yyyy-MM-dd) is read as
	 * its midnight.
	 */
	public static Date formatarDataGoogleApiParaDate(String data)
	{
		if (! Util.temValor(data))
			return null;
		// matches needs the whole trimmed text to fit. parse only needs the start of the text to
		// fit.
		Matcher m = ISO.matcher(data.trim());
		if (! m.matches())
			return parse(data, FORMATO_WS, "yyyy-MM-dd");
		// The fraction (group 2) is dropped: SSS would read "1234567" as milliseconds.
		String zona = m.group(3);
		if (zona == null)
			return parse(m.group(1), FORMATO_WS);
		// "Z" and "-03:00" become "+0000" and "-0300", the form that the Z pattern letter reads.
		zona = zona.equalsIgnoreCase("Z") ? "+0000" : zona.replace(":", "");
		// For example, "2024-05-10T14:30:00-03:00" is parsed as "2024-05-10T14:30:00-0300", which
		// is 17:30 UTC. Once the regex has matched, only this one pattern is tried, so an
		// impossible value such as month 13 gives null.
		return parse(m.group(1) + zona, FORMATO_WS + "Z");
	}

	/**
	 * Date in the Brazilian form, dd/MM/yyyy (e.g. "05/03/2024"); any time that follows, as in
	 * "05/03/2024 19:30", is ignored. Used for the portal events' dataInicio.
	 */
	public static Date formatarDataPadraoParaDate(String data)
	{
		return parse(data, FORMATO_PADRAO);
	}

	/**
	 * Calendar to the web service form, yyyy-MM-dd'T'HH:mm:ss (e.g. "2024-03-05T19:30:00").
	 */
	public static String formatarDataPadraoParaWs(Calendar data)
	{
		if (data == null)
			return null;
		// The instant is written in the device time zone. The zone held by the Calendar plays no
		// part, since only getTime is passed.
		return new SimpleDateFormat(FORMATO_WS, LOCALE_BR).format(data.getTime());
	}

	/**
	 * Date sent by the web services, yyyy-MM-dd'T'HH:mm:ss (e.g. the 156 token validade
	 * "2024-03-05T19:30:00"); a fraction or zone after the seconds is ignored.
	 */
	public static Date formatarDataWsParaDate(String data)
	{
		return parse(data, FORMATO_WS);
	}

	/**
	 * Calendar to the form of the transport card screens, dd/MM/yyyy HH:mm (e.g.
	 * "05/03/2024 19:30"), used for the time the balance was updated.
	 */
	public static String formatarDataWsParaPadraoTransporte(Calendar data)
	{
		if (data == null)
			return null;
		return new SimpleDateFormat(FORMATO_PADRAO_HORA, LOCALE_BR).format(data.getTime());
	}

	/**
	 * Tries each format in turn; parse reads from the start of the text and ignores what follows
	 * the pattern, so trailing time or zone text does not fail it.
	 */
	private static Date parse(String data, String... formatos)
	{
		if (! Util.temValor(data))
			return null;
		for (String formato : formatos)
		{
			try
			{
				// A new formatter is made for each attempt because SimpleDateFormat keeps state
				// while parsing and is not thread-safe.
				SimpleDateFormat sdf = new SimpleDateFormat(formato, LOCALE_BR);
				// Strict mode rejects impossible values. For example, "31/02/2024" throws
				// ParseException instead of rolling over to 2 March.
				sdf.setLenient(false);
				return sdf.parse(data.trim());
			} catch (ParseException e)
			{
				// tenta o próximo formato
			}
		}
		return null;
	}
}
