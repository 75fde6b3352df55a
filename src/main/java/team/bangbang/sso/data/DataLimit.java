/*
 * Turns a data-permission range into an SQL condition fragment. The included and excluded value
 * sets are set separately, and toSQLWhere then builds the fragment from whichever set is used.
 */
package team.bangbang.sso.data;

import java.util.Set;

import team.bangbang.common.sql.DbUtil;

/***
 * 数据权限范围
 * 
 *
 */
public class DataLimit {
	
	/***
	 * 在此范围内，没有限制
	 */
	private Set<?> inScope = null;

	/***
	 * 不在此范围内，没有限制
	 */
	private Set<?> outScope = null;

	public DataLimit() {}
	
	public Set<?> getInScope() {
		return inScope;
	}

	public void setInScope(Set<?> inScope) {
		this.inScope = inScope;
	}

	public Set<?> getOutScope() {
		return outScope;
	}

	public void setOutScope(Set<?> outScope) {
		this.outScope = outScope;
	}
	
	/**
	 * 转成 SQL 的 where 后的条件。<br>
	 * 比如：<br>
	 * 		in (2,4,3)<br>
	 * 		not in ('2t','3d','2f')
	 * 
	 * @return
	 */
	public String toSQLWhere() {
		int inCount = inScope==null || inScope.isEmpty() ? 0 : inScope.size();
		int outCount = outScope==null || outScope.isEmpty() ? 0 : outScope.size();
		// The include list is used when there are no exclusions, or when it is non-empty and no
		// larger than the exclude list. For example, in {1,2} and out {3,4,5} gives " in (1,2)",
		// while in empty and out {3} gives " not in (3)".
		boolean selectIn = outCount == 0 || (inCount > 0 && inCount <= outCount);
		Set<?> ss = selectIn ? inScope : outScope;
		if(ss == null || ss.isEmpty()) {
			// When both sets are empty, selectIn is true and "1 != 1" is returned, which matches
			// no rows. The in/not-in fragments start with a space and have no column name, so the
			// caller must put the column in front.
			return selectIn ? "1 != 1" : "";
		} else {
			StringBuffer sb = new StringBuffer();
			for (Object l : ss) {
				if(sb.length() > 0) {
					sb.append(",");
				}
				if(l instanceof String) {
					String no = (String) l;
					// String values are quoted and passed through DbUtil.getDataString, while
					// other values are appended with their toString form.
					sb.append("'").append(DbUtil.getDataString(no)).append("'");
				} else {
					sb.append(l);
				}
			}
			sb.insert(0, selectIn ? " in (" : " not in (");
			sb.append(")");
			return sb.toString();
		}
	}
}
