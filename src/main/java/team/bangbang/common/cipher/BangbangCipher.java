/*
 * Stateless static helpers for DES encryption and decryption, message digests, and conversion
 * between bytes and uppercase hex text. Encryption and decryption share one private routine that
 * differs only in the cipher mode.
 */
package team.bangbang.common.cipher;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密、摘要与十六进制转换
 */
public final class BangbangCipher {

	private BangbangCipher() {
	}

	/**
	 * DES 加密，使用密钥的前8个字节
	 */
	public static byte[] encryptDES(byte[] data, byte[] key) throws Exception {
		return des(Cipher.ENCRYPT_MODE, data, key);
	}

	/**
	 * DES 解密，使用密钥的前8个字节
	 */
	public static byte[] decryptDES(byte[] data, byte[] key) throws Exception {
		return des(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] des(int mode, byte[] data, byte[] key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES");
		// DESKeySpec reads only the first 8 bytes of the key and throws InvalidKeyException when
		// fewer are given. The bare "DES" name uses the provider's default mode and padding.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key)));
		return cipher.doFinal(data);
	}

	/**
	 * 摘要
	 * 
	 * @param data 数据
	 * @param algorithm 算法，如 MD5
	 * @return 摘要，算法不存在时返回null
	 */
	public static byte[] digest(byte[] data, String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name gives null instead of an exception, so callers must check
			// the result.
			return null;
		}
	}

	/**
	 * 字节数组转为十六进制文本
	 */
	public static String byte2hex(byte[] bts) {
		StringBuffer sb = new StringBuffer();
		for (byte b : bts) {
			// The mask keeps negative bytes to two digits: (byte) -1 becomes 255 and prints "FF".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 十六进制文本转为字节数组
	 */
	public static byte[] hex2byte(String hex) {
		// Length / 2 rounds down, so an odd-length input drops its last character; "ABC" gives the
		// single byte 0xAB. A pair that is not hex throws NumberFormatException.
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bts;
	}
}
