/*
 * Allows a request only when the account bound to the current SSO token holds the function
 * permission. When a menu id is given, the account must also hold that menu permission; getMenu
 * supplies no menus.
 */
package example;

import java.util.List;

import team.bangbang.sso.IFunctionLimitSSO;
import team.bangbang.sso.SSOContext;
import team.bangbang.sso.TokenBinder;
import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.Menu;

/**
 * 功能权限：当前令牌登录的账户有该地址（及请求所指栏目）的权限时允许访问
 */
public class DemoFunctionLimit implements IFunctionLimitSSO {

	@Override
	public List<Menu> getMenu(String applicationId) {
		return null;
	}

	@Override
	public boolean canVisit(String applicationId, String menuId, String functionId) {
		Account acc = TokenBinder.getAccount(SSOContext.getToken());
		// A null menuId skips the menu check, so the function permission alone decides.
		return acc != null && (menuId == null || acc.hasPermission(applicationId, menuId)) && acc.hasPermission(applicationId, functionId);
	}
}
