/*
 * Computes the MD5 digest of a fixed string's bytes in the platform default charset and prints it
 * as hex.
 */
package tools;

import team.bangbang.common.cipher.BangbangCipher;

/**
 * <br>标 题: 测试程序
 * <br>描 述: 测试程序
 */
public class MD5Test {

    public static void main(String[] args) {
        String str = "00010676-00020800-0000E39D-BFEBFBFF";
        byte[] bts = BangbangCipher.digest(str.getBytes(),"MD5");
        System.out.println(BangbangCipher.byte2hex(bts));
    }
    
}
