/*
 * Exercises CommonMPI helpers: dictionary lists, attachment files under the configured directory,
 * random text, increasing sequence ids, and the URL, client IP and URI derived from proxy-faked
 * requests.
 */
package team.bangbang.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import team.bangbang.TestSupport;
import team.bangbang.common.config.Config;
import team.bangbang.common.data.KeyValue;
import team.bangbang.common.exception.BizException;
import team.bangbang.common.utility.LogicUtility;

public class CommonMPITest {

	@Test
	public void dictionaryLists() {
		// The sex list has two entries, with key 1 first; a code outside it, or null, gives a null
		// name.
		List<KeyValue> sex = CommonMPI.getSexList();
		assertEquals(2, sex.size());
		assertEquals(1, sex.get(0).getKey());
		assertEquals("女", CommonMPI.getSexName(2));
		assertNull(CommonMPI.getSexName(3));
		assertNull(CommonMPI.getSexName(null));
		assertEquals("否", CommonMPI.getBooleanList().get(1).getValue());
		assertEquals(true, CommonMPI.getActiveList().get(0).getKey());
		assertEquals("无效", CommonMPI.getActiveList().get(1).getValue());
	}

	@Test
	public void attachmentFilesUnderTheConfiguredDirectory() throws Exception {
		Date dt = new Date();
		byte[] content = "附件内容".getBytes("UTF-8");
		CommonMPI.writeAttachFile("T_DOC", dt, "42", content);
		// The file must sit at target/attachment/T_DOC/<yyyyMM of dt>/42.dat, so the directory,
		// table, month and id together shape the path.
		assertTrue(new File("target/attachment/T_DOC/" + LogicUtility.getYearMonth(dt) + "/42.dat").isFile());
		assertArrayEquals(content, CommonMPI.readAttachFile("T_DOC", dt, "42"));
		// Deleting succeeds once; after that, reading gives null and a second delete reports
		// false.
		assertTrue(CommonMPI.deleteAttachFile("T_DOC", dt, "42"));
		assertNull(CommonMPI.readAttachFile("T_DOC", dt, "42"));
		assertFalse(CommonMPI.deleteAttachFile("T_DOC", dt, "42"));

		assertTrue(CommonMPI.getAccountTemporaryFile("u1").endsWith("Temp" + File.separator + "u1.dat"));
		try {
			CommonMPI.getAccountTemporaryFile(null);
			fail();
		} catch (BizException e) {
		}

		// Saving user.dir lets the finally block restore the default configuration for later tests
		// once the attachment setting has been removed.
		String dir = System.getProperty("user.dir");
		TestSupport.useConfig("application.properties", "a=b\n");
		try {
			// Without file.attachment.directory, writing fails with an IOException whose message
			// names that key.
			CommonMPI.writeAttachFile("T_DOC", dt, "42", content);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("file.attachment.directory"));
		}
		try {
			CommonMPI.getAccountTemporaryFile("u1");
			fail();
		} catch (BizException e) {
		} finally {
			System.setProperty("user.dir", dir);
			Config.refresh();
		}
	}

	@Test
	public void randomTextAndSequenceIds() {
		assertTrue(CommonMPI.getRandomNumber(6).matches("[0-9]{6}"));
		// The random-string pattern admits the digits 1-9 and letters, but not 0.
		assertTrue(CommonMPI.getRandomString(8).matches("[1-9a-zA-Z]{8}"));
		Set<Long> ids = new HashSet<Long>();
		long last = 0;
		// Ten thousand back-to-back ids must each exceed the one before, and the set size confirms
		// that none repeat.
		for (int i = 0; i < 10000; i++) {
			long id = CommonMPI.generateSequenceId();
			assertTrue(id > last);
			last = id;
			ids.add(id);
		}
		assertEquals(10000, ids.size());
	}

	@Test
	public void requestAddressesAndConsoleRoot() {
		// On HTTPS port 443 the default port is dropped from the URL, and x-forwarded-for is
		// preferred to getRemoteAddr. The context path is stripped and doubled slashes collapse,
		// so /ctx//x//y.do becomes /x/y.do.
		HttpServletRequest req = TestSupport.fake(HttpServletRequest.class, null, "getScheme", "HTTPS", "getServerName", "a.com",
				"getServerPort", 443, "getContextPath", "/ctx", "getRequestURI", "/ctx//x//y.do",
				"getHeader:x-forwarded-for", "1.1.1.1", "getRemoteAddr", "2.2.2.2");
		assertEquals("https://a.com/ctx/", CommonMPI.getApplicationUrl(req));
		assertEquals("1.1.1.1", CommonMPI.getRequestIP(req));
		assertEquals("/x/y.do", CommonMPI.getURI(req));

		// Port 8080 stays in the URL, and an "unknown" forwarded header falls back to the remote
		// address. With no request URI, the uri parameter "z" becomes "/z".
		req = TestSupport.fake(HttpServletRequest.class, null, "getScheme", "http", "getServerName", "b.com",
				"getServerPort", 8080, "getContextPath", "", "getHeader:x-forwarded-for", "unknown",
				"getRemoteAddr", "2.2.2.2", "getParameter:uri", "z");
		assertEquals("http://b.com:8080/", CommonMPI.getApplicationUrl(req));
		assertEquals("2.2.2.2", CommonMPI.getRequestIP(req));
		assertEquals("/z", CommonMPI.getURI(req));

		assertEquals("/console/", CommonMPI.getConsoleRoot());
	}
}
