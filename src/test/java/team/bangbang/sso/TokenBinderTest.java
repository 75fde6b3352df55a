/*
 * Checks the two TokenBinder classes, which keep a validation code, an account and a data limit
 * per token in Redis, and checks how SSOContext keeps a busy session alive. The sso TokenBinder
 * stores the account under KEY_CURRENT_ACCOUNT: plus the token, expiring after the timeout given
 * to setTimeOut, and counts online sessions by accounts alone. The server TokenBinder keys the
 * account by the bare token, with a TTL of up to 1800 seconds. setTimeOut changes a shared
 * setting, so each test that depends on an expiry sets it first.
 */
package team.bangbang.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import redis.clients.jedis.Jedis;
import team.bangbang.TestSupport;
import team.bangbang.common.redis.RedisPool;
import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.DataLimit;

/** Redis 为 scripts/services.sh 启动的 127.0.0.1:6379 */
public class TokenBinderTest {

	/**
	 * Reads a key's TTL in seconds directly from Redis through a pooled Jedis.
	 */
	static long ttl(String key) {
		try (Jedis jedis = RedisPool.getJedis()) {
			return jedis.ttl(key);
		}
	}

	static Account account(String id) {
		Account acc = new Account();
		acc.setId(id);
		acc.setName("用户" + id);
		return acc;
	}

	static DataLimit dataLimit() {
		DataLimit dl = new DataLimit();
		dl.setInScope(new HashSet<Object>(Arrays.asList(1, 2)));
		return dl;
	}

	@Test
	public void bindsCodeAccountAndDataLimitPerToken() {
		// The count is read first because other tokens in the shared Redis may already be counted.
		int before = TokenBinder.getSessionCount();
		TokenBinder.setTimeOut(120);
		TokenBinder.saveValidationCode("tb1", "1234");
		TokenBinder.saveAccount("tb1", account("a1"));
		TokenBinder.saveDataLimit("tb1", dataLimit());
		assertEquals("1234", TokenBinder.getValidationCode("tb1"));
		assertEquals("用户a1", TokenBinder.getAccount("tb1").getName());
		assertEquals(2, TokenBinder.getDataLimit("tb1").getInScope().size());
		// 数据权限不算作在线人数
		assertEquals(before + 1, TokenBinder.getSessionCount());
		long t = ttl("KEY_CURRENT_ACCOUNT:tb1");
		// The 120-second timeout gives a TTL at or just under 120; the lower bound of 100 leaves
		// room for a slow run.
		assertTrue(t > 100 && t <= 120);

		TokenBinder.deleteValidationCode("tb1");
		TokenBinder.deleteAccount("tb1");
		TokenBinder.deleteDataLimit("tb1");
		assertNull(TokenBinder.getValidationCode("tb1"));
		assertNull(TokenBinder.getAccount("tb1"));
		assertNull(TokenBinder.getDataLimit("tb1"));
		// Deleting the account brings the count back to its starting value.
		assertEquals(before, TokenBinder.getSessionCount());
	}

	@Test
	public void serverBinderKeepsTheAccountUnderTheTokenItself() {
		team.bangbang.sso.server.TokenBinder.saveValidationCode("tb2", "5678");
		team.bangbang.sso.server.TokenBinder.saveAccount("tb2", account("a2"));
		team.bangbang.sso.server.TokenBinder.saveDataLimit("tb2", dataLimit());
		assertEquals("5678", team.bangbang.sso.server.TokenBinder.getValidationCode("tb2"));
		assertEquals("a2", team.bangbang.sso.server.TokenBinder.getAccount("tb2").getId());
		assertEquals(2, team.bangbang.sso.server.TokenBinder.getDataLimit("tb2").getInScope().size());
		long t = ttl("tb2");
		// No timeout was set on the server binder, yet its TTL falls between 1700 and 1800
		// seconds.
		assertTrue(t > 1700 && t <= 1800);
		team.bangbang.sso.server.TokenBinder.deleteValidationCode("tb2");
		team.bangbang.sso.server.TokenBinder.deleteAccount("tb2");
		team.bangbang.sso.server.TokenBinder.deleteDataLimit("tb2");
		assertNull(team.bangbang.sso.server.TokenBinder.getValidationCode("tb2"));
		assertNull(team.bangbang.sso.server.TokenBinder.getAccount("tb2"));
		assertNull(team.bangbang.sso.server.TokenBinder.getDataLimit("tb2"));
	}

	@Test
	public void busySessionOutlivesTheExpiryAndIdleOneLosesIt() throws Exception {
		// With a 2-second timeout, four requests 800 ms apart span 3.2 seconds, longer than the
		// timeout.
		TokenBinder.setTimeOut(2);
		TokenBinder.saveAccount("busy", account("b"));
		TokenBinder.saveDataLimit("busy", dataLimit());
		TokenBinder.saveAccount("idle", account("i"));
		HttpServletRequest req = TestSupport.fake(HttpServletRequest.class, null, "getHeader:token", "busy");
		HttpServletResponse res = TestSupport.fake(HttpServletResponse.class, null);
		for (int i = 0; i < 4; i++) {
			Thread.sleep(800);
			// Each SSOContext built for a request whose token header is busy keeps that token's
			// account and data limit alive past the timeout, while idle receives no requests and
			// expires.
			new SSOContext(req, res);
			assertEquals("busy", SSOContext.getToken());
		}
		assertEquals("b", TokenBinder.getAccount("busy").getId());
		assertTrue(TokenBinder.getDataLimit("busy") != null);
		assertNull(TokenBinder.getAccount("idle"));
		// The static getter returns the response given to the most recently constructed
		// SSOContext.
		assertTrue(SSOContext.getHttpResponse() == res);
	}
}
