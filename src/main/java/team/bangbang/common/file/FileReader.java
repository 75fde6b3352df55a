/*
 * Reads a whole file given by path into bytes, or into text through the bytes.
 */
package team.bangbang.common.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import team.bangbang.common.utility.LogicUtility;

/**
 * 读取文件内容
 */
public class FileReader {
	private String path = null;

	public FileReader(String path) {
		this.path = path;
	}

	/**
	 * @return 文件的全部字节
	 * @throws IOException
	 */
	public byte[] readBytes() throws IOException {
		InputStream is = new FileInputStream(path);
		try {
			return LogicUtility.readInputStream(is);
		} finally {
			// Closes the stream even when reading throws.
			is.close();
		}
	}

	/**
	 * @return 文件的文本内容
	 * @throws IOException
	 */
	public String readString() throws IOException {
		// Without a charset argument, the bytes are decoded with the platform default encoding.
		return new String(readBytes());
	}
}
