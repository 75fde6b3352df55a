/*
 * Static helpers shared across the application: SQL function names chosen by database type,
 * 1-based code/label lists for dropdowns, attachment files stored under a configured directory,
 * random codes, sequence ids, and extraction of the request URL, client address and path. The
 * attachment and temporary-file helpers all build paths from the file.attachment.directory setting
 * read through Config. The write, read and delete helpers therefore find the same file only when
 * given the same table name, date and key. Besides constants, the class keeps two lazily filled
 * statics: the Sequence instance and the cached console root.
 */
package team.bangbang.common;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import team.bangbang.common.config.Config;
import team.bangbang.common.data.KeyValue;
import team.bangbang.common.data.generator.Sequence;
import team.bangbang.common.exception.BizException;
import team.bangbang.common.file.FileReader;
import team.bangbang.common.file.FileWriter;
import team.bangbang.common.sql.SQLPool;
import team.bangbang.common.utility.LogicUtility;

public final class CommonMPI 
{
    private static final Logger logger = LoggerFactory.getLogger(CommonMPI.class);

    /**
     * Created on the first call to generateSequenceId and reused afterwards; guarded by that
     * method's class lock.
     */
    private static Sequence sequenceInstance = null;
	
	/**
	 * Labels for codes 1 and 2 in the dictionary helpers; a label's code is its array position
	 * plus one.
	 */
	private static final String[] sexFlags = { "男", "女" };
	
    /**
     * Evaluated once at class load: Oracle gives NVL, MySQL gives IFNULL, and any other database
     * name falls back to ISNULL; the name match ignores case.
     */
    public static final String ISNULL = "Oracle".equalsIgnoreCase(SQLPool.getDatabaseName())
        ? "NVL" : "MySQL".equalsIgnoreCase(SQLPool.getDatabaseName())
        ? "IFNULL" : "ISNULL";
    
    /**
     * Chosen from the database name the same way as ISNULL: SYSDATE for Oracle, NOW() for MySQL,
     * getDate() otherwise.
     */
    public static final String NOW = "Oracle".equalsIgnoreCase(SQLPool.getDatabaseName())
        ? "SYSDATE" : "MySQL".equalsIgnoreCase(SQLPool.getDatabaseName())
        ? "NOW()" : "getDate()";

    
	public static List<KeyValue> getSexList()
	{
		return getDictionaryList(sexFlags);
	}
	
	public static String getSexName(Integer sexFlag)
	{
		return getDictionaryName(sexFlags, sexFlag);
	}
	
	public static List<KeyValue> getBooleanList()
	{
		List<KeyValue> lst = new ArrayList<KeyValue>();
		// Keys here are Boolean, not the Integer codes used by the dictionary helpers.
		KeyValue kv1 = new KeyValue(new Boolean(true), "是");
		lst.add(kv1);
		KeyValue kv2 = new KeyValue(new Boolean(false), "否");
		lst.add(kv2);
		return lst;
	}

	public static List<KeyValue> getActiveList()
	{
		List<KeyValue> lst = new ArrayList<KeyValue>();
		KeyValue kv1 = new KeyValue(new Boolean(true), "有效");
		lst.add(kv1);
		KeyValue kv2 = new KeyValue(new Boolean(false), "无效");
		lst.add(kv2);
		return lst; 
	}
	
	/**
	 * Builds code/label pairs whose codes start at 1, e.g. {"男","女"} yields (1,"男") and (2,"女"); a
	 * null array gives an empty list.
	 */
	public static List<KeyValue> getDictionaryList(String[] arr)
	{
		List<KeyValue> lst = new ArrayList<KeyValue>();
		for (int i=0;arr!=null&&i<arr.length;++i)
		{
			KeyValue kv = new KeyValue(new Integer(i + 1), arr[i]);
			lst.add(kv);
		}
		return lst;
	}
	
	/**
	 * Inverse of getDictionaryList: flag 2 maps to index 1. A null flag becomes 0 and then -1, so
	 * null, zero, negative and too-large flags all return null.
	 */
	public static String getDictionaryName(String[] arr, Integer flag)
	{
		if (arr == null) return null;

		int nIndex = flag == null ? 0 : flag.intValue();
		--nIndex;
		if (nIndex >= 0 && nIndex < arr.length)
		{
			return arr[nIndex];
		}
		return null;
	}

