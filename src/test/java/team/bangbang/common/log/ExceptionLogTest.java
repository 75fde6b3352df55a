/*
 * Redirects System.err into a UTF-8 buffer while ExceptionLog.log runs. Then checks for the ERROR
 * line, the exception message and a stack frame from this test. The original stream is restored in
 * finally so later output still reaches the console.
 */
package team.bangbang.common.log;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExceptionLogTest {

	@Test
	public void writesTheExceptionWithItsStack() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bos, true, "UTF-8"));
		try {
			ExceptionLog.log(new IllegalStateException("坏了"));
		} finally {
			System.setErr(err);
		}
		String s = bos.toString("UTF-8");
		assertTrue(s.contains("ERROR team.bangbang.common.log.ExceptionLog - 异常信息"));
		assertTrue(s.contains("java.lang.IllegalStateException: 坏了"));
		assertTrue(s.contains("at team.bangbang.common.log.ExceptionLogTest.writesTheExceptionWithItsStack"));
	}
}
