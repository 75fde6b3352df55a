/*
 * Builds SQL text by string concatenation: vendor-specific date formatting expressions, OR-chains
 * of equality tests, escaped literal contents, and the splitting of a script into separate
 * statements. getOrSQL quotes string values through getDataString, which looks up the database
 * type from SQLPool. splitSQLs first strips comments with the shared precompiled pattern, then
 * alternates findSqlStart and findSqlEnd over an uppercase copy, cutting each statement from the
 * original text. Every method is static, and the only state is the compiled comment pattern.
 */
package team.bangbang.common.sql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 构建SQL语句的工具方法集合
 */

public final class DbUtil {

    private static Pattern sqlUncomment = Pattern.compile("(?ms)('(?:''|[^'])*')|--.*?$|/\\*.*?\\*/|#.*?$|");

    /** 日期格式：yyyy-MM */
    public static final int YYYY_MM = 1; // 年月
    /** 日期格式：MM-dd */
    public static final int MM_DD = 2; // 月日
    /** 日期格式：yyyy-MM-dd */
    public static final int YYYY_MM_DD = 3; // 年月日
    /** 时分格式：HH24:mi */
    public static final int HH24_MI = 4; // 时分
    /** 时分秒格式：HH24:mi:ss */
    public static final int HH24_MI_SS = 5; // 时分秒
    /** 日期时间格式：yyyy-MM-dd HH24:mi */
    public static final int YYYY_MM_DD_HH24_MI = 6; // 年月日时分

    /**
     * 根据不同的数据库类型格式化日期型字段的输出：默认格式 yymd
     * 
     * @param fieldName 按数据库无关的格式指定的字段名，例如 DATE1
     * @param dbName 数据库标识字串（可能为 "Oracle"，"MySQL" 或 "Microsoft SQL Server"）
     * @return 格式化日期型字段的输出方法
     */
    public static String formatDateField(String dbName, String fieldName) {
        return formatDateField(dbName, fieldName, YYYY_MM_DD);
    }

