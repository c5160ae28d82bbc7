/*
 * Static helpers that read and write the app's private files, turn objects into JSON and back with
 * Gson, decode, shrink, rotate, crop and blur bitmaps, and hand work to other apps through
 * intents. File paths all come from getRaiz and getFile. Bytes all move through
 * readByteArrayFromUri and writeByteArrayToUri, and the JSON state and Base64 savers build on
 * these. Image loading shares one GeneralTaskService and the imagemPorView map, each used under a
 * lock, so a later request for the same ImageView cancels the earlier one. Constants.activity must
 * be set before any helper that needs a context or resources.
 */
package br.org.galnonix.ici.icilibrary.controller.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import br.org.galnonix.ici.icilibrary.controller.client.BaseClient;
import br.org.galnonix.ici.icilibrary.controller.client.Multimedia;
import br.org.galnonix.ici.icilibrary.controller.task.SystemTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.AbstractTask;
import br.org.galnonix.ici.icilibrary.controller.task.base.GeneralTaskService;
import br.org.galnonix.ici.icilibrary.controller.task.base.TaskHandler;
import br.org.galnonix.ici.icilibrary.ui.activity.BaseActivity;
import br.org.galnonix.ici.icilibrary.ui.fragment.BaseFragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Static helpers shared by the library and the app: text checks, resources, the app's files,
 * JSON parsing, images and intents to other apps. Most need Constants.activity, set by the
 * application in onCreate.
 *
 * Files are kept in three roots, chosen by tipo:
 * 1 = image cache (cacheDir/imagens), 2 = saved lists and screen state, boletos (filesDir/arquivos),
 * 3 = downloaded books, PDF (filesDir/livros).
 */
public class Util {

	/**
	 * The tipo values read by getRaiz. Any other number falls into the TIPO_ARQUIVO root.
	 */
	private static final int TIPO_IMAGEM = 1;
	private static final int TIPO_ARQUIVO = 2;
	private static final int TIPO_LIVRO = 3;

	/**
	 * Runs the image downloads (SystemTask) in the background; one for the app, created on first
	 * use and handed the activity that asks, the way BaseFragment creates its own.
	 */
	private static GeneralTaskService imagemTaskService;
	/**
	 * Image task still running for each ImageView, so a recycled view shows the last image asked
	 * for and not one that arrives late; the entry goes when its task ends.
	 */
	private static final Map<ImageView, AbstractTask> imagemPorView = new WeakHashMap<>();

	/**
	 * True when the text has something besides spaces.
	 */
	public static boolean temValor(CharSequence valor) {
		// trim removes every character up to the space, so text made only of tabs or line breaks,
		// such as " \t\n", also gives false.
		return valor != null && valor.toString().trim().length() > 0;
	}

	/**
	 * True when the number is set and not zero (e.g. a page number: null or 0 is no paging).
	 */
	public static boolean temValor(Integer valor) {
		return valor != null && valor != 0;
	}

