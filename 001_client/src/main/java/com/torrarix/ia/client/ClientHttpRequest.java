/*
 * Builds a multipart/form-data body from text and file parameters and POSTs it to one URL. Each
 * setParameter call adds one part in call order, and post writes every part between boundary
 * lines, then the closing boundary, and hands back the server's reply stream.
 */
package com.torrarix.ia.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * multipart/form-data POST of text parameters and files to a URL.
 */
public class ClientHttpRequest {

	private final URL url;
	/**
	 * Computed once per request from the nano clock as hex, and the header and every delimiter
	 * must use this same value.
	 */
	private final String boundary = "----ArqJXFS" + Long.toHexString(System.nanoTime());
	/**
	 * Each entry is a two-element array of the name and either a String or a File; repeated names
	 * are kept and posted as separate parts.
	 */
	private final Vector parts = new Vector();

	public ClientHttpRequest(String url) throws IOException {
		this.url = new URL(url);
	}

	public void setParameter(String name, String value) {
		// A null value is stored as an empty string, so the part is posted with an empty body
		// rather than the text null.
		parts.add(new Object[] { name, value == null ? "" : value });
	}

	public void setParameter(String name, File file) {
		parts.add(new Object[] { name, file });
	}

	/**
	 * Posts the parameters and returns the stream of the server's answer.
	 */
	public InputStream post() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = connection.getOutputStream();
		for (int i = 0; i < parts.size(); i++) {
			Object[] part = (Object[]) parts.get(i);
			// The header line is left unterminated so that a file part can append its filename
			// before the blank line.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0] + "\"").getBytes("UTF-8"));
			if (part[1] instanceof File) {
				File file = (File) part[1];
				out.write(("; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int read;
					// The file is copied in 4096-byte chunks until read reports no more bytes.
					while ((read = in.read(buffer)) > 0)
						out.write(buffer, 0, read);
				} finally {
					in.close();
				}
			} else {
				// The blank line ends the part's headers, and the text value follows in UTF-8.
				out.write(("\r\n\r\n" + part[1]).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		// The body must be closed before getInputStream, which sends the request; the returned
		// stream is left open for the caller to close.
		out.close();
		return connection.getInputStream();
	}
}
