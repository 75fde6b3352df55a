/*
 * Validates rows of one Excel sheet against rules declared by ExcelColumn annotations on a class's
 * fields. It returns readable messages instead of throwing. check first opens the reader and
 * gathers the rules in checkParameter, stopping with a single message if anything is missing. Only
 * then does checkData walk every row from fromRow to the end, and checkDataLine tests each
 * annotated column for required, type and numeric range. The reader er is shared by these steps
 * and closed by check.
 */
package team.bangbang.common.file;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.poi.ss.usermodel.CellType;

public class ExcelDataChecker {
	
	private String excelFile = null;
	
	private int sheetIndex = 0;
	
	private Class<?> clazz = null;
	
	private int fromRow = 0;
	
	/**
	 * Opened in checkParameter, moved along by the row walk, and closed in check's finally block.
	 */
	private ExcelReader er = null;
	
	/**
	 * Cleared on each checkParameter call, so repeated checks do not duplicate rules.
	 */
	private List<ExcelColumn> ecList = new ArrayList<ExcelColumn>();
	
	public ExcelDataChecker(String excelFile, int sheetIndex, Class<?> clazz, int fromRow) {
		this.excelFile = excelFile;
		this.sheetIndex = sheetIndex;
		this.clazz = clazz;
		this.fromRow = fromRow;
	}
	
	public List<String> check() {
		List<String> msgs = new ArrayList<String>();
		try {
			checkParameter(msgs);
			if (!msgs.isEmpty()) {
				return msgs;
			}
			checkData(msgs);
		} catch (Exception ex) {
			// Unexpected errors become one more message, so callers always get a list back.
			msgs.add(ex.getMessage());
		} finally {
			if (er != null) {
				er.close();
			}
		}
		return msgs;
	}
	
	private void checkParameter(List<String> msgs) {
		try {
			er = new ExcelReader(excelFile);
		} catch (Exception e) {
			msgs.add("读Excel文件遇到问题，请确认Excel文件是否存在（" + excelFile + "）");
			return;
		}
		try {
			er.setSheetIndex(sheetIndex);
		} catch (Exception e) {
			msgs.add("指定的工作簿不存在（序号：" + sheetIndex + "）");
			return;
		}
		try {
			boolean hasRow = er.toRow(fromRow);
			if (!hasRow) {
				msgs.add("指定的数据行不存在（序号：" + fromRow + "）");
				return;
			}
		} catch (Exception e) {
			msgs.add("指定的数据行不存在（序号：" + fromRow + "）");
			return;
		}
		Field[] fs = clazz.getDeclaredFields();
		if (fs == null || fs.length == 0) {
			msgs.add("数据规则定义类未包含任何属性（序号：" + clazz.getName() + "）");
			return;
		}
		ecList.clear();
		ExcelColumn ec = null;
		for (Field f : fs) {
			ec = f.getAnnotation(ExcelColumn.class);
			if (ec != null) {
				ecList.add(ec);
			}
		}
		// This message makes check return before any row is read.
		if (ecList.isEmpty()) {
			msgs.add("数据规则定义类未包含ExcelColumn注解（序号：" + clazz.getName() + "）");
		}
		// Sorts ascending by column index, with nulls first; equal indexes compare as 0.
		ecList.sort(new Comparator<ExcelColumn>() {
			@Override
			public int compare(ExcelColumn o1, ExcelColumn o2) {
				if (o1 == null && o2 == null) {
					return 0;
				} else if (o1 == null) {
					return -1;
				} else if (o2 == null) {
					return 1;
				} else if (o1.index() < o2.index()) {
					return -1;
				} else if (o1.index() == o2.index()) {
					return 0;
				} else {
					return 1;
				}
			}
		});
	}
	
	private void checkData(List<String> msgs) {
		er.toRow(fromRow);
		int lineNo = fromRow + 1;
		boolean hasNext = false;
		// The do-while checks the starting row before nextRow is called and stops once nextRow
		// reports no further row.
		do {
			checkDataLine(lineNo, msgs);
			hasNext = er.nextRow();
			lineNo++;
		} while (hasNext);
	}
	
	private void checkDataLine(int lineNo, List<String> msgs) {
		ExcelColumn ec = null;
		String s = null;
		CellType ct = null;
		String typeName = null;
		Object value = null;
		for (int i = 0; i < ecList.size(); i++) {
			ec = ecList.get(i);
			er.toColumn(ec.index());
			ct = ec.type();
			typeName = getCellTypeName(ct);
			value = er.readCell();
			s = (value == null) ? null : String.valueOf(value);
			// Empty or whitespace-only cells skip the type and range checks and only produce a
			// message when required.
			if (s == null || s.trim().length() == 0) {
				if (ec.required()) {
					msgs.add("（行：" + lineNo + "，列：" + (ec.index() + 1) + "）要求必填");
				}
				continue;
			}
			// check type
			boolean okType = checkType(ct, value);
			if (!okType) {
				msgs.add("（行：" + lineNo + "，列：" + (ec.index() + 1) + "）类型必须是" + typeName);
			}
			// check range
			if (value instanceof Double) {
				double d = (double) value;
				if (d < ec.min() || d > ec.max()) {
					msgs.add("（行：" + lineNo + "，列：" + (ec.index() + 1) + "）数值必须在 [" + ec.min() + ", " + ec.max() + "] 范围内");
				}
			}
		}
	}
	
	private boolean checkType(CellType ct, Object value) {
		if (ct == CellType.BOOLEAN) {
			return (value instanceof Boolean);
		} else if (ct == CellType.NUMERIC) {
			return (value instanceof Double);
		} else if (ct == CellType.STRING) {
			return (value instanceof String);
		} else {
			// Declared types other than these three accept any value.
			return true;
		}
	}
	
	private String getCellTypeName(CellType ct) {
		if (ct == CellType.BLANK) {
			return "空白";
		} else if (ct == CellType.BOOLEAN) {
			return "布尔型";
		} else if (ct == CellType.ERROR) {
			return "错误类型";
		} else if (ct == CellType.FORMULA) {
			return "公式";
		} else if (ct == CellType.NUMERIC) {
			return "数值";
		} else if (ct == CellType.STRING) {
			return "字符";
		} else {
			// Fallback label for any type not matched above.
			return "不明类型";
		}
	}
	
}
