package br.org.galnonix.ici.icilibrary.controller.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

@SuppressWarnings("SpellCheckingInspection")
public class Constants
{
	/**
	 * Shared static context; holding an activity here keeps it alive as long as the class is
	 * loaded.
	 */
	public static Context activity;
	public static final String SISTEMA_OPERACIONAL = "ANDROID";

	public static final String CHARSET = "UTF-8";
	/** Pais BR the ISO 3166 country code */
	public static String PAIS = "BR";
	/** UF Pr the ISO 3166-2:br Subdivisions states */
	public static String UF = "Pr";
	/** LOCALIDADE Curitiba UTF-8 description */
	public static String CIDADE = "Curitiba";
	/**
	 * Buffer sizes in bytes: 8 KiB for general input and 16 KiB for media.
	 */
	public static final int INPUT_BUFFER = 8192;
	public static final int MEDIA_INPUT_BUFFER = 16384;
	/** Cookie de autenticação na varável de sessão */
	public static String cookie = "";
	/** Cookie de autenticação provisório */
	public static String cookiet = "";
	public static boolean loginOk = false;
	public static boolean permissionPassed;
	/** Origem centro de curitiba do sistema */
	public static LatLng CENTER = new LatLng(-25.4244287, -49.2653819);

	public static boolean recebeNotificacao = true;
	public interface MIME
	{
		String IMAGE = "image/*";
	}
	/**
	 * Auth header prefix; includes the trailing space so a token can be appended directly.
	 */
	public static final String BEARER = "bearer ";
	public static final String IMAGE_FILE_NAME = "_img.jpg";
}
