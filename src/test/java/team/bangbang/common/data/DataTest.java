/*
 * Checks several data helpers: RecordData's form, single-row and multi-row access, a short-lived
 * ehcache, JSON responses, DataShaper field writing and type conversion, SetUtility operations,
 * DataLimit SQL clauses and Account permission matching.
 */
package team.bangbang.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

import org.ehcache.Cache;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

import team.bangbang.common.data.response.DataResponse;
import team.bangbang.common.data.response.ResponseBase;
import team.bangbang.common.data.util.DataShaper;
import team.bangbang.common.utility.SetUtility;
import team.bangbang.sso.data.Account;
import team.bangbang.sso.data.DataLimit;

public class DataTest {

	@Test
	public void recordDataFormSingleAndMultipleRows() {
		RecordData rd = new RecordData();
		// Form values are trimmed before parsing, so " 12 " reads as 12, and a missing key reads
		// as an empty string.
		rd.setFormData("age", " 12 ");
		assertEquals(12, rd.getFormInt("age"));
		assertEquals("", rd.getFormString("none"));
		rd.setSingleData("Name", "张三");
		// Single-row keys match regardless of case, and a non-numeric value read as int gives 0.
		assertEquals("张三", rd.getSingleString("NAME"));
		assertEquals(0, rd.getSingleInt("Name"));

		// next() is false before any rows exist. After three rows are added, it steps through each
		// one, and the sum 1+2+3 = 6 is read with the key given as "N".
		assertFalse(rd.next());
		for (int i = 1; i <= 3; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("n", i);
			rd.addMultipleData(row);
		}
		int sum = 0;
		while (rd.next()) sum += rd.getMultipleInt("N");
		assertEquals(6, sum);
		rd.first();
		Iterator<Map<String, Object>> it = rd.getMultipleRows();
		assertTrue(it.hasNext());
		assertEquals(1, it.next().get("n"));
		// 经迭代器只删除当前行
		it.remove();
		// After the iterator removes the row holding 1, next lands on the row holding 2, which
		// reads as 2.0 through the double accessor.
		assertTrue(rd.next());
		assertEquals(2.0, rd.getMultipleDouble("n"), 0);
		rd.first();
		rd.next();
		assertEquals(2, rd.getMultipleInt("n"));
		rd.clearMultipleData();
		assertFalse(rd.next());
	}

	@Test
	public void cacheEntryGoneAfterItsExpiry() throws Exception {
		// The second argument is a lifetime that the 1300 ms sleep outlasts, so the entry must be
		// gone afterwards.
		Cache<String, Object> c = CustomizeCache.createCache("short", 1);
		c.put("k", "v");
		assertEquals("v", c.get("k"));
		Thread.sleep(1300);
		assertNull(c.get("k"));
	}

	@Test
	public void responsesAsJson() {
		// A ResponseBase set with DATA_STATUS_ERROR serializes statusCode 705, while a fresh
		// DataResponse defaults to 200 with message "成功".
		assertEquals(705, JSONObject.parseObject(new ResponseBase().set(ResponseBase.DATA_STATUS_ERROR).toString()).getIntValue("statusCode"));
		DataResponse<String> dr = new DataResponse<String>();
		dr.setData("x");
		JSONObject json = JSONObject.parseObject(JSONObject.toJSONString(dr));
		assertEquals(200, json.getIntValue("statusCode"));
		assertEquals("成功", json.getString("message"));
		assertEquals("x", json.getString("data"));
	}

	/**
	 * Inner and Outer mix public fields with private fields behind getters and setters, nested one
	 * level, so both access paths of DataShaper are exercised.
	 */
	public static class Inner {
		public Integer count;
		private Date when;
		public Date getWhen() { return when; }
		public void setWhen(Date when) { this.when = when; }
	}

	public static class Outer {
		public String name;
		public Inner inner;
		private Inner other;
		public boolean flag;
		public Inner getOther() { return other; }
		public void setOther(Inner other) { this.other = other; }
	}

