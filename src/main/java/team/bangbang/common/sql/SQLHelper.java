/*
 * Runs SQL on one JDBC connection and moves rows between the database and RecordData objects.
 * Queries read rows through readSingleData or readMultipleData, which store each column under its
 * lowercased label. Insert, update and delete build statement text from a RecordData's single-data
 * entries and send it through executeUpdate. The product name from the connection's metadata is
 * read once and cached, and it chooses the dialect for row limits, pagination, record counting and
 * literal formatting. Each method opens and closes its own Statement, but the connection stays
 * open until close is called, and transactions are left to the caller through setAutoCommit,
 * commit and rollback.
 */
package team.bangbang.common.sql;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import team.bangbang.common.data.Pagination;
import team.bangbang.common.data.RecordData;
import team.bangbang.common.sql.generator.IDGenerator;
import team.bangbang.common.utility.LogicUtility;

/**
 * 本类实现基础数据库操作.
 * 
 */
public final class SQLHelper {
    /**
     * Either taken from SQLPool by alias or passed in by the caller; every method runs on it, and
     * close() closes it in both cases.
     */
    private Connection conn = null;
    /**
     * Stays null when the instance is built directly from a Connection.
     */
    private String alias = null;
    /**
     * Cache for getDatabaseName: null means the name has not been looked up yet, and an empty
     * string means the lookup failed.
     */
    private String databaseName = null;

    /**
     * 默认连接application数据库.
     */
    public SQLHelper() throws SQLException {
        // Delegates to the alias constructor, so an instance built without arguments draws its
        // connection from the pool configured under the alias application.
        this("application");
    }

    /**
     * 连接对应别名数据库.
     *
     * @param alias
     *            连接配置别名
     */
    public SQLHelper(final String alias) throws SQLException {
        // Any SQLException from the pool propagates, so no instance is created without a
        // connection.
        this.conn = SQLPool.getConnection(alias);
        this.alias = alias;
    }

    /**
     * 对应数据库的连接操作构造.
     *
     * @param conn
     *            Connection
     */
    public SQLHelper(final Connection conn) {
        this.conn = conn;
    }

    /**
     * Get alias for the database configuration.
     *
     * @return String
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * Database connection.
     *
     * @return Connection
     */
    public Connection connection() {
        return this.conn;
    }

    /**
     * Get name of the connected database.
     *
     * @return String
     */
    public String getDatabaseName() {
        if (this.databaseName != null) {
            // Already fetched from the meta-data
            return this.databaseName;
        }

        try {
            DatabaseMetaData dmd = this.conn.getMetaData();
            this.databaseName = dmd.getDatabaseProductName();
        } catch (SQLException ex) {
            // Caching an empty string stops later calls from retrying the lookup. No dialect check
            // matches it, so getRecordCount and getSQLValue for non-basic values throw, and paging
            // falls back to the generic path.
            this.databaseName = "";
        }

        return this.databaseName;
    }

    /**
     * Set whether transactions should be committed automatically.
     *
     * @param autoCommit
     *            boolean
     * @throws SQLException
     *             an error ocours
     */
    public void setAutoCommit(final boolean autoCommit) throws SQLException {
        // Calls the driver only when the mode actually changes; under JDBC, switching auto-commit
        // back on commits a pending transaction.
        if (this.conn.getAutoCommit() != autoCommit) {
            this.conn.setAutoCommit(autoCommit);
        }
    }

    /**
     * Get auto-commit mode for the connection.
     *
     * @return boolean
     * @throws SQLException
     *             an error ocours
     */
    public boolean getAutoCommit() throws SQLException {
        return this.conn.getAutoCommit();
    }

    /**
     * Commit the transaction.
     *
     * @throws SQLException
     *             an error ocours
     */
    public void commit() throws SQLException {
        // In auto-commit mode each statement is already committed, so the call is skipped rather
        // than sent to the driver.
        if (!this.conn.getAutoCommit()) {
            this.conn.commit();
        }
    }

    /**
     * Rollback the transaction.
     *
     * @throws SQLException
     *             an error ocours
     */
    public void rollback() throws SQLException {
        // Skipped in auto-commit mode, where there is no open transaction to undo.
        if (!this.conn.getAutoCommit()) {
            this.conn.rollback();
        }
    }

    /**
     * Close the connection.
     *
     * @throws SQLException
     *             an error ocours
     */
    public void close() throws SQLException {
        // Closes the connection whichever constructor supplied it, so after this call the other
        // methods fail when they try to create a statement.
        if (this.conn != null) {
            this.conn.close();
        }
    }

