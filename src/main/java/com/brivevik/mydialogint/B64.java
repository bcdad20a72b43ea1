/*
 * Reads a whole file into memory in 4 KB chunks and returns its bytes, so the array is as large as
 * the file. Any IOException from opening or reading goes to the caller.
 */
package com.brivevik.mydialogint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file's bytes, the body of a file upload.
 */
public class B64 {

	public static byte[] getFileToByte(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