	/**
	 * Removes accents and cedilla, e.g. "Água Verde, Pinhão" → "Agua Verde, Pinhao"; used to
	 * compare and search names. null stays null.
	 */
	public static String removeAccents(String texto) {
		if (texto == null) {
			return null;
		}
		// NFD splits a letter such as "ã" into "a" plus a combining tilde, and "ç" into "c" plus a
		// combining cedilla. The regex then removes the combining marks. Letters that do not
		// decompose are kept as they are.
		return Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Colour of a colour resource, as an ARGB int.
	 */
	public static int getColor(int corRes) {
		// Needs Constants.activity to be set. Otherwise this throws.
		return ContextCompat.getColor(Constants.activity, corRes);
	}

	/**
	 * dp to pixels at the screen density, rounded; e.g. 10 dp at density 2.0 is 20 px.
	 */
	public static int dpToPx(int dp) {
		// Math.round rounds halves up. For example, 3 dp at density 1.5 is 4.5, which gives 5 px.
		return Math.round(dp * Constants.activity.getResources().getDisplayMetrics().density);
	}

	/**
	 * First word of the name, e.g. "Ana Maria Souza" → "Ana"; empty for a blank name.
	 */
	public static String getFirstName(String nome) {
		if (!temValor(nome)) {
			return "";
		}
		// Trimming first stops leading spaces from producing an empty first element. For example,
		// "  Ana  Maria" gives "Ana".
		return nome.trim().split("\\s+")[0];
	}

	/**
	 * Only the digits, e.g. "123.456.789-09" → "12345678909" and "80.010-000" → "80010000".
	 */
	public static String unmask(String valor) {
		if (valor == null) {
			return null;
		}
		// Letters and every other non-digit go too. An all-letter text gives "" rather than null.
		return valor.replaceAll("[^0-9]", "");
	}

	/**
	 * CPF or CNPJ without its mask. Letters are kept (in upper case) beside the digits, since the
	 * alphanumeric CNPJ has them, e.g. "12.ABC.345/01DE-35" → "12ABC34501DE35".
	 */
	public static String unmaskCNPJ(String valor) {
		if (valor == null) {
			return null;
		}
		// Upper-casing comes before the filter, so lower-case letters survive as capitals instead
		// of being dropped.
		return valor.toUpperCase().replaceAll("[^0-9A-Z]", "");
	}

	// region Arquivos

	/**
	 * Root folder of a tipo (see the class comment); unknown values use tipo 2.
	 */
	private static File getRaiz(int tipo) {
		switch (tipo) {
			case TIPO_IMAGEM:
				// The system may clear the cache directory when storage runs low, so only images
				// that can be downloaded again live here. filesDir content stays until the app
				// data is cleared.
				return new File(Constants.activity.getCacheDir(), "imagens");
			case TIPO_LIVRO:
				return new File(Constants.activity.getFilesDir(), "livros");
			case TIPO_ARQUIVO:
			default:
				return new File(Constants.activity.getFilesDir(), "arquivos");
		}
	}

	/**
	 * File or folder name under the root of tipo, e.g. getFile(2, "NOTICIAS/noticias.list.1") or
	 * getFile(3, "12.pdf"). Nothing is created here.
	 */
	public static File getFile(int tipo, String name) {
		if (name == null) {
			return getRaiz(tipo);
		}
		return new File(getRaiz(tipo), name);
	}

	/**
	 * Creates the folder if missing; with clear, empties it first (used to drop cached lists on
	 * refresh and on each start). A null dir means the root of tipo.
	 */
	public static void setPath(File dir, int tipo, boolean clear) {
		// The folder itself is kept and only its content is removed, so the mkdirs below is needed
		// only when the folder was missing. A failed mkdirs is not reported.
		File pasta = dir != null ? dir : getRaiz(tipo);
		if (clear && pasta.exists()) {
			apagarConteudo(pasta);
		}
		if (!pasta.exists()) {
			pasta.mkdirs();
		}
	}

	private static void apagarConteudo(File pasta) {
		File[] arquivos = pasta.listFiles();
		// listFiles returns null when the path is not a folder or cannot be read. In that case
		// there is nothing to delete.
		if (arquivos != null) {
			for (File arquivo : arquivos) {
				if (arquivo.isDirectory()) {
					// Subfolders are emptied first because File.delete only removes an empty
					// folder.
					apagarConteudo(arquivo);
				}
				arquivo.delete();
			}
		}
	}

	/**
	 * Saved state file: dir and file are joined under the root of tipo 2, so ("NOTICIAS",
	 * "/noticias.list.1") and ("NOTICIAS", "noticias.list.1") are the same file.
	 */
	private static File getArquivoEstado(String dir, String file) {
		return new File(getFile(TIPO_ARQUIVO, dir), file);
	}

	/**
	 * Saves the object as JSON in the state file (see getArquivoEstado), creating its folder; a
	 * null object deletes the file. Failures are only logged.
	 */
	public static void saveArgumentsToFile(String dir, String file, Object object) {
		File arquivo = getArquivoEstado(dir, file);
		try {
			if (object == null) {
				if (arquivo.exists()) {
					arquivo.delete();
				}
			} else {
				// writeByteArrayToUri creates the missing folders and truncates the file, so each
				// save replaces the whole previous content.
				writeByteArrayToUri(Uri.fromFile(arquivo), new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back a file written by saveArgumentsToFile as clazz, or as a List of clazz when isList.
	 * Returns null when the file is missing or does not parse.
	 */
	public static Object readArgumentsFromFile(String dir, String file, Class<?> clazz, boolean isList) {
		File arquivo = getArquivoEstado(dir, file);
		if (!arquivo.exists()) {
			return null;
		}
		try {
			String json = new String(readByteArrayFromUri(Uri.fromFile(arquivo)), StandardCharsets.UTF_8);
			if (isList) {
				// The parameterised List type makes Gson build clazz elements. A plain List type
				// would give maps. The caller must cast the result.
				return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
			}
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the Base64 text and writes it to name under the root of tipo, e.g. a book as
	 * getFile(3, id + ".pdf"). Returns false when there is nothing to save or the write fails.
	 */
	public static boolean saveFileBase64(int tipo, String base64, String name) {
		if (!temValor(base64)) {
			return false;
		}
		try {
			// Text that is not valid Base64 throws IllegalArgumentException here. The catch turns
			// that into false.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			writeByteArrayToUri(Uri.fromFile(getFile(tipo, name)), bytes);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// endregion

	// region JSON

	/**
	 * Parses a reply into clazz, as BaseClient.getRetornofromOutput: empty text gives null, an
	 * array gives its first element, and a parse failure gives null.
	 */
	public static <T> T getRetornofromOutput(String output, Class<T> clazz) {
		return BaseClient.getRetornofromOutput(output, clazz);
	}

	/**
	 * Parses a JSON array reply into a list of clazz. Empty text, a body that is not an array, or a
	 * parse failure gives null.
	 */
	public static <T> List<T> getRetornoListfromOutput(String output, Class<T> clazz) {
		try {
			if (temValor(output)) {
				// A body holding only JSON null also gives null.
				return new Gson().fromJson(output, TypeToken.getParameterized(List.class, clazz).getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// endregion

	// region Imagens

	/**
	 * Loads the image of media (linkImagem, or linkImagemThumb when thumb) through the image cache
	 * in the background; handler receives the Bitmap, or something else when it fails. size is the
	 * side the image is reduced towards (0 = 100 for a thumbnail, 300 otherwise).
	 */
	public static void getBitmapFromCacheTask(BaseActivity activity, Multimedia media, boolean thumb, int size, TaskHandler handler) {
		// This task is not placed in imagemPorView, so no later call cancels it.
		executarImagem(activity, new SystemTask(media, thumb, size, handler));
	}

	/**
	 * Same as the other overload, setting the image on the view when it arrives. A later call for
	 * the same view replaces this one, so recycled list items end with their own image.
	 */
	public static void getBitmapFromCacheTask(BaseActivity activity, Multimedia media, boolean thumb, int size, final ImageView imageView) {
		SystemTask tarefa = new SystemTask(media, thumb, size, new TaskHandler() {
			@Override
			public void postExecuteTask(Object result, int task) {
				synchronized (imagemPorView) {
					AbstractTask atual = imagemPorView.get(imageView);
					// Removed only when the map still holds this task. A newer task for the same
					// view may have replaced it, and removing that entry would leave the newer
					// task impossible to cancel.
					if (atual != null && atual.taskHandler == this) {
						imagemPorView.remove(imageView);
					}
				}
				// Any other result, such as an error, leaves the view showing what it had.
				if (result instanceof Bitmap) {
					imageView.setImageBitmap((Bitmap) result);
				}
			}

			@Override
			public void publishProgress(Object progress, AbstractTask task) {
			}
		});
		// The map is registered before the task is queued, so even a task that finishes at once
		// finds its own entry to remove. Both sides lock the map because WeakHashMap is not
		// synchronized.
		synchronized (imagemPorView) {
			AbstractTask anterior = imagemPorView.put(imageView, tarefa);
			if (anterior != null) {
				anterior.cancel();
			}
		}
		executarImagem(activity, tarefa);
	}

	private static synchronized void executarImagem(BaseActivity activity, SystemTask tarefa) {
		// The service is created on first use, even with a null activity. Later calls point it at
		// the newest non-null activity.
		if (imagemTaskService == null) {
			imagemTaskService = new GeneralTaskService(activity);
		} else if (activity != null) {
			imagemTaskService.setActivity(activity);
		}
		imagemTaskService.addTask(tarefa);
	}

	/**
	 * Whole content of a file: or content: Uri.
	 */
	public static byte[] readByteArrayFromUri(Uri uri) throws Exception {
		InputStream in = null;
		try {
			// file: Uris are read straight from disk. Any other scheme goes through the content
			// resolver, whose openInputStream can return null.
			if ("file".equals(uri.getScheme())) {
				in = new FileInputStream(uri.getPath());
			} else {
				in = Constants.activity.getContentResolver().openInputStream(uri);
			}
			if (in == null) {
				throw new Exception("Não foi possível ler " + uri);
			}
			// The whole content is held in memory, read in blocks of Constants.MEDIA_INPUT_BUFFER
			// bytes.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[Constants.MEDIA_INPUT_BUFFER];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			if (in != null) {
				in.close();
			}
		}
	}

	/**
	 * Replaces the content of a file: or content: Uri; for a file, its folders are created.
	 */
	public static void writeByteArrayToUri(Uri uri, byte[] bytes) throws Exception {
		OutputStream out = null;
		try {
			if ("file".equals(uri.getScheme())) {
				File arquivo = new File(uri.getPath());
				File pasta = arquivo.getParentFile();
				if (pasta != null && !pasta.exists()) {
					pasta.mkdirs();
				}
				// FileOutputStream truncates an existing file, so no bytes of a longer old content
				// remain.
				out = new FileOutputStream(arquivo);
			} else {
				// "wt" opens the stream for writing and truncates, matching the file branch.
				out = Constants.activity.getContentResolver().openOutputStream(uri, "wt");
			}
			if (out == null) {
				throw new Exception("Não foi possível gravar " + uri);
			}
			out.write(bytes);
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Decodes the image reduced by a power of two while both sides stay at least width and
	 * height, e.g. 4000x3000 asked at 300x300 decodes at 500x375. null if it is not an image.
	 */
	public static Bitmap resizeBitmapFromByteArray(byte[] bytes, int width, int height) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		BitmapFactory.Options opcoes = new BitmapFactory.Options();
		// This first pass reads only the size and allocates no pixels. For data that is not an
		// image, outWidth stays -1, the sample size stays 1, and the second decode returns null.
		opcoes.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opcoes);
		opcoes.inSampleSize = calcularInSampleSize(opcoes.outWidth, opcoes.outHeight, width, height);
		opcoes.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opcoes);
	}

	/**
	 * Image of the Uri reduced towards size x size (see resizeBitmapFromByteArray); null on
	 * failure.
	 */
	public static Bitmap getBitmapFromUri(Uri uri, int size) {
		try {
			return resizeBitmapFromByteArray(readByteArrayFromUri(uri), size, size);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private static int calcularInSampleSize(int largura, int altura, int larguraMax, int alturaMax) {
		int inSampleSize = 1;
		// A non-positive limit keeps the full size. Integer division decides each step. For
		// example, 1200x800 asked at 100x100 stops at 8 (150x100), because 16 would give 75x50.
		if (larguraMax > 0 && alturaMax > 0) {
			while ((largura / (inSampleSize * 2)) >= larguraMax && (altura / (inSampleSize * 2)) >= alturaMax) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Turns the photo upright as its EXIF orientation (read from the image at uri) says, and
	 * returns it as JPEG; bytes come back unchanged when no turn is needed or EXIF can't be read.
	 */
	public static byte[] rotateImageIfRequired(byte[] bytes, Uri uri) throws Exception {
		// EXIF is read again from the uri, not from bytes, so the uri must still hold the original
		// file.
		int graus = getGrausRotacao(uri);
		if (graus == 0 || bytes == null || bytes.length == 0) {
			return bytes;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			return bytes;
		}
		// Bitmap.compress writes no EXIF orientation, so the upright JPEG is not turned a second
		// time by a viewer.
		return comprimirJpeg(girar(bitmap, graus), 90);
	}

	/**
	 * Rewrites the image at uri as a JPEG whose longest side is at most max pixels, turned
	 * upright first when orientate.
	 */
	public static void compressRotateBitmap(Uri uri, boolean orientate, int max) throws Exception {
		byte[] bytes = readByteArrayFromUri(uri);
		// The orientation is read before the file is overwritten, because the rewritten JPEG has
		// no EXIF to read.
		int graus = orientate ? getGrausRotacao(uri) : 0;
		// The power-of-two decode keeps both sides at least max. For example, 4000x3000 with max
		// 1024 decodes at 2000x1500, and the scaling below brings it to 1024x768.
		Bitmap bitmap = resizeBitmapFromByteArray(bytes, max, max);
		if (bitmap == null) {
			throw new Exception("Imagem inválida.");
		}
		int maior = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max > 0 && maior > max) {
			float escala = (float) max / maior;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * escala)),
					Math.max(1, Math.round(bitmap.getHeight() * escala)), true);
		}
		// Turning after scaling works on the smaller bitmap. With max 0, the image keeps its
		// decoded size and is only turned and recompressed.
		if (graus != 0) {
			bitmap = girar(bitmap, graus);
		}
		// The original at uri is replaced by a quality-80 JPEG.
		writeByteArrayToUri(uri, comprimirJpeg(bitmap, 80));
	}

	private static int getGrausRotacao(Uri uri) {
		try {
			ExifInterface exif = new ExifInterface(new ByteArrayInputStream(readByteArrayFromUri(uri)));
			// A missing tag reads as ORIENTATION_NORMAL. Mirrored and transposed orientations also
			// fall through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private static Bitmap girar(Bitmap bitmap, int graus) {
		Matrix matrix = new Matrix();
		matrix.postRotate(graus);
		// For 90 and 270 degrees the result has width and height swapped. Filtering smooths the
		// turned pixels.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private static byte[] comprimirJpeg(Bitmap bitmap, int qualidade) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, out);
		return out.toByteArray();
	}

	/**
	 * Scales the image to cover width x height and cuts the centre, so it fills that size without
	 * distortion; the bitmap is returned as is if a size is not positive.
	 */
	public static Bitmap bitmapCropCenter(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// The larger of the two ratios makes the image cover the target in both directions. For
		// example, 400x300 to 100x100 gives a scale of 1/3, a 300x300 source square at x 50, y 0,
		// which is then scaled to 100x100.
		float escala = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int larguraFonte = Math.min(bitmap.getWidth(), Math.round(width / escala));
		int alturaFonte = Math.min(bitmap.getHeight(), Math.round(height / escala));
		int x = (bitmap.getWidth() - larguraFonte) / 2;
		int y = (bitmap.getHeight() - alturaFonte) / 2;
		Bitmap recorte = Bitmap.createBitmap(bitmap, x, y, Math.max(1, larguraFonte), Math.max(1, alturaFonte));
		return Bitmap.createScaledBitmap(recorte, width, height, true);
	}

	/**
	 * Blurred copy of the image, same size: a box blur, horizontal then vertical, run twice, over
	 * the image reduced to a quarter (which also widens the blur). The context is not needed.
	 */
	public static Bitmap bitmapBlur(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// At a quarter size, a radius of 6 spans 13 small pixels, about 52 pixels of the original.
		// Sides are kept at least 1 for tiny images.
		int largura = Math.max(1, bitmap.getWidth() / 4);
		int altura = Math.max(1, bitmap.getHeight() / 4);
		Bitmap pequeno = Bitmap.createScaledBitmap(bitmap, largura, altura, true);
		int[] pixels = new int[largura * altura];
		pequeno.getPixels(pixels, 0, largura, 0, 0, largura, altura);
		int[] temp = new int[pixels.length];
		int raio = 6;
		// Two box passes in a row give a smoother, tent-shaped blur than one pass. Each pair moves
		// pixels into temp and back, so pixels holds the result after every pass.
		for (int passo = 0; passo < 2; passo++) {
			boxBlur(pixels, temp, largura, altura, raio, true);
			boxBlur(temp, pixels, largura, altura, raio, false);
		}
		Bitmap borrado = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		borrado.setPixels(pixels, 0, largura, 0, 0, largura, altura);
		// Scaling back up with filtering also softens the blocky look of the small image.
		return Bitmap.createScaledBitmap(borrado, bitmap.getWidth(), bitmap.getHeight(), true);
	}

	/**
	 * One pass of the box blur along rows (horizontal) or columns: each pixel becomes the mean of
	 * the 2 * raio + 1 pixels around it, the edges repeated, with a running sum per channel.
	 */
	private static void boxBlur(int[] origem, int[] destino, int largura, int altura, int raio, boolean horizontal) {
		int linhas = horizontal ? altura : largura;
		int tamanho = horizontal ? largura : altura;
		int janela = 2 * raio + 1;
		for (int l = 0; l < linhas; l++) {
			// base and passo let one loop walk a row (step 1) or a column (step largura) of the
			// same flat array.
			int base = horizontal ? l * largura : l;
			int passo = horizontal ? 1 : largura;
			long a = 0, r = 0, g = 0, b = 0;
			// The first window covers -raio to raio with the index clamped, so the edge pixel is
			// counted raio + 1 times.
			for (int i = -raio; i <= raio; i++) {
				int p = origem[base + Math.min(Math.max(i, 0), tamanho - 1) * passo];
				// Alpha uses the unsigned shift because a signed shift would make it negative for
				// opaque pixels.
				a += (p >>> 24); r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
			}
			for (int i = 0; i < tamanho; i++) {
				// Each sum is at most 255 times janela, so integer division keeps every channel
				// within 0 to 255.
				destino[base + i * passo] = (int) ((a / janela) << 24 | (r / janela) << 16 | (g / janela) << 8 | (b / janela));
				// After pixel i is written, the pixel at i - raio leaves the window and the pixel
				// at i + raio + 1 enters, both clamped to the edges. This gives the window for i +
				// 1 without summing it again.
				int sai = origem[base + Math.max(i - raio, 0) * passo];
				int entra = origem[base + Math.min(i + raio + 1, tamanho - 1) * passo];
				a += (entra >>> 24) - (sai >>> 24);
				r += ((entra >> 16) & 0xff) - ((sai >> 16) & 0xff);
				g += ((entra >> 8) & 0xff) - ((sai >> 8) & 0xff);
				b += (entra & 0xff) - (sai & 0xff);
			}
		}
	}

	/**
	 * Saves the image as a PNG in the device pictures (Pictures/<app name> on Android 10 and
	 * later, through MediaStore; the public Pictures folder before). Failures are only logged.
	 */
	public static void salvarImagem(Bitmap bitmap, Context context) {
		if (bitmap == null || context == null) {
			return;
		}
		String nome = "IMG_" + System.currentTimeMillis() + ".png";
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ContentValues valores = new ContentValues();
				valores.put(MediaStore.Images.Media.DISPLAY_NAME, nome);
				valores.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				// RELATIVE_PATH exists from Android 10. It puts the file in a subfolder named
				// after the app label.
				valores.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator
						+ context.getApplicationInfo().loadLabel(context.getPackageManager()));
				// insert returns null when the row cannot be created. Nothing is written in that
				// case.
				Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);
				if (uri != null) {
					try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
						if (out != null) {
							bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						}
					}
				}
			} else {
				// Writing to the public folder before Android 10 needs storage permission. Without
				// it, the write throws and the error is only logged.
				File pasta = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				if (!pasta.exists()) {
					pasta.mkdirs();
				}
				File arquivo = new File(pasta, nome);
				try (OutputStream out = new FileOutputStream(arquivo)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// The scan makes the file visible to the gallery. The MediaStore branch needs no
				// scan because the insert already registers the image.
				MediaScannerConnection.scanFile(context, new String[]{arquivo.getAbsolutePath()}, new String[]{"image/png"}, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// endregion

	// region Outros aplicativos

	/**
	 * True when an app with this package name is installed.
	 */
	public static boolean appInstalledOrNot(String pacote, Activity activity) {
		if (!temValor(pacote) || activity == null) {
			return false;
		}
		try {
			// From Android 11, whether another package can be seen also depends on the visibility
			// declared in the app manifest.
			activity.getPackageManager().getPackageInfo(pacote, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the app's page in the store (market://), or in the browser on the Play Store site
	 * when there is no store app.
	 */
	public static void abrirLojaAplicativoExterno(BaseFragment fragment, String pacote) {
		try {
			// ActivityNotFoundException means no app handles the market: scheme.
			fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pacote)));
		} catch (ActivityNotFoundException e) {
			fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pacote)));
		}
	}

	/**
	 * Route to an address in the maps app (or the browser), from origem when known, otherwise from
	 * where the maps app is.
	 */
	public static void callExternalMap(BaseFragment fragment, LatLng origem, String destino) {
		abrirRota(fragment, origem, destino);
	}

	/**
	 * Route to a coordinate in the maps app (or the browser), from origem when known.
	 */
	public static void callExternalMap(BaseFragment fragment, LatLng origem, LatLng destino) {
		// The coordinate becomes "lat,lng" written with Double's decimal point, for example
		// "-25.42,-49.26".
		abrirRota(fragment, origem, destino != null ? destino.latitude + "," + destino.longitude : null);
	}

	/**
	 * Google Maps route URL, e.g.
	 * https://www.google.com/maps/dir/?api=1&origin=-25.42,-49.26&destination=Rua%20XV
	 */
	private static void abrirRota(BaseFragment fragment, LatLng origem, String destino) {
		if (!temValor(destino)) {
			fragment.showLongToast("Não foi possível abrir o mapa.");
			return;
		}
		// appendQueryParameter percent-encodes each value, so an address with spaces or commas
		// stays within one parameter.
		Uri.Builder url = Uri.parse("https://www.google.com/maps/dir/").buildUpon()
				.appendQueryParameter("api", "1");
		if (origem != null) {
			url.appendQueryParameter("origin", origem.latitude + "," + origem.longitude);
		}
		url.appendQueryParameter("destination", destino);
		try {
			fragment.startActivity(new Intent(Intent.ACTION_VIEW, url.build()));
		} catch (ActivityNotFoundException e) {
			fragment.showLongToast("Não foi possível abrir o mapa.");
		}
	}

	/**
	 * Opens the dialer with the number filled in; the user places the call.
	 */
	public static void makeCall(BaseFragment fragment, String telefone) {
		if (!temValor(telefone)) {
			return;
		}
		// Only digits and '+' are kept, so "(11) 1234-5678" dials "1112345678". ACTION_DIAL only
		// fills in the dialer, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telefone.replaceAll("[^0-9+]", "")));
		try {
			fragment.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			fragment.showLongToast("Não foi possível realizar a ligação.");
		}
	}

	// endregion
}
