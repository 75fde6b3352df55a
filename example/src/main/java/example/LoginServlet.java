/*
 * Checks a login against the validation code bound to the caller's SSO token and, on a match,
 * stores a demo account for that token. Request fields are copied into a map by Transport, and the
 * stored code is compared to the code field ignoring case. A mismatch or a missing code ends with
 * a DATA_NOT_MATCH response. On success the code is deleted before the account is saved, and the
 * reply is ResponseBase.SUCCESS.
 */
package example;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import team.bangbang.common.config.Config;
import team.bangbang.common.data.response.ResponseBase;
import team.bangbang.common.data.util.Transport;
import team.bangbang.sso.SSOContext;
import team.bangbang.sso.TokenBinder;
import team.bangbang.sso.data.Account;

/**
 * 登录：表单（或 multipart）中的 code 须与验证码图片绑定到令牌的验证码一致，然后保存演示账户
 */
@WebServlet("/login")
public class LoginServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		Map<String, Object> data = new HashMap<String, Object>();
		Transport.transport(request, data);
		String token = SSOContext.getToken();
		String code = TokenBinder.getValidationCode(token);
		response.setContentType("application/json;charset=UTF-8");
		// A missing code field becomes the text "null" through String.valueOf. A stored code that
		// is null, because it was never issued or was already used, always fails here.
		if (code == null || !code.equalsIgnoreCase(String.valueOf(data.get("code")))) {
			response.getWriter().print(new ResponseBase(ResponseBase.DATA_NOT_MATCH.getStatusCode(), "验证码错误"));
			return;
		}
		// Deleting the code at this point makes each code good for one successful login; a second
		// attempt with the same code finds null and is rejected.
		TokenBinder.deleteValidationCode(token);

		Account acc = new Account();
		acc.setId("demo");
		acc.setName(data.get("name") != null ? String.valueOf(data.get("name")) : "演示用户");
		Map<String, Set<String>> functions = new HashMap<String, Set<String>>();
		// The functions map is keyed by the sso.application.id property. An unset property gives a
		// null key, which HashMap accepts.
		functions.put(Config.getProperty("sso.application.id"), new HashSet<String>(Arrays.asList("/hello.do", "/microservice/")));
		acc.setFunctions(functions);
		TokenBinder.saveAccount(token, acc);
		response.getWriter().print(ResponseBase.SUCCESS);
	}
}
