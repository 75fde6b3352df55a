package team.bangbang.sso.server;

import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.DataLimit;

/**
 * 获取数据权限信息的接口，通过调用该接口给Account对象赋值DataLimit属性
 * @see DataLimit
 */
public interface IDataLimitServer {
	
	/**
	 * 该方法是登录成功后被调用，用于获取数据权限信息，登录后的账号信息已保存在TokenBinder中
	 * 
	 * @param account 账号信息
	 * @return DataLimit 数据权限信息
	 */
	DataLimit getDataLimit(Account account);
}
