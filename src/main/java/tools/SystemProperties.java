/*
 * Prints every JVM system property as key:value, one per line, then the current time in
 * milliseconds.
 */
package tools;

import java.util.Enumeration;
import java.util.Properties;

/**
 * 描 述: 应用系统运行信息显示程序; <br>
 */
public class SystemProperties {

    // 获取系统参数列表
    public static void main(String[] args) {
        Properties pp = System.getProperties();
        Enumeration<?> er = pp.keys();
        while (er.hasMoreElements()) {
            Object key = er.nextElement();
            String value = pp.getProperty((String)key);
            
            System.out.println(key + ":" + value);
        }
        
        // Uses print rather than println, so the timestamp ends the output with no trailing
        // newline.
        System.out.print(System.currentTimeMillis());
    }

}
