package team.bangbang.sso.server;

import team.bangbang.sso.data.Account;

/**
 * 登录接口
 */
public interface IAccountServer {
	
	/**
	 * 登录逻辑
	 * @param account 账号
	 * @param password 密码
	 * @return 如果登录成功，返回一个Account对象，否则返回null
	 */
	Account doLogin(String account,String password);
}
