/*
 * Copies streams in 4096-byte chunks, either into a UTF-8 string or into a file. Neither method
 * closes the input stream it was given; writeSDFromInput closes only the file stream it opens.
 */
package com.syvitia.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stream and file helpers of the SDK's HTTP layer.
 */
public class FileHelper {

	/** Reads the stream to its end as UTF-8 text. The stream is left open. */
	public static String readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		// Bytes are collected before decoding, so a multi-byte character split across two reads
		// still decodes correctly.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Writes the stream to path/fileName, making the directory if needed. Returns the file, or
	 * null when it cannot be written.
	 */
	public static File writeSDFromInput(String path, String fileName, InputStream in) {
		File dir = new File(path);
		// The result of mkdirs is ignored; if the directory cannot be made, opening the file
		// throws and null is returned.
		dir.mkdirs();
		File file = new File(dir, fileName);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					// Runs on both success and failure. A close error is only printed, so a file
					// already chosen as the result is still returned.
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
