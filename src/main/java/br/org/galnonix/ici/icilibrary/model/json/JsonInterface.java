/*
 * Turns JSON array text into a typed list with Gson, building the list type at run time from
 * clazz.
 */
package br.org.galnonix.ici.icilibrary.model.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson helpers for objects that travel as JSON text, such as lists passed in an Intent extra.
 */
public class JsonInterface {

	/**
	 * Reads a JSON array into a list of clazz, for example "[{...},{...}]" into List<Story>.
	 * Returns null for null or empty text; malformed JSON throws JsonSyntaxException.
	 */
	public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		// TypeToken.getParameterized gives List<clazz> as a Type; passing List.class alone would
		// make Gson fill the list with maps instead of clazz objects.
		return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
	}
}
