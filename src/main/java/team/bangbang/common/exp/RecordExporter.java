/*
 * Writes an in-memory record list to an Excel workbook in the account's temporary file. It returns
 * a relative path plus an encoded download name. export walks the records once and starts a fresh
 * sheet with its own header row every 60000 records. It asks the subclass, through getObject, for
 * the value of each selected field. The inherited titles, fields and selectedFields define the
 * columns and must be set before export is called.
 */
package team.bangbang.common.exp;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import team.bangbang.common.CommonMPI;
import team.bangbang.common.exception.BizException;
import team.bangbang.common.file.ExcelWriter;

public abstract class RecordExporter<T> extends Exporter {
	private Object accountId = null;
	
	private List<T> recordList = null;
	
	private String excelFileName = null;
	
	public RecordExporter(Object accountId, List<T> recordList, String excelFileName) {
		this.accountId = accountId;
		this.recordList = recordList;
		this.excelFileName = excelFileName;
	}
	
	@Override
	public String[] export() throws BizException {
		// Checked before anything is opened, so a missing query result fails without creating a
		// file.
		if (recordList == null || titles == null || fields == null) {
			throw new BizException("请首先执行查询，然后再执行导出！");
		}
		ExcelWriter ew = null;
		try {
			if (titles.length != fields.length) {
				throw new BizException("标题数量（" + titles.length + "）与对应的字段数量（" + fields.length + "）不一致！");
			}
			String tempFile = CommonMPI.getAccountTemporaryFile(accountId);
			ew = new ExcelWriter(tempFile);
			Object s = null;
			int count = 0;
			for (int i = 0; recordList != null && i < recordList.size(); i++) {
				// Count 0 opens sheet 1; count 60000 gives nIndex 1, so sheet 2 starts with its
				// own header row.
				if ((count % 60000) == 0) {
					int nIndex = (count / 60000);
					ew.createSheet("数据 " + (nIndex + 1));
					ew.toRow(1);
					ew.toColumn(1);
					Dimension off1 = ew.getOffset();
					for (int j = 0; j < titles.length; j++) {
						if (selectedFields.contains(fields[j])) {
							ew.writeCell(titles[j]);
						}
					}
					Dimension off2 = ew.getOffset();
					// The header span is taken from the writer offsets before and after the titles
					// are written.
					ew.setHeader(off1, off2);
				}
				
				ew.nextRow();
				ew.toColumn(1);
				T t = recordList.get(i);
				for (int j = 0; j < fields.length; j++) {
					if (selectedFields.contains(fields[j])) {
						// A blank field name still writes a null cell, so later columns stay
						// aligned with their titles.
						s = (fields[j] != null && fields[j].trim().length() != 0) ? getObject(t, fields[j]) : null;
						ew.writeCell(s);
					}
				}
				count++;
			}
		} catch (Exception e) {
			// Any failure, including the title/field count mismatch above, reaches the caller
			// wrapped in a new BizException.
			throw new BizException(e);
		} finally {
			try {
				if (ew != null) {
					ew.close();
				}
			} catch (Exception e) {
				throw new BizException(e);
			}
		}
		String s = excelFileName + ".xls";
		try {
			// Encoded twice, so a space becomes "+" and then "%2B"; a caller must decode twice to
			// recover the name.
			s = URLEncoder.encode(s, "UTF-8");
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String[] result = { "Temp/" + accountId + ".dat", s };
		return result;
	}
	
	/**
	 * Subclasses map a field name to the value written for one record.
	 */
	protected abstract Object getObject(T t, String field);
	
}
