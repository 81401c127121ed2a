/*
 * Stand-in for the EBookDroid PdfViewerActivity (an outside PDF reader, not the original; no page
 * is rendered). EbookDownloadAdapter starts it with ACTION_VIEW and a file Uri. It opens the file
 * and shows what it is: its name and, where android.graphics.pdf.PdfRenderer reads the file, its
 * page count. A file that cannot be opened shows the error layout, whose button closes it.
 */
package org.ebookdroid.pdfdroid;

import android.app.Activity;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import com.pelsarix.chinabrowserhdforchongqing.R;

import java.io.File;
import java.io.IOException;

public class PdfViewerActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File file = new File(getIntent().getData().getPath());
		ParcelFileDescriptor fd;
		try {
			fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			setContentView(R.layout.ebook_error);
			((TextView) findViewById(R.id.error_text)).setText(file.getName() + "\n" + e.getMessage());
			findViewById(R.id.error_close).setOnClickListener(this);
			return;
		}
		setContentView(R.layout.ebook_pdf);
		((TextView) findViewById(R.id.pdfView)).setText(file.getName());
		try {
			PdfRenderer renderer = new PdfRenderer(fd);
			((TextView) findViewById(R.id.ebook_scan_num)).setText(renderer.getPageCount() + " pages");
			renderer.close();
		} catch (IOException | SecurityException e) {
			// Not a PDF PdfRenderer can read (or protected): the name alone is shown.
			try {
				fd.close();
			} catch (IOException ignored) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
