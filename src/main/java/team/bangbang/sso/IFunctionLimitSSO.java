package team.bangbang.sso;

import java.util.List;

import team.bangbang.sso.data.Menu;

/***
 * 功能权限相关
 * 
 *
 */
public interface IFunctionLimitSSO {
	
	/***
	 * 取得登录账户的可用栏目列表
	 * 
	 * @param applicationId 应用程序ID
	 * @return
	 */
	abstract public List<Menu> getMenu(String applicationId);
	
	/***
	 * 判断是否有访问权限
	 * 
	 * @param applicationId 应用程序ID
	 * @param menuId 栏目ID
	 * @param functionId 功能ID
	 * @return false 表示没有权限
	 */
	abstract public boolean canVisit(String applicationId, String menuId, String functionId);
	
}
