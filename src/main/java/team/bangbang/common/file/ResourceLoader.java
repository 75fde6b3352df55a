package team.bangbang.common.file;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取 classpath 中的资源
 */
public final class ResourceLoader {

	private ResourceLoader() {
	}

	/**
	 * @param name 资源名称
	 * @return 资源的输入流
	 * @throws IOException 资源不存在
	 */
	public static InputStream getResourceAsStream(String name) throws IOException {
		InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (is == null) {
			throw new FileNotFoundException("未发现资源 classpath://" + name);
		}
		return is;
	}
}