	/**
	 * Stores content at root/tableName/[yearMonth/]pkValue.dat, adding the
	 * LogicUtility.getYearMonth folder only when dt is not null; readAttachFile and
	 * deleteAttachFile rebuild exactly this path.
	 */
	public static void writeAttachFile(String tableName, Date dt, String pkValue, byte[] content)
	throws IOException
	{
		String root = Config.getProperty("file.attachment.directory");
		if (root == null)
			throw new IOException("为了存放记录关联文件，请在application.properties文件中配置{file.attachment.directory}目录！");
		
		String dir = root + "/" + tableName + "/";
		if (dt != null) dir += (LogicUtility.getYearMonth(dt) + "/");
		
		File f = new File(dir);
		// Creates the table and month folders on the first write into them.
		if (!f.exists()) f.mkdirs();

		try
		{
			FileWriter fw = new FileWriter(dir + pkValue + ".dat");
			fw.writeBytes(content);
		} catch (IOException e)
		{
			throw e;
		}		
	}

	public static byte[] readAttachFile(String tableName, Date dt, String pkValue)
	throws IOException
	{
		String root = Config.getProperty("file.attachment.directory");
		if (root == null)
			throw new IOException("在application.properties文件中没有配置{file.attachment.directory}目录！");

		String file = root + "/" + tableName + "/";
		if (dt != null) file += (LogicUtility.getYearMonth(dt) + "/");
		file += pkValue + ".dat";
		File f = new File(file);
		// A missing file yields null rather than an exception, so callers must check for null.
		if (!f.exists()) return null;

		byte[] by = null;
		try
		{
			FileReader reader = new FileReader(file);
			by = reader.readBytes();
		} catch (IOException e)
		{
			throw e;
		}
		return by;
	}

	public static boolean deleteAttachFile(String tableName, Date dt, String pkValue)
	throws IOException
	{
		String root = Config.getProperty("file.attachment.directory");
		if (root == null)
			throw new IOException("在application.properties文件中没有配置{file.attachment.directory}目录！");

		String file = root + "/" + tableName + "/";
		if (dt != null) file += (LogicUtility.getYearMonth(dt) + "/");
		file += pkValue + ".dat";
		File f = new File(file);
		// Returns false both when the file is absent and when File.delete fails.
		if (!f.exists()) return false;
		
		return f.delete();		
	}

	
	public static String getRandomString(int length)
	{
		// Each character is drawn uniformly from this 48-character alphabet, which has no 0, O, o,
		// I, i or l; a length of zero or less returns an empty string.
		String codeSerial = "123456789abcdefghkmnpqrstwxyABCDEFGHKLMNPQRSTWXY";
		Random random = new SecureRandom();
		int n = codeSerial.length();
		StringBuffer code = new StringBuffer();
		for (int i=0; i < length; ++i)
		{
			code.append(codeSerial.charAt(random.nextInt(n)));
		}
		return code.toString();
	}
	
	/**
	 * Works like getRandomString but over the ten digits, so leading zeros occur and the result
	 * must be kept as a string.
	 */
	public static String getRandomNumber(int length)
	{
		String serial = "0123456789";
		Random random = new SecureRandom();
		int n = serial.length();
		StringBuffer code = new StringBuffer();
		for (int i=0; i < length; ++i) {
			code.append(serial.charAt(random.nextInt(n)));
		}
		return code.toString();
	}
    
    public static String getApplicationUrl(HttpServletRequest request)
    {
        String protocol = request.getScheme().toLowerCase();
        // Any scheme not starting with https is treated as http.
        if (protocol.startsWith("https"))
            protocol = "https";
        else
            protocol = "http";
        String host = request.getServerName();
        int port = request.getServerPort();
        String context = request.getContextPath();
        String url = protocol + "://" + host;
        // The port is appended only when it is not the scheme's default, e.g. https on 8443 adds
        // ":8443" while https on 443 adds nothing.
        if (!(protocol.equals("http") && port == 80)
                && !(protocol.equals("https") && port == 443))
            url += (":" + port);
        // The result always ends in a slash: an empty context gives the host root, and a context
        // lacking a leading slash gets one inserted.
        if (context != null && context.length() > 0)
        {
            if (!context.startsWith("/"))
                url += "/";
            url += (context + "/");
        } else
            url += "/";
        return url;
    }

