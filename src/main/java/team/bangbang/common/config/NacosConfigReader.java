/*
 * Fetches this application's configuration text from a Nacos server through its HTTP config API
 * and returns it as a key/value map. The constructor takes the server addresses, namespace, group,
 * application name and file extension from Spring-style properties. readConfig builds a request
 * URL from the first listed address, fetches the text with a shared HttpClient and parses it as
 * YAML or properties according to the extension. YAML results are also passed to Config before
 * being returned. A blank address list yields an empty map, while a failed fetch or parse yields
 * null.
 */
package team.bangbang.common.config;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

import team.bangbang.common.net.http.HttpClient;

/**
 * 读取nacos配置中心的配置数据
 *
 */
public class NacosConfigReader
{
    private static final Logger logger = LoggerFactory.getLogger(NacosConfigReader.class);
    
    /**
     * One static client is shared by every reader instance.
     */
    private static HttpClient hc = new HttpClient();
    
    private String addrs = null;
    private String namespace = null;
    private String group = null;
    private String dataId = null;
    private String extension = null;
    
    public NacosConfigReader(Properties prop)
    {
        addrs = prop.getProperty("spring.cloud.nacos.config.server-addr");
        namespace = prop.getProperty("spring.cloud.nacos.config.namespace");

        group = prop.getProperty("spring.cloud.nacos.config.group");
        // A missing or blank group falls back to Nacos's default group name.
        if (group == null || group.trim().length() == 0) group = "DEFAULT_GROUP";
        
        dataId = prop.getProperty("spring.application.name");
        extension = prop.getProperty("spring.cloud.nacos.config.file-extension");
    }
    
    public Map<String, String> readConfig() 
    {
        Map<String, String> mp = new HashMap<String, String>();
        // No server configured gives an empty map, which callers can tell apart from the null
        // returned on failure.
        if (addrs == null || addrs.trim().length() == 0) return mp;
        
        String url = getApiUrl();
        if (url == null || url.trim().length() == 0) return mp;
        
        Map<String, String> config = readConfigByApi(url);
        
        return config;
    }
    
    private String getApiUrl() 
    {
        // Only the first address of a comma-separated list is used, so "a:8848, b:8848" gives
        // "a:8848". Without a comma the whole string is used untrimmed.
        int index = (addrs != null) ? addrs.indexOf(",") : -1;
        String addr = (index >= 0) ? addrs.substring(0, index).trim() : addrs;
        if (addr == null || addr.length() == 0) return null;
        
        String url = "http://" + addr + "/nacos/v1/cs/configs?";
        url += ("tenant=" + namespace);
        // The data id joins the application name and the extension, so "demo" with "yml" becomes
        // dataId=demo.yml.
        url += ("&dataId=" + dataId + "." + extension);
        url += ("&group=" + group);
        return url;
    }
    
    private Map<String, String> readConfigByApi(String url)
    {
        String content = null;
        try
        {
            // On any error only a log entry is written and content stays null, so the method
            // returns null below.
            content = hc.get(url).toString();
        } catch (Exception e)
        {
            logger.error("请求nacos配置中心的API发生错误，请求地址为：" + url);
            logger.error(e.getMessage());
        }
        
        if (content == null || content.trim().length() == 0) return null;
        
        try
        {
            if ("yml".equalsIgnoreCase(extension) 
                || "yaml".equalsIgnoreCase(extension))
            {
                Yaml yaml = new Yaml(new SafeConstructor());
                Map<String, String> m = yaml.load(content);
                // The parsed YAML is passed to Config with an empty prefix before the map is
                // returned.
                Config.loadFromMap(m, "");
                return m;
            }
            
            if ("properties".equalsIgnoreCase(extension))
            {
                return loadPropertiesFromString(content);
            }
            
            // A missing or unrecognised extension is parsed as properties.
            logger.info("未指定${spring.cloud.nacos.config.file-extension}，使用properties格式加载配置...");
            return loadPropertiesFromString(content);
        }
        catch (Exception e)
        {
            logger.error("解析nacos配置中心的配置发生错误：" + e.getMessage());
            return null;
        }
    }

    /**
     * Copies every entry of the parsed Properties into a plain string map. If reading fails, the
     * stack trace is printed and the entries read so far are returned.
     */
    private Map<String, String> loadPropertiesFromString(String content)
    {
        Map<String, String> m = new HashMap<String, String>();
        Properties prop = new Properties();
        try
        {
            prop.load(new StringReader(content));
            Iterator<Object> it = prop.keySet().iterator();
            while (it.hasNext())
            {
                String key = (String)it.next();
                String value = prop.getProperty(key);
                m.put(key, value);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        return m;
    }
}