    /**
     * Querying a single piece of data of specific SQL.
     *
     * @param strSql
     *            The SQL to done.
     * @param data
     *            Data structure used to hold the result (One record)
     * @throws SQLException
     *             if error occurs
     */
    public void querySingleData(final String strSql, final RecordData data)
            throws SQLException {
        // A null holder is ignored and the query is not run.
        if (data == null) {
            return;
        }

        // strBuf holds the SQL actually sent, so error messages show the dialect-wrapped form.
        String strBuf = strSql;

        ResultSet rs = null;
        Statement st = null;

        try {
            st = this.conn.createStatement();

            String dbName = getDatabaseName();
            // Limits the query to one row in each dialect's syntax: Oracle wraps it in a ROWNUM
            // subquery that keeps ROWNUM <= 1, and MySQL gets limit 1 appended. Other databases
            // run the SQL unchanged, and readSingleData still reads only the first row.
            if ("Oracle".equalsIgnoreCase(dbName)) {
                strBuf = "SELECT * FROM (SELECT PAGINATION_.*, ROWNUM RN FROM ("
                        + strSql
                        + ") PAGINATION_ WHERE ROWNUM <= "
                        + 1
                        + ") WHERE RN >= " + 0;
            } else if ("MySQL".equalsIgnoreCase(dbName)) {
                strBuf += " limit 1";
            }

            rs = st.executeQuery(strBuf);

            // Copies the first row's columns into data; if the query returns no rows, data is left
            // as it was.
            readSingleData(rs, data);

        } catch (SQLException ex) {

            // Rethrows with the SQL actually run appended to the message, and the new exception
            // carries only that message text.
            throw new SQLException(ex.getMessage() + "\n" + strBuf);

        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Execute specific SQL to produce multiple record data result set(s)
     * returned.
     *
     * @param strSql
     *            The SQL to done
     * @param data
     *            RecordData — use Pagination to limit the entry range if
     *            filterResults is true
     * @param filterResults
     *            filter records according the result range defined in
     *            RecordData, if true
     * @throws SQLException
     *             if error occurs
     */
    public void queryMultipleData(final String strSql, final RecordData data,
            final boolean filterResults) throws SQLException {
        // A null holder is ignored and neither the count query nor the main query runs.
        if (data == null) {
            return;
        }

        String strBuf = strSql;
        ResultSet rs = null;
        Statement st = null;

        try {
            // A scroll-insensitive statement is needed because the generic pagination path calls
            // absolute on the result set.
            st = this.conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_READ_ONLY);

            // A Pagination is created when missing, so the record count and the paging bounds
            // always have a place to be stored.
            if (data.getPagination() == null) {
                data.setPagination(new Pagination());
            }

            // Counts the full, unpaged result of the caller's SQL on a separate statement, so the
            // total is known even when only one page is fetched.
            int n = getRecordCount(strBuf);
            data.getPagination().setRecordCount(n);

            long nSkip = 0;
            // Without filterResults every row is read, but the record count is still set.
            if (filterResults) {
                String dbName = getDatabaseName();

                // pagination the entries
                long nStart = data.getPagination().getStartPosition();
                int maxResult = data.getPagination().getMaxResults();

                // Example with start 20 and max 10: Oracle keeps ROWNUM up to 30 and RN above 20,
                // and MySQL gets limit 20, 10. Either way, rows 21 to 30 come back.
                if ("Oracle".equalsIgnoreCase(dbName)) {
                    strBuf = "SELECT * FROM (SELECT PAGINATION_.*, ROWNUM RN FROM ("
                            + strSql
                            + ") PAGINATION_ WHERE ROWNUM <= "
                            + (nStart + maxResult) + ") WHERE RN > " + nStart;
                } else if ("MySQL".equalsIgnoreCase(dbName)) {
                    strBuf += " limit " + nStart + ", " + maxResult;
                } else {
                    // 其他数据库（如 SQL Server、Access）：限制行数，并在可滚动的结果集中跳过前面的记录
                    st.setMaxRows((int) (nStart + maxResult));
                    // For other databases the driver returns at most start + max rows (30 in the
                    // example), and the first start rows are skipped after the query runs.
                    nSkip = nStart;
                }

            }

            rs = st.executeQuery(strBuf);
            // absolute(20) puts the cursor on row 20, so the first next() in readMultipleData
            // lands on row 21; with no skip the cursor stays before the first row.
            if (nSkip > 0) {
                rs.absolute((int) nSkip);
            }
            // Reads every remaining row into data; with filterResults false this is the whole
            // result.
            readMultipleData(rs, data);

        } catch (SQLException ex) {
            // Rethrows with the paged SQL appended when paging rewrote it, otherwise with the
            // caller's SQL.
            throw new SQLException(ex.getMessage() + "\n" + strBuf);

        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
        }

    }

    /**
     * Obtain the count of rows for the query of SQL.
     *
     * @param strSql
     *            Query SQL
     * @return The record (row) count
     * @throws SQLException
     *             An error occurs
     */
    public int getRecordCount(final String strSql) throws SQLException {

        // Builds a COUNT query by treating the caller's SQL as text rather than parsing it, then
        // runs that query.
        String strBuf = strSql, strTemp;
        ResultSet rs = null;
        Statement st = null;
        int nCount = 0;

        try {

            st = this.conn.createStatement();

            /* The SQL string to get row count from */

            strTemp = strBuf.replaceAll("\\s+", " ");

            // Whitespace has been collapsed to single spaces, so keywords separated by tabs or
            // line breaks are still found by the space-delimited searches below.
            String upStr = strTemp.toUpperCase();
            int nIndex = upStr.indexOf(" ORDER ");

            // Cuts everything from the first ORDER onward, since ordering does not change a count;
            // the search runs on the uppercased copy, so order and Order match as well.
            if (nIndex > 0) {
                strTemp = strTemp.substring(0, nIndex);
            }

            // The FROM position is taken from the full uppercased string and still points to the
            // same place in the truncated strTemp when FROM comes before ORDER.
            nIndex = upStr.indexOf(" FROM ");

            // A statement without FROM, such as SELECT 1, counts as one row and no query is run.
            if (nIndex < 0) {

                /* No from statement, must be one record */

                return 1;
            }

            // Grouped, distinct and union queries are wrapped whole as a derived table, so that
            // result rows are counted rather than source rows. For example, SELECT a FROM t GROUP
            // BY a becomes SELECT COUNT(*) FROM (SELECT a FROM t GROUP BY a) COUNT_TABLE_.
            // DISTINCT is matched without surrounding spaces, so that text inside a name also
            // triggers wrapping.
            if (upStr.contains(" GROUP BY ") || upStr.contains("DISTINCT") || upStr.contains(" UNION ")) {
                // 分组、去重、合并的查询：统计整个查询结果的行数
                strBuf = "SELECT COUNT(*) FROM (" + strTemp + ") COUNT_TABLE_";
            } else {
                // Otherwise the select list is replaced, so SELECT id, name FROM t WHERE x = 1
                // becomes SELECT COUNT(*) FROM t WHERE x = 1.
                strBuf = "SELECT COUNT(*) "
                        + strTemp.substring(nIndex);
            }

            String dbName = getDatabaseName();
            // Only these four product names are supported; any other name, including the empty one
            // cached after a failed lookup, raises an error asking for count SQL to be configured.
            if ("Oracle".equalsIgnoreCase(dbName)
                    || "MySQL".equalsIgnoreCase(dbName)
                    || "Microsoft SQL Server".equalsIgnoreCase(dbName)
                    || "ACCESS".equalsIgnoreCase(dbName)) {
                rs = st.executeQuery(strBuf);

                if (rs != null && rs.next()) {
                    nCount = rs.getInt(1);
                }
            } else {

                throw new SQLException(
                        "Please config SQL to COUNT records for DB:" + dbName);
            }

        } catch (SQLException ex) {

            // Also catches the unsupported-database error above and appends the generated count
            // SQL, or the caller's SQL if the failure came before it was built.
            throw new SQLException(ex.getMessage() + "\n" + strBuf);

        } finally {

            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
        }

        return nCount;
    }

    /**
     * Use RecordData to delete data from database.
     *
     * @param ds
     *            Data to delete.
     * @return int
     * @throws SQLException
     *             an error occurs
     */
    public int delete(final RecordData ds) throws SQLException {

        int nRetValue;

        String strTable = ds.getTable();
        nRetValue = -1;
        try {

            // The sub-where text and the single-data entries are both conditions: each entry
            // becomes field = value, and all of them are joined with and.
            String strWhere = ds.getSubWhere();
            String strField = null;
            Set<String> keys = ds.singleDataKeys();

            // Refuses to run with no condition at all, since the statement would otherwise remove
            // every row of the table.
            if (strWhere == null && (keys == null || keys.size() == 0)) {
                throw new SQLException(
                        "Condition data is expected in SQLHelper.delete(RecordData)");
            }

            // keys may be null when only a sub-where is supplied, in which case the sub-where is
            // the whole condition.
            if (keys != null) {
                Iterator<String> it = keys.iterator();

                while (it.hasNext()) {
                    if (strWhere == null) {
                        strWhere = "";
                    } else {
                        strWhere += " and ";
                    }

                    strField = it.next();

                    // Example: sub-where status = 1 with entry id 5 gives status = 1 and id = 5; a
                    // null value gives id = null, which in SQL matches no rows.
                    strWhere += strField
                            + " = "
                            + getSQLValue(ds.getSingleData(strField));
                }
            }

            // Returns the affected-row count reported by the driver.
            nRetValue = executeUpdate("delete from " + strTable
                    + " where " + strWhere);

        } catch (SQLException ex) {
            throw ex;
        }

        return nRetValue;
    }

    /**
     * Use RecordData to insert new data entry into database.
     *
     * @param ds
     *            data for insert.
     * @return int
     * @throws SQLException
     *             an error occurs
     */
    public int insert(final RecordData ds) throws SQLException {

        // Defaults to running the ID generator before inserting.
        return insert(ds, true);
    }

    /**
     * Builds one insert statement from the record's single-data entries; with autoPK true,
     * IDGenerator runs first, so any value it stores in ds becomes part of the column list.
     */
    public int insert(final RecordData ds, final boolean autoPK)
            throws SQLException {

        int nRetValue;

        String strTable = ds.getTable();
        nRetValue = -1;

        try {
            if (autoPK) {
                IDGenerator.generateId(this, ds);
            }

            String strFields = null;
            String strValues = null;
            String strField = null;
            Set<String> keys = ds.singleDataKeys();

            // An empty record is rejected rather than sent with an empty column list.
            if (keys == null || keys.size() == 0) {
                throw new SQLException(
                        "Record data is expected SQLHelper.insert(RecordData).");
            }

            Iterator<String> it = keys.iterator();

            while (it.hasNext()) {
                // Column names and values are built side by side in the same loop, so their
                // positions always line up; entries id 7 and age 3 give (id, age) values(7, 3), in
                // the order the key set yields them.
                if (strFields == null) {

                    strFields = "";
                    strValues = "";
                } else {
                    strFields += ", ";
                    strValues += ", ";
                }

                strField = it.next();

                strFields += strField;
                strValues += getSQLValue(ds.getSingleData(strField));
            }

            nRetValue = executeUpdate("insert into " + strTable
                    + "(" + strFields + ") values(" + strValues
                    + ")");
        } catch (SQLException ex) {
            throw ex;
        }

        return nRetValue;
    }

    /**
     * Writes every single-data entry as a SET assignment on the rows matched by the record's
     * sub-where text. Unlike delete, the entries are not used as conditions, so any key column in
     * ds is also assigned.
     */
    public int update(final RecordData ds) throws SQLException {

        int nRetValue;

        String strTable, strCondition;
        strTable = ds.getTable();
        strCondition = ds.getSubWhere();

        // A missing or blank condition is rejected before anything else, so an update never covers
        // the whole table.
        if (strCondition == null || strCondition.trim().length() == 0) {
            throw new SQLException(
                    "Sub-where statement expected in SQLHelper.update(RecordData)!");
        }

        nRetValue = -1;

        try {
            String strBody = null;
            String strField = null;
            Set<String> keys = ds.singleDataKeys();

            if (keys == null || keys.size() == 0) {
                throw new SQLException(
                        "Record data to be updated is expected in SQLHelper.update(RecordData).");
            }

            Iterator<String> it = keys.iterator();

            while (it.hasNext()) {
                if (strBody == null) {

                    strBody = "";
                } else {
                    strBody += ", ";
                }

                strField = it.next();

                strBody += strField
                        + " = "
                        + getSQLValue(ds.getSingleData(strField));
            }

            // Example: entry age 3 with sub-where id = 5 gives UPDATE t SET age = 3 WHERE id = 5.
            nRetValue = executeUpdate("UPDATE " + strTable
                    + " SET " + strBody + " WHERE " + strCondition);

        } catch (SQLException ex) {
            throw ex;
        }

        return nRetValue;
    }

    /**
     * Runs one data-changing statement on its own Statement, closes it in all cases and returns
     * the driver's row count; a failure is rethrown with the SQL appended.
     */
    public int executeUpdate(final String strSql) throws SQLException {

        int nRetValue;
        nRetValue = -1;

        Statement st = null;

        try {

            st = this.conn.createStatement();

            nRetValue = st.executeUpdate(strSql);

        } catch (SQLException ex) {

            throw new SQLException(ex.getMessage() + "\n" + strSql);

        } finally {

            if (st != null) {
                try {
                    st.close();
                } catch (SQLException e) {
                }
            }
        }

        return nRetValue;
    }

    /**
     * Fills data from the first row only; any further rows are ignored.
     */
    private void readSingleData(final ResultSet sourceData,
            final RecordData data) throws SQLException {

        if (sourceData == null || data == null) {
            return;
        }

        ResultSetMetaData col = sourceData.getMetaData();

        Object objValue;
        String[] arrColName = new String[col.getColumnCount()];

        /* 列名由大小写构成，在数据库API中不区分大小写 */
        for (int i = 0; i < arrColName.length; i++) {
            // Labels rather than names are used, so a column alias in the select list becomes the
            // key; JDBC numbers columns from 1.
            arrColName[i] = col.getColumnLabel(i + 1);
        }

        objValue = null;

        if (sourceData.next()) {

            for (int j = 0; j < arrColName.length; j++) {

                // Date, time and timestamp columns are all read with getTimestamp, LOB columns are
                // kept as Blob and Clob objects, and everything else uses the driver's default
                // mapping.
                switch (col.getColumnType(j + 1)) {
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                    objValue = sourceData.getTimestamp(arrColName[j]);
                    break;
                case java.sql.Types.BLOB:
                    objValue = sourceData.getBlob(arrColName[j]);
                    break;
                case java.sql.Types.CLOB:
                    objValue = sourceData.getClob(arrColName[j]);
                    break;
                default:
                    objValue = sourceData.getObject(arrColName[j]);
                    break;
                }

                // Keys are lowercased, so a column is stored under one key whatever case the
                // driver reports; two labels that differ only in case share a key, and the later
                // one wins.
                data.setSingleData(arrColName[j].toLowerCase(), objValue);
            }
        }

        return;

    }

    /**
     * Uses the same column handling as readSingleData, but turns each row into its own map and
     * adds it to data.
     */
    private void readMultipleData(final ResultSet sourceData,
            final RecordData data) throws SQLException {

        ResultSetMetaData col = sourceData.getMetaData();

        Object objValue;
        HashMap<String, Object> row;
        String[] arrColName = new String[col.getColumnCount()];

        /* 列名由大小写构成，在数据库API中不区分大小写 */
        for (int i = 0; i < arrColName.length; i++) {
            arrColName[i] = col.getColumnLabel(i + 1);
        }

        objValue = null;
        while (sourceData.next()) {
            // A new map per row keeps rows from sharing entries.
            row = new HashMap<String, Object>();

            for (int j = 0; j < arrColName.length; j++) {

                switch (col.getColumnType(j + 1)) {
                case java.sql.Types.DATE:
                case java.sql.Types.TIME:
                case java.sql.Types.TIMESTAMP:
                    objValue = sourceData.getTimestamp(arrColName[j]);
                    break;
                case java.sql.Types.BLOB:
                    objValue = sourceData.getBlob(arrColName[j]);
                    break;
                case java.sql.Types.CLOB:
                    objValue = sourceData.getClob(arrColName[j]);
                    break;
                default:
                    objValue = sourceData.getObject(arrColName[j]);
                    break;
                }

                row.put(arrColName[j].toLowerCase(), objValue);
            }

            data.addMultipleData(row);
        }
    }

    /**
     * Turns a Java value into SQL literal text. Null becomes null, strings pass through
     * DbUtil.getDataString and are quoted, integer types and BigDecimal print as they are, and
     * booleans become 1 or 0. All other types go to a dialect-specific converter.
     */
    private String getSQLValue(final Object obj) throws SQLException {
        if (obj == null) {
            return "null";
        }

        String dbName = getDatabaseName();

        if (obj instanceof String) {
            return "'" + DbUtil.getDataString((String) obj, dbName) + "'";
        } else if (obj instanceof Integer || obj instanceof Short
                || obj instanceof Byte || obj instanceof Long
                || obj instanceof BigDecimal) {
            return obj.toString();
        } else if (obj instanceof Float || obj instanceof Double) {
            // Float and Double go through a BigDecimal built from their string form, so 0.1f
            // prints as 0.1 rather than its full binary expansion.
            String str = obj.toString();
            return new BigDecimal(str).toString();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? "1" : "0";
        }

        // Access shares the SQL Server converter; any other product name, including an empty one,
        // is rejected.
        if ("Oracle".equalsIgnoreCase(dbName)) {
            return getOracleSQLValue(obj);
        } else if ("MySQL".equalsIgnoreCase(dbName)) {
            return getMySQLValue(obj);
        } else if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
            return getSQLServerValue(obj);
        } else if ("ACCESS".equalsIgnoreCase(dbName)) {
            return getSQLServerValue(obj);
        }
        else {

            throw new SQLException("请在" + getClass().getName() + "中配置"
                    + dbName + "数据库的SQL转换！");
        }
    }