	@Test
	public void dataShaperExpressionsAndConversions() throws Exception {
		Outer o = new Outer();
		o.inner = new Inner();
		// A String[] written to a String field is joined with commas, and "true" and " 7 " convert
		// to boolean and Integer after trimming.
		DataShaper.writeField(o, "name", new String[] { "a", "b" });
		DataShaper.writeField(o, "flag", "true");
		DataShaper.writeField(o, "inner.count", " 7 ");
		assertEquals("a,b", o.name);
		assertTrue(o.flag);
		assertEquals(Integer.valueOf(7), o.inner.count);
		// 私有属性经 setter 写入；日期不带当前时刻的毫秒
		Inner in = new Inner();
		DataShaper.writeField(in, "when", "2020-03-04");
		assertEquals(DataShaper.toObject(Date.class, "2020-03-04"), in.getWhen());
		assertEquals(0, in.getWhen().getTime() % 1000);

		// 嵌套的对象为空时自动创建：公有属性与 getter/setter 两种方式
		Outer o2 = new Outer();
		DataShaper.executeExpression(o2, "inner.count", "3");
		assertEquals(Integer.valueOf(3), o2.inner.count);
		// Slash-separated dates with a time also parse; Calendar months are zero-based, so March
		// reads as 2.
		DataShaper.executeExpression(o2, "other.when", "2020/3/4 5:06:07");
		Calendar cal = Calendar.getInstance();
		cal.setTime(o2.getOther().getWhen());
		assertEquals(2020, cal.get(Calendar.YEAR));
		assertEquals(2, cal.get(Calendar.MONTH));
		assertEquals(6, cal.get(Calendar.MINUTE));

		// Unparseable text yields null instead of throwing, and "yes" is not accepted as a
		// Boolean.
		assertNull(DataShaper.toObject(Integer.class, "x"));
		assertNull(DataShaper.toObject(Boolean.class, "yes"));
		assertEquals(Long.valueOf(5), DataShaper.toObject(Long.class, "5"));
		assertEquals(1.5, (Double) DataShaper.toObject(Double.class, "1.5"), 0);
		// Time-only text such as "12:30" becomes a date in 1900 with hour 12.
		cal.setTime((Date) DataShaper.toObject(Date.class, "12:30"));
		assertEquals(1900, cal.get(Calendar.YEAR));
		assertEquals(12, cal.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void setUtility() {
		// remove drops the second list's elements and nulls. join is the intersection and is empty
		// for a null first list. combine is the union. toType converts the elements and skips
		// nulls.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 3)), SetUtility.remove(Arrays.asList(1, 2, 3, null), Arrays.asList(2)));
		assertEquals(new HashSet<Integer>(Arrays.asList(2)), SetUtility.join(Arrays.asList(1, 2), Arrays.asList(2, 3)));
		assertTrue(SetUtility.join(null, Arrays.asList(2)).isEmpty());
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 2, 3)), SetUtility.combine(Arrays.asList(1, 2), Arrays.asList(2, 3)));
		assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), SetUtility.toType(Arrays.asList("1", 2, null), Long.class));
	}

	@Test
	public void dataLimitWhereChoosesTheSmallerSet() {
		DataLimit dl = new DataLimit();
		// With no scope set, the clause is the always-false "1 != 1". Once both sets exist, the
		// smaller set is used: two in-values beat three out-values, and one out-value beats three
		// in-values. That case gives "not in", with quotes in string values doubled.
		assertEquals("1 != 1", dl.toSQLWhere());
		dl.setInScope(new LinkedHashSet<Object>(Arrays.asList(2, 4)));
		assertEquals(" in (2,4)", dl.toSQLWhere());
		dl.setOutScope(new LinkedHashSet<Object>(Arrays.asList(1, 3, 5)));
		assertEquals(" in (2,4)", dl.toSQLWhere());
		dl.setInScope(new LinkedHashSet<Object>(Arrays.asList("a", "b", "c")));
		dl.setOutScope(new LinkedHashSet<Object>(Arrays.asList("o'k")));
		assertEquals(" not in ('o''k')", dl.toSQLWhere());
	}

	@Test
	public void accountPermissionsAndRoles() {
		Account acc = new Account();
		// Function codes match regardless of case. A URL entry grants paths beneath it ("/admin"
		// covers "/admin/list.do") but not paths that merely share the prefix
		// ("/administrator.do"). Grants are per application, and role codes are trimmed before
		// matching, with null not matching.
		assertFalse(acc.hasPermission("APP", "/a"));
		Map<String, java.util.Set<String>> fs = new HashMap<String, java.util.Set<String>>();
		fs.put("APP", new HashSet<String>(Arrays.asList("user_add", "/admin")));
		acc.setFunctions(fs);
		assertTrue(acc.hasPermission("APP", "USER_ADD"));
		assertTrue(acc.hasPermission("APP", "/admin/list.do"));
		assertFalse(acc.hasPermission("APP", "/administrator.do"));
		assertFalse(acc.hasPermission("OTHER", "user_add"));
		acc.setRoleCodes(new HashSet<String>(Arrays.asList("admin")));
		assertTrue(acc.hasRoleCode(" admin "));
		assertFalse(acc.hasRoleCode("guest"));
		assertFalse(acc.hasRoleCode(null));
	}
}
