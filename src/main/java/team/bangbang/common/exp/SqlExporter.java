/*
 * Runs a SQL query and streams its rows into an Excel workbook in the account's temporary file. It
 * returns the same path-and-name pair as the record-list exporter. The rows are held in a
 * RecordData cursor that export advances once per row, reading each selected field by name. Sheet
 * splitting, header placement and name encoding follow the same steps, with a new sheet and title
 * row every 60000 rows.
 */
package team.bangbang.common.exp;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import team.bangbang.common.CommonMPI;
import team.bangbang.common.data.RecordData;
import team.bangbang.common.exception.BizException;
import team.bangbang.common.file.ExcelWriter;
import team.bangbang.common.sql.SQLHelper;

public class SqlExporter extends Exporter {
	private Object accountId = null;
	
	private String sql = null;
	
	private String excelFileName = null;
	
	public SqlExporter(Object accountId, String sql, String excelFileName) {
		this.accountId = accountId;
		this.sql = sql;
		this.excelFileName = excelFileName;
	}
	
	@Override
	public String[] export() throws BizException {
		if (sql == null || titles == null || fields == null) {
			throw new BizException("请首先执行查询，然后再执行导出！");
		}
		ExcelWriter ew = null;
		SQLHelper helper = null;
		RecordData rd = new RecordData();
		try {
			helper = new SQLHelper();
			// Results are loaded into rd before the writer is created, so a query error leaves no
			// workbook opened.
			helper.queryMultipleData(sql, rd, false);
			String tempFile = CommonMPI.getAccountTemporaryFile(accountId);
			ew = new ExcelWriter(tempFile);
			Object obj = null;
			int count = 0;
			// An empty result writes no sheet at all, because a sheet is only created when a row
			// arrives.
			while (rd.next()) {
				if ((count % 60000) == 0) {
					int nIndex = (count / 60000);
					ew.createSheet("数据 " + (nIndex + 1));
					ew.toRow(1);
					ew.toColumn(1);
					Dimension off1 = ew.getOffset();
					for (int i = 0; i < titles.length; i++) {
						if (selectedFields.contains(fields[i])) {
							ew.writeCell(titles[i]);
						}
					}
					Dimension off2 = ew.getOffset();
					ew.setHeader(off1, off2);
				}
				
				ew.nextRow();
				ew.toColumn(1);
				for (int i = 0; i < fields.length; i++) {
					if (selectedFields.contains(fields[i])) {
						// Blank field names yield null cells, which keeps each value under its
						// title.
						obj = (fields[i] != null && fields[i].trim().length() != 0) ? rd.getMultipleData(fields[i]) : null;
						ew.writeCell(obj);
					}
				}
				count++;
			}
		} catch (Exception e) {
			throw new BizException(e);
		} finally {
			try {
				if (helper != null) {
					// Closed first, and its close errors are swallowed so the workbook close below
					// still runs.
					helper.close();
				}
			} catch (Exception e) {
				
			}
			try {
				if (ew != null) {
					ew.close();
				}
			} catch (Exception e) {
				// Throwing from finally replaces any exception already raised in the try block.
				throw new BizException(e);
			}
		}
		String s = excelFileName + ".xls";
		try {
			s = URLEncoder.encode(s, "UTF-8");
			// The second pass encodes the "%" signs from the first, e.g. a space goes "+" then
			// "%2B".
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String[] result = { "Temp/" + accountId + ".dat", s };
		return result;
	}
	
}
