package team.bangbang.sso;

import team.bangbang.sso.data.DataLimit;

/***
 * 数据权限
 * 
 *
 */
public interface IDataLimitSSO {
	
	/***
	 * 取得数据权限
	 * 
	 * @param key
	 * @return
	 */
	abstract public DataLimit getDataLimit(String key);

}
