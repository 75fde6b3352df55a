/*
 * Encrypts a local text file with BangbangCipher DES using a fixed byte key and writes the
 * ciphertext to a second file. It then decrypts the in-memory ciphertext and prints the text to
 * check the round trip.
 */
package tools;

import team.bangbang.common.cipher.BangbangCipher;
import team.bangbang.common.file.FileReader;
import team.bangbang.common.file.FileWriter;

public class CipherTest {
	
	public static void main(String[] args) throws Exception {
		// 加密文件
		String fromFile = "F:\\mingwen.txt";
		String toFile = "F:\\miwen.dat";
		byte[] key = "123456789".getBytes();
		FileReader fr = new FileReader(fromFile);
		byte[] content = fr.readBytes();
		byte[] bts = BangbangCipher.encryptDES(content, key);
		FileWriter fw = new FileWriter(toFile);
		fw.writeBytes(bts);
		
		// 解密文件
		bts = BangbangCipher.decryptDES(bts, key);
		// The decrypted bytes are decoded with the platform default charset.
		System.out.println(new String(bts));
	}

}
