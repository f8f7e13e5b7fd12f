/*
 * Stand-in for the app's servers (stubs/): Word 97 (.doc) documents made from stored text.
 * stubs/data/files/template.doc was made once by LibreOffice from a text of 3000 placeholder
 * characters; a document is that file with the placeholder run replaced by the text (UTF-16LE,
 * padded with spaces to the same length, so every offset and count in the file stays valid).
 */
package stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;

/**
 * Builds a Base64 .doc by copying the template and overwriting its 3000-character UTF-16LE
 * placeholder run with the text, padded with spaces, so no file offsets change.
 */
public class Docs {
	static final int LENGTH = 3000;

	/** Base64 of a .doc holding the text (cut at 3000 characters). */
	public static String doc(String text) throws IOException {
		byte[] file = Files.readAllBytes(Paths.get("stubs/data/files/template.doc"));
		byte[] placeholder = "〇".repeat(LENGTH).getBytes(StandardCharsets.UTF_16LE);
		int at = indexOf(file, placeholder);
		char[] chars = new char[LENGTH];
		Arrays.fill(chars, ' ');
		String body = text.replace("\r\n", "\r").replace('\n', '\r');
		body.getChars(0, Math.min(body.length(), LENGTH), chars, 0);
		byte[] encoded = new String(chars).getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(encoded, 0, file, at, encoded.length);
		return Base64.getEncoder().encodeToString(file);
	}

	static int indexOf(byte[] data, byte[] part) {
		outer: for (int i = 0; i + part.length <= data.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		throw new IllegalStateException("template.doc has no placeholder");
	}
}
