/*
 * Reads a script file, splits its text into separate SQL statements and prints each one.
 */
package tools;

import java.io.IOException;

import team.bangbang.common.file.FileReader;
import team.bangbang.common.sql.DbUtil;

public class SQLsSplitTest {

    public static void main(String[] args) throws IOException {
        
        FileReader fr = new FileReader("E:\\sqls.txt");
        String s = fr.readString();
        String[] ss = DbUtil.splitSQLs(s);
        // The null check makes a null split result print nothing instead of failing.
        for (int i = 0; ss != null && i < ss.length; i++) {
            System.out.println(ss[i] + ";");
        }
    }
}
