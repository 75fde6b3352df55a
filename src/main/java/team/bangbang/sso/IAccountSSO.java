package team.bangbang.sso;

import team.bangbang.sso.data.Account;

/***
 * 账户 相关功能
 * 
 *
 */
public interface IAccountSSO {
	
	/***
	 * 取得账户
	 * 
	 * @return 没有账户则返回 null
	 */
	abstract public Account getAccount();
	
}
