/*
 * Wraps an OkHttp response by copying the status, headers and the whole body into memory at
 * construction, so the body can be read any number of times afterwards.
 */
package team.bangbang.common.net.http;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * HTTP 响应，响应体只读取一次
 */
public class ResponseHandler {
	private int status = 0;
	private Headers headers = null;
	private byte[] body = null;
	private Charset charset = null;

	public ResponseHandler(int status, Headers headers, ResponseBody body) throws IOException {
		this.status = status;
		this.headers = headers;
		MediaType mt = body != null ? body.contentType() : null;
		// Uses the charset from Content-Type when present, otherwise UTF-8; toString decodes with
		// it.
		this.charset = (mt != null && mt.charset() != null) ? mt.charset() : Charset.forName("UTF-8");
		try {
			// A null body becomes an empty array. The body is closed in finally even when reading
			// it throws.
			this.body = body != null ? body.bytes() : new byte[0];
		} finally {
			if (body != null) body.close();
		}
	}

	public int getStatus() {
		return status;
	}

	public Headers getHeaders() {
		return headers;
	}

	public byte[] toBytes() {
		return body;
	}

	@Override
	public String toString() {
		return new String(body, charset);
	}
}
