package team.bangbang.sso.client;

/**
 * 判断有无访问权限的接口
 */
public interface IFunctionLimitClient extends ISSOClient{
	/**
	 * 判断某请求有无权限访问
	 * 
	 * @return 如果有权限返回true，否则返回false
	 */
	boolean canVisit();
	
	/**
	 * 判断某url或某menuId有无权限访问
	 * @param urlOrMenuId 当前访问的url或某一个menuId
	 * @return 如果有权限返回true，否则返回false
	 */
	boolean canVisit(Object urlOrMenuId);
}
