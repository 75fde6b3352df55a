/*
 * Base for exporters. It holds column titles, the matching field names and the set of fields
 * chosen for output, and subclasses implement export to write the file.
 */
package team.bangbang.common.exp;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import team.bangbang.common.exception.BizException;

/**
 * 数据导出
 */
public abstract class Exporter {
	/** 导出的标题 */
	protected String[] titles = null;
	/** 标题对应的字段 */
	protected String[] fields = null;
	/** 选中导出的字段，未指定时为全部字段 */
	protected Set<String> selectedFields = null;

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public void setFields(String[] fields) {
		this.fields = fields;
		// The selection defaults to all fields only when none was set earlier. A selection set
		// first is kept, and setSelectedFields called later replaces the default.
		if (selectedFields == null && fields != null) {
			selectedFields = new HashSet<String>(Arrays.asList(fields));
		}
	}

	public void setSelectedFields(Set<String> selectedFields) {
		this.selectedFields = selectedFields;
	}

	/**
	 * 导出
	 * 
	 * @return 导出文件（相对于附件目录）与URL编码两次的文件名称
	 * @throws BizException
	 */
	public abstract String[] export() throws BizException;
}