    /**
     * Beyond the basic types only Date is accepted, and getDBTimeValue formats it as quoted
     * date-time text.
     */
    private String getMySQLValue(final Object obj) throws SQLException {
        if (obj instanceof Date) {
            return getDBTimeValue((Date) obj);
        } else {

            throw new SQLException("An unkown type of field value is encountered.");
        }
    }

    private String getOracleSQLValue(final Object obj) throws SQLException {

        if (obj instanceof Date) {
            return getDBTimeValue((Date) obj);
        } else if (obj instanceof Clob) {
            // A Clob becomes the EMPTY_CLOB() placeholder, so its content is not written by this
            // statement.
            return "EMPTY_CLOB()";
        } else {

            throw new SQLException("An unkown type of field value is encountered.");
        }
    }

    /**
     * Shared by SQL Server and Access; only dates are accepted.
     */
    private String getSQLServerValue(final Object obj) throws SQLException {

        if (obj instanceof Date) {
            return getDBTimeValue((Date) obj);
        } else {

            throw new SQLException("An unkown type of field value is encountered.");
        }
    }

    /**
     * Get formtted Date value for database.
     *
     * @param dt
     *            The Date value for the field.
     * @return The String to be used in SQL
     */
    public String getDBDateValue(final Date dt) {

        // Uses the cached product name to choose the dialect.
        String dbName = getDatabaseName();
        return getDBDateValue(dbName, dt);
    }

