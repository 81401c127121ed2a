package com.pelsarix.chinabrowserhd;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Host stand-in for PdfRenderer, which Robolectric cannot run (its native PDF code is absent): it
 * reads the file and counts its page objects, and throws IOException for a file that is no PDF.
 * Used by the tests that open a book in the PDF viewer stand-in.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
	private int mPages;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor fd) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// AutoCloseInputStream closes the descriptor together with the stream, which is why
		// close() has nothing left to release.
		try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
			in.transferTo(bytes);
		}
		// ISO-8859-1 maps each byte to one char, so binary stream data never fails to decode.
		String text = bytes.toString("ISO-8859-1");
		if (!text.startsWith("%PDF")) {
			throw new IOException("not a PDF");
		}
		// The lookahead skips "/Type /Pages", the page tree node. Page objects inside compressed
		// object streams are not plain text and so are not counted.
		Matcher page = Pattern.compile("/Type\\s*/Page(?!s)").matcher(text);
		while (page.find()) {
			mPages++;
		}
	}

	@Implementation
	protected int getPageCount() {
		return mPages;
	}

	@Implementation
	protected void close() {
	}
}
