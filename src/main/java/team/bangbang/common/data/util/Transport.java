/*
 * Gathers a servlet request's form fields, uploaded files and URL parameters into one
 * caller-supplied map keyed by field name. transport is the entry point: for multipart requests it
 * first parses the body, writes each uploaded file to the temp directory, and clears
 * upload-progress entries from the session; then, for every request, it adds the URL parameters.
 * Every value passes through setParameter, which drops script-bearing strings and turns repeated
 * names into growing Object arrays. Size limits and script patterns are static state read once
 * when the class loads.
 */
package team.bangbang.common.data.util;

import java.io.File;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import team.bangbang.common.config.Config;
import team.bangbang.common.file.FileUtil;
import team.bangbang.common.utility.LogicUtility;

public final class Transport {

    private static String tempSaveDir = System.getProperty("java.io.tmpdir");
    /**
     * A Spring-style size such as "10 MB" loses its spaces and is upper-cased to "10MB"; when it
     * is present it takes precedence over multipart.maxSize.
     */
    private static String spring_max_file_size = Config.getProperty("spring.servlet.multipart.max-file-size") != null ? Config.getProperty("spring.servlet.multipart.max-file-size").toUpperCase().replaceAll("\\s+", "") : null;
    private static String multipart_maxSize = Config.getProperty("multipart.maxSize") != null ? Config.getProperty("multipart.maxSize").toUpperCase().trim().replaceAll("\\s+", "") : "512000";
    /**
     * Units are expanded as text before parsing, so "10MB" becomes "10000000" and "500KB" becomes
     * "500000".
     */
    private static int maxSize = LogicUtility.parseInt(spring_max_file_size != null ? spring_max_file_size.replaceAll("MB", "000000").replaceAll("KB", "000") : multipart_maxSize.replaceAll("MB", "000000").replaceAll("KB", "000"), 512000);
    private static Pattern scriptStart = Pattern.compile("<\\s*script[^>]*>", Pattern.CASE_INSENSITIVE);
    private static Pattern scriptEnd = Pattern.compile("<\\s*/\\s*script[^>]*>", Pattern.CASE_INSENSITIVE);

    /**
     * Session attributes whose names start with this text are removed after each multipart read.
     */
    private static final String UPLOAD_PROGRESS_PREFIX = "UPLOAD_PROGRESS_PREFIX";

    public static void transport(HttpServletRequest request, Map<String, Object> data) {
        String strEnctype = request.getContentType();
        if (strEnctype != null) {
            // The boundary check keeps a multipart content type that has no boundary away from the
            // stream parser.
            if (strEnctype.startsWith("multipart/form-data") && strEnctype.indexOf("boundary=") != -1) {
                readRequestInStream(request, data);
                // getSession() creates a session if the request has none.
                HttpSession session = request.getSession();
                Enumeration<?> er = session.getAttributeNames();
                while (er != null && er.hasMoreElements()) {
                    String key = (String) er.nextElement();
                    if (key.startsWith(UPLOAD_PROGRESS_PREFIX)) {
                        session.removeAttribute(key);
                    }
                }
            }
        }
        // Runs for multipart requests too, so URL parameters are added after the body fields under
        // the same names.
        readRequestURLParameter(request, data);
    }

    private static void readRequestURLParameter(HttpServletRequest request, Map<String, Object> data) {
        Enumeration<?> er = request.getParameterNames();
        int i = 0, nLen = 0;
        String strKey = null;
        String[] strValues = null;
        while (er != null && er.hasMoreElements()) {
            strKey = (String) er.nextElement();
            strValues = request.getParameterValues(strKey);
            if (strValues != null && strValues.length > 0) {
                nLen = strValues.length;
                // Each value of a repeated parameter goes in separately, so setParameter collects
                // them into an array.
                for (i = 0; i < nLen; i++) {
                    Transport.setParameter(data, strKey, strValues[i]);
                }
            }
        }
    }

