package team.bangbang.common.cipher;

public interface ICipher
{
    /**
     * 加密
     * 
     * @param source
     * @return
     */
    Object encrypt(Object source);

    /**
     * 解密
     * 
     * @param destination
     * @return
     */
    Object decrypt(Object destination);
}
