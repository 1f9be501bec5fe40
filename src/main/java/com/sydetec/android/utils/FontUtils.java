/*
 * Loads custom typefaces from raw resources. It copies each font once into a private app
 * directory, then creates the Typeface from that file. initializeTypefaces fills the static Fonts
 * fields, and each one stays null until that call and stays null if its font fails to load. Each
 * copied file is named after its resource entry name.
 */
package com.sydetec.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import com.sydetec.android.templates.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontUtils {
	public static final String FONT_FOLDER = "SydetecFonts";

	public static class Fonts {
		public static Typeface DIGITAL, BEBASNEUE, SOHO;
	}

	public static void initializeTypefaces(Context context) {
		Fonts.DIGITAL = getTypefaceFromResource(R.raw.digital_7, context, FONT_FOLDER);
		Fonts.SOHO = getTypefaceFromResource(R.raw.soho_std_heavy_italic, context, FONT_FOLDER);
		Fonts.BEBASNEUE = getTypefaceFromResource(R.raw.bebasneue, context, FONT_FOLDER);
	}

	public static Typeface getTypefaceFromResource(int resourceId, Context context, String fontFolderName) {
		// getDir creates the folder if needed and makes it private to the app.
		File fontBaseDir = context.getDir(fontFolderName, Context.MODE_PRIVATE);
		String fontName = context.getResources().getResourceEntryName(resourceId);
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		try {

			// Then check if the file is already in place
			File fontFile = new File(fontBaseDir, fontName);

			// If not then copy it
			if (!fontFile.exists()) {
				// The copy runs only when the file is absent, so later launches reuse it. Bytes
				// are read in chunks the size of the available() estimate until read returns 0 or
				// -1.
				byte[] buffer = new byte[inputStream.available()];
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fontFile.getAbsolutePath()));
				while (true) {
					int byteCount = inputStream.read(buffer);
					if (byteCount <= 0) {
						break;
					}
					bos.write(buffer, 0, byteCount);
				}
				bos.close();
			}

			// Then return the typeface
			return Typeface.createFromFile(fontFile.getAbsolutePath());

		} catch (IOException e) {
			// Any I/O failure yields null, so the matching Fonts field stays null and callers must
			// check before use.
			return null;
		}
	}

}