    @SuppressWarnings({"unused", "unchecked"})
    private static void readRequestInStream(HttpServletRequest request, Map<String, Object> data) {
        DiskFileItemFactory factory = new DiskFileItemFactory();
        factory.setRepository(new File(tempSaveDir));//设定临时的位置
        // Items larger than 2048 bytes are buffered in the repository directory rather than in
        // memory.
        factory.setSizeThreshold(2048);// 指定缓冲区大小，单位byte
        ServletFileUpload fu = new ServletFileUpload(factory);
        // A body larger than maxSize makes parseRequest throw FileUploadException, which is
        // rethrown as IllegalStateException.
        fu.setSizeMax(maxSize);// 指定最大上传
        fu.setHeaderEncoding("UTF-8");

        try {
            List<FileItem> fileItems = fu.parseRequest(request);
            int nCount = fileItems == null ? 0 : fileItems.size();
            for (int i = 0; i < nCount; i++) {
                FileItem item = fileItems.get(i);
                String eleName = item.getFieldName();

                if (item.isFormField()) {//非文件域
                    Transport.setParameter(data, eleName, item.getString("UTF-8"));
                } else {
                    //文件域
                    String clientFileName = item.getName();
                    // A file input left empty sends a blank file name and is skipped entirely.
                    if (clientFileName == null || clientFileName.trim().length() == 0) {
                        continue;
                    }
                    //文件, 文件名
                    Transport.setParameter(data, eleName, clientFileName);
                    //文件, 文件内容
                    long size = item.getSize();
                    // An empty upload stores only its client file name; a non-empty one also
                    // stores the saved File, so the field ends up as {fileName, File}.
                    if (size == 0) {
                        continue;
                    }
                    File dir = new File(tempSaveDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A UUID name keeps uploads with the same client name from overwriting each
                    // other.
                    File savedFile = new File(tempSaveDir, LogicUtility.getUUID() + "." + FileUtil.getFileExtension(clientFileName));
                    item.write(savedFile);

                    Transport.setParameter(data, eleName, savedFile);
                }
            }
        } catch (FileUploadException e) {
            throw new IllegalStateException("读取上传数据失败：" + e.getMessage(), e);
        } catch (Exception e) {
            // Any other failure, such as item.write, is reported as a save failure.
            throw new IllegalStateException("保存上传文件失败：" + e.getMessage(), e);
        }
    }

    private static void setParameter(Map<String, Object> data, String name, Object value) {
        if (value == null) {
            // null is stored as the empty string, so no key ever maps to null.
            value = "";
        }
        if (value instanceof String) {
            if (Transport.hasScriptTag(name, (String) value)) {
                // Rejected strings are dropped with no error, so the field can be missing from the
                // map.
                return;
            }
        }
        Object obj = data.get(name);
        if (obj == null) {
            data.put(name, value);
            return;
        }
        Object[] valueArray = null;
        Object[] temp = null;
        // Example: "a" then "b" gives {"a","b"}, and a third value "c" gives {"a","b","c"}; each
        // value copies the array into one a slot longer.
        if (obj instanceof Object[]) {
            temp = ((Object[]) obj);
        } else {
            temp = new Object[1];
            temp[0] = obj;
        }
        int count = temp.length;
        valueArray = new Object[count + 1];
        for (int i = 0; i < count; i++) {
            valueArray[i] = temp[i];
        }
        valueArray[count] = value;
        data.put(name, valueArray);
    }

    private static boolean hasScriptTag(String name, String value) {
        if (name == null || value == null) {
            return false;
        }
        // Upper-casing lets "userId" and "USERID" both end with "ID".
        name = name.toUpperCase();
        // ID / FLAG values longer than 50 characters are rejected outright
        if ((name.endsWith("ID") || name.endsWith("FLAG")) && value.length() > 50) {
            return true;
        }
        // Matches opening tags such as "<script>" or "< SCRIPT src=x>", in any letter case.
        if (scriptStart.matcher(value).find()) {
            return true;
        }

        return scriptEnd.matcher(value).find();
    }

}
