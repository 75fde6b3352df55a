/*
 * Answers any HTTP method on the four mapped patterns with a plain-text greeting. The greeting is
 * built from the text parameter and the name of the account that TokenBinder holds for the current
 * SSOContext token, or "guest" when there is none.
 */
package example;

import java.io.IOException;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import team.bangbang.sso.SSOContext;
import team.bangbang.sso.TokenBinder;
import team.bangbang.sso.data.Account;

/**
 * 受保护的页面：回显参数 text 与登录账户的名称
 */
@WebServlet({ "/hello.do", "/microservice/*", "/SSOServer/*", "/ddos/*" })
public class HelloServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Account acc = TokenBinder.getAccount(SSOContext.getToken());
		response.setContentType("text/plain;charset=UTF-8");
		// A missing text parameter prints as "null", because string concatenation turns a null
		// reference into that word.
		response.getWriter().print("hello " + request.getParameter("text") + ", " + (acc != null ? acc.getName() : "guest"));
	}
}
