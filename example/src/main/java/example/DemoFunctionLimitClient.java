/*
 * Checks access for a microservice call. The account is looked up from the request's "token"
 * header, and it must hold permission for the request path or the given id under the configured
 * sso.application.id.
 */
package example;

import javax.servlet.http.HttpServletRequest;

import team.bangbang.common.CommonMPI;
import team.bangbang.common.config.Config;
import team.bangbang.sso.TokenBinder;
import team.bangbang.sso.client.IFunctionLimitClient;
import team.bangbang.sso.data.Account;

/**
 * 微服务的功能权限：请求头 token 登录的账户有该地址的权限时允许访问
 */
public class DemoFunctionLimitClient implements IFunctionLimitClient {
	private HttpServletRequest request = null;

	@Override
	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	@Override
	public boolean canVisit() {
		// Both overloads read the stored request, so setRequest has to be called before either
		// one.
		return canVisit(CommonMPI.getRequestPath(request));
	}

	@Override
	public boolean canVisit(Object urlOrMenuId) {
		Account acc = TokenBinder.getAccount(request.getHeader("token"));
		return acc != null && acc.hasPermission(Config.getProperty("sso.application.id"), String.valueOf(urlOrMenuId));
	}
}
