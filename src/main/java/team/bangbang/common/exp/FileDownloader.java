/*
 * Streams a local file to the servlet response as an attachment, with the download name
 * URL-encoded for both the plain filename and the filename* header parameters.
 */
package team.bangbang.common.exp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 以附件方式下载文件
 */
public final class FileDownloader {

	private FileDownloader() {
	}

	/**
	 * @param file 文件路径
	 * @param name 下载的文件名称，为null时使用文件本身的名称
	 * @throws IOException 文件不存在
	 */
	public static void download(String file, String name, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		File f = new File(file);
		// A missing path or a directory fails with FileNotFoundException before any header is
		// written.
		if (!f.isFile()) throw new FileNotFoundException(file);
		if (name == null) name = f.getName();

		// URLEncoder writes spaces as "+", which browsers would keep in the filename, so each one
		// becomes %20. A literal plus was already encoded as %2B and is left alone.
		String encoded = URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment; filename=\"" + encoded + "\"; filename*=UTF-8''" + encoded);
		response.setContentLength((int) f.length());

		InputStream is = new FileInputStream(f);
		try {
			OutputStream os = response.getOutputStream();
			byte[] buf = new byte[8192];
			int n = 0;
			// Copies in 8 KB chunks until read returns -1 at end of file.
			while ((n = is.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.flush();
		} finally {
			// Only the file stream is closed; the response stream is left to the container.
			is.close();
		}
	}
}
