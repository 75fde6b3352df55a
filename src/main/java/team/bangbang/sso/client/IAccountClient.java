package team.bangbang.sso.client;

import team.bangbang.sso.data.Account;

/**
 * 获取账号相关信心的接口
 */
public interface IAccountClient extends ISSOClient {
	
	/**
	 * 获取验证码，验证码会以字节数组的形式写入Response中，返回的是生成的验证码的内容
	 * @return 验证码内容
	 */
	String getValidationCode();
	
	/**
	 * 加密后的登录
	 * @param account 账号
	 * @param password 密码
	 * @param validationCode 验证码
	 * @return 如果登录成功，返回账号信息，不成功则返回null
	 */
	Account doLogin(String account,String password, String validationCode);
	
	/**
	 * 获取账号信息，如果未登录则返回null
	 * @return 账号信息
	 */
	Account getAccount();
	
	void logout();
}
