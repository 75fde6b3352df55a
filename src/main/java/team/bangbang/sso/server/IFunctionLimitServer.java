package team.bangbang.sso.server;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.Menu;

/**
 * 获取用户的所有访问权限的接口
 */
public interface IFunctionLimitServer {
	
	/**
	 * 获取当前用户有哪些Menu的权限，这个Menu的menuId就是Url
	 * 
	 * @param account 账号信息
	 * @return 包含有权限的Menu的List集合
	 */
	List<Menu> getMenu(Account account);
	
	/**
	 * 判断当前请求是否有权限被访问，直接操作HttpServletRequest的话就能获取到URL信息
	 * @param request 当前请求
	 * @return 如果有权限返回true，否则返回false
	 */
	boolean canVisit(HttpServletRequest request);
}