    /**
     * Get formtted Date value for database.
     *
     * @param dbName
     *            The database name
     * @param dt
     *            The Date value for the field.
     * @return The String to be used in SQL
     */
    public static String getDBDateValue(final String dbName, final Date dt) {

        // Oracle needs TO_DATE with a mask that must match the text LogicUtility.getDateAsString
        // produces; other databases take the quoted text directly.
        if ("Oracle".equalsIgnoreCase(dbName)) {
            return "TO_DATE('" + LogicUtility.getDateAsString(dt)
                    + "', 'yyyy-mm-dd')";
        } else {

            return "'" + LogicUtility.getDateAsString(dt) + "'";
        }
    }

    /**
     * Get formtted Date&Time value for database.
     *
     * @param dt
     *            The Date value for the field.
     * @return The String to be used in SQL
     */
    public String getDBTimeValue(final Date dt) {

        String dbName = getDatabaseName();
        return getDBTimeValue(dbName, dt);
    }

    /**
     * Get formtted Date&Time value for database.
     *
     * @param dbName
     *            The database name
     * @param dt
     *            The Date value for the field.
     * @return The String to be used in SQL
     */
    public static String getDBTimeValue(final String dbName, final Date dt) {

        // Works like getDBDateValue but includes the time; the Oracle mask uses hh24, so the
        // formatted time must follow a 24-hour clock.
        if ("Oracle".equalsIgnoreCase(dbName)) {
            return "TO_DATE('" + LogicUtility.getTimeAsString(dt)
                    + "', 'yyyy-mm-dd hh24:mi:ss')";
        } else {

            return "'" + LogicUtility.getTimeAsString(dt) + "'";
        }
    }

    /**
     * Format a String type query to do database date/time type query for
     * database.
     *
     * @param fieldName
     *            String
     * 
     * @return String
     */
    public String formatDateField(final String fieldName) {
        // Delegates to DbUtil with the detected product name, so the result depends on the
        // database this connection points at.
        String dbName = getDatabaseName();
        return DbUtil.formatDateField(dbName, fieldName);
    }
}
