/*
 * Loads the page.tpl template through TemplateDraw, takes tag values out of an HTML string and
 * expects exactly two entries, title and body. A template name that cannot be found makes the
 * constructor throw IOException.
 */
package team.bangbang.common.utility;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;

public class TemplateDrawTest {

	@Test
	public void drawsTagValuesFromADocument() throws Exception {
		TemplateDraw td = new TemplateDraw("page.tpl");
		Map<String, String> mp = td.drawDatas("<html><title>登录</title><body><form>x</form></body></html>");
		assertEquals("登录", mp.get("title"));
		// The body value keeps the markup nested inside it.
		assertEquals("<form>x</form>", mp.get("body"));
		assertEquals(2, mp.size());
	}

	@Test(expected = IOException.class)
	public void missingTemplateIsAnIOException() throws Exception {
		new TemplateDraw("none.tpl");
	}
}
