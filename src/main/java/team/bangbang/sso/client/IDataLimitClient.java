/*
 * Declares a client interface extending ISSOClient that adds one getter returning a DataLimit.
 */
package team.bangbang.sso.client;

import team.bangbang.sso.data.DataLimit;

/**
 * 获取数据权限的接口
 */
public interface IDataLimitClient extends ISSOClient{
	
	DataLimit getDataLimit();
}
