package team.bangbang.common.utility;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * 常用的逻辑转换方法集合
 */
public final class LogicUtility {

	private LogicUtility() {
	}

	/**
	 * 将文本转换为整数
	 * 
	 * @param str 文本
	 * @param defaultValue 文本为空或不是数字时的默认值
	 * @return 整数
	 */
	public static int parseInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 将文本转换为长整数
	 * 
	 * @param str 文本
	 * @param defaultValue 文本为空或不是数字时的默认值
	 * @return 长整数
	 */
	public static long parseLong(String str, long defaultValue) {
		try {
			return Long.parseLong(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 将文本转换为实数
	 * 
	 * @param str 文本
	 * @param defaultValue 文本为空或不是数字时的默认值
	 * @return 实数
	 */
	public static double parseDouble(String str, double defaultValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * 将 #RRGGBB 或 RRGGBB 格式的文本转换为颜色
	 * 
	 * @param str 颜色文本
	 * @param defaultColor 无法转换时的默认颜色
	 * @return 颜色
	 */
	public static Color parseColor(String str, Color defaultColor) {
		if (str == null) return defaultColor;
		String s = str.trim();
		if (s.startsWith("#")) s = s.substring(1);
		if (!s.matches("[0-9a-fA-F]{6}")) return defaultColor;
		return new Color(Integer.parseInt(s, 16));
	}

	/**
	 * @return 随机的UUID文本
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * @return yyyy-MM-dd 格式的日期文本
	 */
	public static String getDateAsString(Date dt) {
		return new SimpleDateFormat("yyyy-MM-dd").format(dt);
	}

	/**
	 * @return yyyy-MM-dd HH:mm:ss 格式的时间文本
	 */
	public static String getTimeAsString(Date dt) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt);
	}

	/**
	 * @return yyyyMM 格式的年月文本
	 */
	public static String getYearMonth(Date dt) {
		return new SimpleDateFormat("yyyyMM").format(dt);
	}

	/**
	 * 读取输入流的全部字节
	 * 
	 * @param is 输入流
	 * @return 全部字节
	 * @throws IOException
	 */
	public static byte[] readInputStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n = 0;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/**
	 * 将URL编码（UTF-8）的文本解码，无法解码时原样返回
	 * 
	 * @param str 编码的文本
	 * @return 解码后的文本
	 */
	public static String getCNString(String str) {
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}
}
