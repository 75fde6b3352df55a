/*
 * Holds paging state (page number from 1, page size defaulting to Constants.PAGE_SIZE, total
 * records) and turns it into a zero-based row offset.
 */
package team.bangbang.common.data;

import java.io.Serializable;

import team.bangbang.common.config.Constants;

/**
 * 分页信息
 */
public class Pagination implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 页码（从1开始） */
	private int pageNo = 1;
	/** 每页的最大记录数 */
	private int maxResults = Constants.PAGE_SIZE;
	/** 总记录数 */
	private int recordCount = 0;

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * @return 当前页第一条记录的位置（从0开始）
	 */
	public long getStartPosition() {
		// The cast to long comes before the multiply, so large pages don't overflow int. Page 3
		// with 20 per page gives (3 - 1) * 20 = 40. pageNo is not checked, so page 0 gives
		// -maxResults.
		return (long) (pageNo - 1) * maxResults;
	}
}
