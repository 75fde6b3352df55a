/*
 * Extracts a file name's extension, giving an empty string for null input or a name without a dot.
 */
package team.bangbang.common.file;

/**
 * 文件相关的工具方法
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * @param fileName 文件名
	 * @return 最后一个点之后的扩展名，没有时返回空串
	 */
	public static String getFileExtension(String fileName) {
		int nIndex = fileName == null ? -1 : fileName.lastIndexOf(".");
		// "a.tar.gz" gives "gz"; "name." gives "".
		return nIndex < 0 ? "" : fileName.substring(nIndex + 1);
	}
}