    /**
     * Synchronized so that only one Sequence is ever created and nextId calls through this method
     * never overlap.
     */
    public static synchronized long generateSequenceId()
    {
        if (sequenceInstance == null) {
            sequenceInstance = new Sequence();
        }
        return sequenceInstance.nextId();
    }

    public static String getRequestIP(HttpServletRequest request)
    {
        // Headers are checked in order, stopping at the first non-empty value other than
        // "unknown"; a forwarded-for value with several comma-separated addresses is returned
        // whole.
        String ip = request.getHeader("x-forwarded-for");
        if(ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if(ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if(ip == null || ip.length() == 0 || ip.equalsIgnoreCase("unknown")) {
            ip = request.getRemoteAddr();
        } 
        return ip;
    }   
    
    public static String getURI(HttpServletRequest request)
    {
        // An explicit uri request parameter takes precedence over the real request URI and is used
        // as given, apart from gaining a leading slash.
        String uri = request.getParameter("uri");
        if (uri == null)
        {
            uri = request.getRequestURI().trim();
            // Repeated slashes are collapsed before the context path's length is cut from the
            // front, e.g. "/app//a/b" with context "/app" becomes "/a/b".
            uri = uri.replaceAll("/+", "/");
            String cp = request.getContextPath();
            uri = uri.substring(cp.length());
        }
        
        if (!uri.startsWith("/")) uri = "/" + uri;
        return uri;
    }
    
    /**
     * 获取实际访问的路径（容器规范化后的 servletPath + pathInfo，不含上下文路径，不读取请求参数 uri），用于权限检查
     */
    public static String getRequestPath(HttpServletRequest request)
    {
        // e.g. servlet path "/api" and path info "/x//y" give "/api/x/y".
        String path = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        path = path.replaceAll("/+", "/");
        return path.startsWith("/") ? path : "/" + path;
    }
    
    /**
     * Set only after a non-blank console.root is found, so an unconfigured value is looked up and
     * logged again on every call.
     */
    private static String CONSOLE_ROOT = null;

    /**
     * 获取 权限管理系统 根路由地址
     * 
     * @return
     */
    public static String getConsoleRoot()
    {
        if (CONSOLE_ROOT != null) return CONSOLE_ROOT;

        String consoleRoot = Config.getProperty("console.root");
        if (consoleRoot == null || consoleRoot.trim().length() == 0)
        {
            logger.error("当前应用未配置 console.root 参数，无法定位权限管理系统的根地址");
            // Falls back to the site root without caching it.
            return "/";
        }
        
        if (!consoleRoot.endsWith("/")) consoleRoot += "/";
        CONSOLE_ROOT = consoleRoot;
        return CONSOLE_ROOT;
    }

    /**
     * 获取指定账户编号临时文件名称
     * 
     * @param accountId
     * @return
     * @throws BizException
     */
    public static String getAccountTemporaryFile(Object accountId)
    throws BizException
    {
        if (accountId == null) throw new BizException("指定的账户编号为空！");

        String root = Config.getProperty("file.attachment.directory");
        if (root == null || root.trim().length() == 0)
        {
            throw new BizException("在 application.properties 文件中没有配置 附件文件根目录（KEY: file.attachment.directory）！");
        }
       
        // A separator is added only when the root ends in neither slash nor backslash, e.g. root
        // "/data" and account 7 give "/data/Temp/7.dat" where the separator is "/".
        if (!root.endsWith("/") && !root.endsWith("\\")) root += File.separator;
        String tempFolder = root + "Temp" + File.separator;
        File folder = new File(tempFolder);
        // Only the Temp folder is created here; the file itself is not created, only its name
        // returned.
        if (!folder.exists()) folder.mkdirs();
        
        return tempFolder + accountId + ".dat";
    }
    
}
