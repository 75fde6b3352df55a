package team.bangbang;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import team.bangbang.common.config.Config;

/** 测试辅助：临时配置目录，以及按方法名应答的接口替身 */
public final class TestSupport {

	/** 在新的工作目录中写入配置文件（文件名, 内容, ...），并让 Config 重新读取 */
	public static File useConfig(String... nameContent) throws Exception {
		File dir = Files.createTempDirectory("bangbang").toFile();
		// Arguments come as name, content pairs, so the count must be even or the last name has no
		// content.
		for (int i = 0; i < nameContent.length; i += 2) {
			Files.write(new File(dir, nameContent[i]).toPath(), nameContent[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		// user.dir is changed process-wide and is not restored here; callers that need the
		// previous directory save and restore it themselves.
		System.setProperty("user.dir", dir.getAbsolutePath());
		Config.refresh();
		return dir;
	}

	/** 接口替身：answers 为 "方法名" 或 "方法名:第一个参数" 与返回值交替；calls 记录每次调用 */
	public static <T> T fake(Class<T> type, List<Object[]> calls, Object... answers) {
		Map<String, Object> mp = new HashMap<String, Object>();
		for (int i = 0; i < answers.length; i += 2) {
			mp.put((String) answers[i], answers[i + 1]);
		}
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			if (calls != null) calls.add(new Object[] { m.getName(), args });
			// A call with arguments first looks up "name:firstArg", such as
			// getHeader:x-forwarded-for, and falls back to the bare method name.
			String key = m.getName() + (args != null && args.length > 0 ? ":" + args[0] : "");
			Object v = mp.containsKey(key) ? mp.get(key) : mp.get(m.getName());
			// Unanswered boolean and int methods return false and 0, because a null return for a
			// primitive type would make the proxy call throw.
			if (v == null && m.getReturnType() == boolean.class) return false;
			if (v == null && m.getReturnType() == int.class) return 0;
			return v;
		}));
	}

	/** calls 中名为 name 的调用的参数 */
	public static List<Object[]> args(List<Object[]> calls, String name) {
		List<Object[]> ls = new ArrayList<Object[]>();
		for (Object[] c : calls) {
			if (name.equals(c[0])) ls.add((Object[]) c[1]);
		}
		return ls;
	}
}
