// Stand-in for androidPlus.graphics.pdf.PdfRenderer, a variant of android.graphics.pdf.PdfRenderer with public state
// (closeFlg, mInput, lockPageFlg, the current page) that the app's PDF screens poll. The variant's source is not in
// the project and no registry serves it. This plain renderer reads the file's page objects for the page count and each
// page's MediaBox for its size, opens one page at a time like the platform, and renders pages blank (white).
package androidPlus.graphics.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class PdfRenderer {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");
	private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
	/** US Letter, in points, for a page whose size the file does not give. */
	private static final float[] DEFAULT_SIZE = {612, 792};

	/** "0" while in use; the app sets "1" when it wants the renderer closed. */
	public String closeFlg = "0";
	/** The open file; null once closed. */
	public ParcelFileDescriptor mInput;
	/** True while a page is being rendered. */
	public volatile boolean lockPageFlg;

	private final List<float[]> pageSizes = new ArrayList<>();
	private volatile Page mCurrentPage;

	/** Reads the whole PDF (fileLength bytes) from input; throws IOException when it is no PDF. */
	public PdfRenderer(ParcelFileDescriptor input, long fileLength) throws IOException {
		if (input == null) {
			throw new NullPointerException("input cannot be null");
		}
		byte[] data = new byte[(int) fileLength];
		// The stream is not closed: closing it would close the descriptor the renderer keeps.
		InputStream in = new FileInputStream(input.getFileDescriptor());
		int off = 0;
		while (off < data.length) {
			int n = in.read(data, off, data.length - off);
			if (n < 0) {
				break;
			}
			off += n;
		}
		String raw = new String(data, 0, off, StandardCharsets.ISO_8859_1);
		if (!raw.startsWith("%PDF-")) {
			throw new IOException("file not in PDF format or corrupted");
		}
		// Page objects may sit in compressed object streams: search those too.
		String text = raw + objectStreams(data, raw);
		float[] inherited = mediaBox(text, 0, text.length());
		Matcher page = PAGE.matcher(text);
		while (page.find()) {
			int[] dict = enclosingDictionary(text, page.start());
			float[] size = mediaBox(text, dict[0], dict[1]);
			pageSizes.add(size != null ? size : inherited != null ? inherited : DEFAULT_SIZE);
		}
		if (pageSizes.isEmpty()) {
			// No page object found: take the page tree's count.
			int count = 0;
			Matcher m = COUNT.matcher(text);
			while (m.find()) {
				count = Math.max(count, Integer.parseInt(m.group(1)));
			}
			for (int i = 0; i < count; i++) {
				pageSizes.add(inherited != null ? inherited : DEFAULT_SIZE);
			}
		}
		mInput = input;
	}

	/** The inflated text of every Flate-compressed object stream (/Type /ObjStm) of the file. */
	private static String objectStreams(byte[] data, String raw) {
		StringBuilder out = new StringBuilder();
		Matcher stream = STREAM.matcher(raw);
		while (stream.find()) {
			String dict = raw.substring(Math.max(0, raw.lastIndexOf("obj", stream.start())), stream.start());
			if (!dict.contains("/ObjStm") || !dict.contains("/FlateDecode")) {
				continue;
			}
			Inflater inflater = new Inflater();
			inflater.setInput(data, stream.end(), data.length - stream.end());
			byte[] buf = new byte[8192];
			try {
				while (!inflater.finished() && !inflater.needsInput()) {
					int n = inflater.inflate(buf);
					out.append(new String(buf, 0, n, StandardCharsets.ISO_8859_1));
					if (n == 0 && inflater.needsDictionary()) {
						break;
					}
				}
			} catch (DataFormatException e) {
				// a damaged stream: keep what was read
			} finally {
				inflater.end();
			}
			out.append('\n');
		}
		return out.toString();
	}

	/** Start and end of the dictionary (<< ... >>) around position pos of text. */
	private static int[] enclosingDictionary(String text, int pos) {
		int depth = 0;
		int start = 0;
		for (int i = pos; i > 0; i--) {
			if (text.startsWith(">>", i - 1)) {
				depth++;
				i--;
			} else if (text.startsWith("<<", i - 1)) {
				if (depth == 0) {
					start = i - 1;
					break;
				}
				depth--;
				i--;
			}
		}
		depth = 0;
		for (int i = pos; i < text.length() - 1; i++) {
			if (text.startsWith("<<", i)) {
				depth++;
				i++;
			} else if (text.startsWith(">>", i)) {
				if (depth == 0) {
					return new int[] {start, i + 2};
				}
				depth--;
				i++;
			}
		}
		return new int[] {start, text.length()};
	}

	/** Width and height in points of the first MediaBox in text[start, end), or null. */
	private static float[] mediaBox(String text, int start, int end) {
		Matcher m = MEDIA_BOX.matcher(text).region(start, end);
		if (!m.find()) {
			return null;
		}
		float w = Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)));
		float h = Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
		return new float[] {w, h};
	}

	public int getPageCount() {
		throwIfClosed();
		return pageSizes.size();
	}

	/** Opens page index; throws IllegalStateException while another page is open, as the platform does. */
	public Page openPage(int index) {
		throwIfClosed();
		if (mCurrentPage != null) {
			throw new IllegalStateException("Current page not closed");
		}
		if (index < 0 || index >= pageSizes.size()) {
			throw new IllegalArgumentException("Invalid page index");
		}
		mCurrentPage = new Page(pageSizes.get(index));
		return mCurrentPage;
	}

	public Page getmCurrentPage() {
		return mCurrentPage;
	}

	public void setmCurrentPage(Page page) {
		mCurrentPage = page;
	}

	/** Closes the file; the app closes only when no page is open. */
	public void close() {
		// Unlike android.graphics.pdf.PdfRenderer, whose close throws IllegalStateException while
		// a page is still open, this close checks only that the file is open.
		throwIfClosed();
		try {
			mInput.close();
		} catch (IOException e) {
			// already released
		}
		mInput = null;
	}

	private void throwIfClosed() {
		if (mInput == null) {
			throw new IllegalStateException("Already closed");
		}
	}

	public final class Page {
		public static final int RENDER_MODE_FOR_DISPLAY = 1;

		private final int width;
		private final int height;
		private boolean closed;

		private Page(float[] size) {
			width = Math.round(size[0]);
			height = Math.round(size[1]);
		}

		/** Width in points. */
		public int getWidth() {
			return width;
		}

		/** Height in points. */
		public int getHeight() {
			return height;
		}

		/** Draws the page into destination: blank, so the bitmap is filled white (the app passes no clip or transform). */
		public void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
			throwIfPageClosed();
			lockPageFlg = true;
			try {
				// android.graphics.pdf.PdfRenderer rejects with IllegalArgumentException a bitmap
				// that is not ARGB_8888 and an unknown render mode; this render checks neither and
				// ignores destClip, transform and renderMode.
				destination.eraseColor(Color.WHITE);
			} finally {
				lockPageFlg = false;
			}
		}

		/** Closes this page, so that another can be opened. */
		public void close() {
			throwIfPageClosed();
			closed = true;
			if (mCurrentPage == this) {
				mCurrentPage = null;
			}
		}

		private void throwIfPageClosed() {
			if (closed) {
				throw new IllegalStateException("Already closed");
			}
		}
	}
}