    /**
     * 根据不同的数据库类型格式化日期型字段的输出
     * 
     * @param fieldName 按数据库无关的格式指定的字段名，例如 DATE1
     * @param dbName 数据库标识字串（可能为 "Oracle"，"MySQL" 或 "Microsoft SQL Server"）
     * @param style 格式类型： YYYY_MM YYYY_MM_DD HH24_MI，等
     * @return 格式化日期型字段的输出方法
     */
    public static String formatDateField(String dbName, String fieldName, int style) {
        // An unknown style or an unmatched dbName falls through to return fieldName unchanged.
        switch (style) {
        case YYYY_MM:
            if ("Oracle".equalsIgnoreCase(dbName)) {
                return "TO_CHAR(" + fieldName + ", 'yyyy-MM')"; // ORACLE
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                return "DATE_FORMAT(" + fieldName + ", '%Y-%m')"; // MySQL
            } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
                // Style 23 renders yyyy-mm-dd, and varchar(7) cuts it down to yyyy-mm.
                return "CONVERT(varchar(7), " + fieldName + ", 23)"; // SQL Server
            }
            break;
        case MM_DD:
            if ("Oracle".equalsIgnoreCase(dbName)) {
                return "TO_CHAR(" + fieldName + ", 'MM-dd')"; // ORACLE
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                return "DATE_FORMAT(" + fieldName + ", '%m-%d')"; // MySQL
            } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
                // Style 110 renders mm-dd-yyyy, and varchar(5) keeps only mm-dd.
                return "CONVERT(varchar(5), " + fieldName + ", 110)"; // SQL Server
            }
            break;
        case YYYY_MM_DD:
            if ("Oracle".equalsIgnoreCase(dbName)) {
                return "TO_CHAR(" + fieldName + ", 'yyyy-MM-dd')"; // ORACLE
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                return "DATE_FORMAT(" + fieldName + ", '%Y-%m-%d')"; // MySQL
            } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
                return "CONVERT(varchar(10), " + fieldName + ", 23)"; // SQL Server
            }
            break;
        case HH24_MI:
            if ("Oracle".equalsIgnoreCase(dbName)) {
                return "TO_CHAR(" + fieldName + ", 'hh24:mi')"; // ORACLE
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                return "DATE_FORMAT(" + fieldName + ", '%H:%i')"; // MySQL
            } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
                return "CONVERT(varchar(5), " + fieldName + ", 24)"; // SQL Server
            }
            break;
        case HH24_MI_SS:
            if ("Oracle".equalsIgnoreCase(dbName)) {
                return "TO_CHAR(" + fieldName + ", 'hh24:mi:ss')"; // ORACLE
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                return "DATE_FORMAT(" + fieldName + ", '%H:%i:%s')"; // MySQL
            } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
                return "CONVERT(varchar(8), " + fieldName + ", 24)"; // SQL Server
            }
            break;
        case YYYY_MM_DD_HH24_MI:
            if ("Oracle".equalsIgnoreCase(dbName)) {
                return "TO_CHAR(" + fieldName + ", 'yyyy-MM-dd hh24:mi')"; // ORACLE
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                return "DATE_FORMAT(" + fieldName + ", '%Y-%m-%d %H:%i')"; // MySQL
            } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
                // Style 20 renders yyyy-mm-dd hh:mi:ss, and varchar(16) drops the seconds.
                return "CONVERT(varchar(16), " + fieldName + ", 20)"; // SQL Server
            }
            break;
        }
        return fieldName;
    }

    /**
     * 构造一串由“或”连接的条件表达式，例如：O.OWNID = 2 or O.OWNID = 3 or O.OWNID = 4
     * 
     * @param fieldName 字段名称（如：O.OWNID）
     * @param ids 字段可能的值数组
     * @return 表达式字串
     */
    public static String getOrSQL(String fieldName, Object[] ids) {
        if (ids == null || ids.length == 0) return "";

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length; i++) {
            Object obj = ids[i];
            // Null entries are skipped without leaving a gap in the " or " chain. An array holding
            // only nulls yields "", the same as an empty one.
            if (obj == null) continue;

            if (sb.length() > 0) sb.append(" or ");
            sb.append(fieldName).append(" = ");
            // Strings are quoted and escaped for the pool's database, while other values are
            // appended through toString. For example, {2, null, "a'b"} gives "O.OWNID = 2 or
            // O.OWNID = 'a''b'".
            if (obj instanceof String) sb.append("'").append(getDataString((String) obj)).append("'");
            else sb.append(obj);
        }
        return sb.toString();
    }

    /**
     * 格式化字段值，用于SQL语句。部分字符应当进行特殊处理
     * 
     * @param strValue 字段原值
     * @return 转义后的字段值（不带单引号）
     */
    public static String getDataString(String strValue) {
        String dbName = SQLPool.getDatabaseName(); // application 数据库的类型
        // When the pool reports no database name, "" is passed, so only quote doubling applies.
        return getDataString(strValue, dbName == null ? "" : dbName);
    }

    /**
     * 格式化字段值，用于SQL语句。部分字符应当进行特殊处理
     * 
     * @param strValue 字段原值
     * @param dbName 数据库标识字串（可能为 "Oracle"，"MySQL" 或 "Microsoft SQL Server"）
     * @return 转义后的字段值（不带单引号）
     */
    public static String getDataString(String strValue, String dbName) {
        StringBuffer stbResult = new StringBuffer("");
        if(strValue != null && strValue.length() > 0) {
            for(int i=0; i < strValue.length(); i++) {
                if(strValue.charAt(i) == '\'') stbResult.append("''"); // 单引号改为两个单引号
                else if((strValue.charAt(i) == '\\') && dbName.equalsIgnoreCase("MySQL")) {
                    stbResult.append("\\\\");
                } else if((strValue.charAt(i) == '&') && dbName.equalsIgnoreCase("Oracle")) {
                    // In Oracle, "A&B" becomes "A'||'&'||'B", so inside quotes the ampersand is
                    // concatenated as a separate one-character literal.
                    stbResult.append("'||'&'||'"); // '&'需单独提取以避免逻辑冲突
                } else stbResult.append(strValue.charAt(i));
            }
            return stbResult.toString();
        } else return "";
    }

    /**
     * 拆分多个SQL语句
     * 说明：该方法只分隔 INSERT/UPDATE/DELETE/SELECT 语句
     * 
     * @param sqls 包含多个SQL语句的字符串
     * @return SQL语句数组
     */
    public static String[] splitSQLs(String sqls) {
        if (sqls == null || sqls.length() == 0) return new String[0];

        // Comments are removed first so that keywords or semicolons inside them cannot start or
        // end a statement.
        sqls = sqlUncomment.matcher(sqls).replaceAll("$1"); // 去掉不想要的注释
        List<String> ls = new ArrayList<String>();

        // Keywords are searched in the uppercase copy so lowercase SQL matches, and the positions
        // found are used to cut the original text.
        String upperSqls = sqls.toUpperCase();

        int start = 0, end = 0;
        int len = sqls.length();

        while (true) {
            start = findSqlStart(upperSqls, start);
            if (start < 0) break;
            end = findSqlEnd(upperSqls, start);
            // When no keyword remains, findSqlStart returns Integer.MAX_VALUE and findSqlEnd
            // returns the text length, which is smaller, so the loop stops here. With "select 1;
            // delete from t", the results are "select 1" and then "delete from t", without the
            // semicolon.
            if (end < start) break;
            ls.add(sqls.substring(start, end));
            if (end == len) break;
            // Moves past the semicolon, and any text before the next keyword is skipped.
            start = end + 1;
        }
        String[] ss = new String[ls.size()];
        return ls.toArray(ss);
    }

    /**
     * 找到sql字符串中SQL语句的起始位置
     * 
     * @param sqls sql字符串
     * @param fromPosition 开始查找的字符位置
     * @return SQL语句起始位置，如果找不到返回 int.MAX_VALUE
     */
    private static int findSqlStart(String sqls, int fromPosition) {
        int n1, n2, n3, n4;
        // The trailing space is part of each search, so a keyword followed directly by a line
        // break or tab is not found.
        n1 = sqls.indexOf("INSERT ", fromPosition);
        n2 = sqls.indexOf("DELETE ", fromPosition);
        n3 = sqls.indexOf("UPDATE ", fromPosition);
        n4 = sqls.indexOf("SELECT ", fromPosition);
        int start = Integer.MAX_VALUE;

        if (n1 >= 0) start = Math.min(n1, start);
        if (n2 >= 0) start = Math.min(n2, start);
        if (n3 >= 0) start = Math.min(n3, start);
        if (n4 >= 0) start = Math.min(n4, start);

        return start;
    }

    /**
     * 找到sql字符串中SQL语句的结束位置
     * 
     * @param sqls sql字符串
     * @param start SQL语句起始位置
     * @return SQL语句结束位置，如果找不到返回字符串的末尾
     */
    private static int findSqlEnd(String sqls, int start) {

        while (true) {
            int n1 = sqls.indexOf(";", start);
            int n2 = sqls.indexOf("\'", start);
            if (n1 < 0 && n2 < 0) return sqls.length();
            if (n1 < 0 && n2 > 0) return sqls.length();
            if (n1 > 0 && n2 < 0) return n1;
            // The statement ends at a semicolon only when it comes before the next quote.
            // Otherwise the search jumps past the quoted literal's closing quote and tries again,
            // so "x = 'a;b'; y" ends at the second semicolon.
            if (n1 > 0 && n1 < n2) return n1;

            start = sqls.indexOf("\'", n2 + 1);
            // With no closing quote, the rest of the text counts as one statement.
            if (start <= 0) return sqls.length();
            start++;
        }
    }

}
