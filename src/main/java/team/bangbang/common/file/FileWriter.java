/*
 * Writes bytes to a path, replacing whatever the file held before.
 */
package team.bangbang.common.file;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 写入文件内容
 */
public class FileWriter {
	private String path = null;

	public FileWriter(String path) {
		this.path = path;
	}

	/**
	 * 以给定字节覆盖文件内容
	 * 
	 * @param content 字节
	 * @throws IOException
	 */
	public void writeBytes(byte[] content) throws IOException {
		// FileOutputStream truncates an existing file or creates a new one, but it does not create
		// missing parent folders.
		OutputStream os = new FileOutputStream(path);
		try {
			os.write(content);
		} finally {
			os.close();
		}
	}
}
