/*
 * Loads application settings once into a shared Properties object and serves them through
 * synchronized static getters. The first lookup reads bootstrap, then application, then
 * application-<profile>, each from the first .properties, .yml or .yaml file found. Later files
 * overwrite keys from earlier ones, and when a Nacos server address is configured, the values from
 * NacosConfigReader are merged last and win. YAML is flattened to dotted keys, so both formats
 * share one key space. refresh clears the state, and the next getter call reloads everything.
 */
package team.bangbang.common.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public final class Config
{
    private static final Logger logger = LoggerFactory.getLogger(Config.class);

    /**
     * Base name of the main settings file; the profile file name is built from it.
     */
    private static String config_file = "application";
    
    /**
     * Shared store filled by initialize, readProperties and loadFromMap; null until the first
     * getter call and again after refresh.
     */
    private static Properties prop = null;
    private static boolean loaded = false;
    
    /**
     * Null until a profile is found; getActiveProfile turns null into an empty string.
     */
    private static String activeProfile = null;
    
    private Config(){}
    
    
    /**
     * 初始化配置参数
     */
    private static void initialize()
    {
        // A fresh Properties object is created on each load, so a reload after refresh starts
        // empty.
        prop = new Properties();

        // 读取springboot配置文件
        read("bootstrap");
        // Read after bootstrap, so application keys replace bootstrap keys of the same name.
        read(config_file);
        
        // Profile source order: the SPRING_PROFILES_ACTIVE environment variable, then the
        // spring.profiles.active system property, then that key from the files just read; the
        // first non-blank value is used.
        String profile = System.getenv("SPRING_PROFILES_ACTIVE");
        if (profile == null || profile.trim().length() == 0)         
            profile = System.getProperty("spring.profiles.active");
        if (profile == null || profile.trim().length() == 0)         
            profile = prop.getProperty("spring.profiles.active");
        
        if (profile != null && profile.trim().length() > 0)
        {
            activeProfile = profile.trim();
            // e.g. profile "dev" reads application-dev, whose keys override those of application.
            read(config_file + "-" + profile.trim());
        }
        
        // Checked only after all local files are read, so the address may come from any of them,
        // including the profile file.
        String addrs = prop.getProperty("spring.cloud.nacos.config.server-addr");
        if (addrs != null && addrs.trim().length() > 0)
        {
            // 读取配置中心数据，如果与本地重复，配置中心数据优先级较高
            NacosConfigReader ncr = new NacosConfigReader(prop);
            Map<String, String> mpConfig = ncr.readConfig();
            if (mpConfig != null && !mpConfig.isEmpty())
                prop.putAll(mpConfig);
        }
        
        // Set even when no file was found, so missing files do not trigger a reload on every
        // lookup.
        loaded = true;
    }
    
    /**
     * 刷新配置参数
     */
    public static synchronized void refresh()
    {
        // Only clears state; the files are read again by the next getProperty, keys or
        // getActiveProfile call.
        prop = null;
        loaded = false;
        activeProfile = null;
    }
    
    /**
     * 获取配置参数
     * 
     * @param key
     * @return
     */
    public static synchronized String getProperty(String key)
    {
        if (!loaded) initialize();
        return prop.getProperty(key);
    }
    
    /**
     * 获取配置文件中的全部键值
     * 
     * @return
     */
    public static synchronized Enumeration<String> keys()
    {
        if (!loaded) initialize();
        // The wrapper only casts keys to String; every key this class puts into prop is a String.
        return new Enumeration<String>()
        {
            Enumeration<Object> keys = prop.keys();
            @Override
            public boolean hasMoreElements()
            {
                return keys.hasMoreElements();
            }

            @Override
            public String nextElement()
            {
                return (String)keys.nextElement();
            }
        };
    }

    /**
     * 获取当前应用的活动配置文件名称，如果一个应用没有指定活动配置文件（spring.profiles.active），则此方法返回空串
     * 
     * @return
     */
    public static synchronized String getActiveProfile()
    {
        if (!loaded) initialize();
        if (activeProfile == null) activeProfile = "";
        return activeProfile;
    }

    /**
     * 加载配置文件
     * 
     * @param fileName
     */
    private static void read(String fileName)
    {
        // Formats are tried in the order properties, yml, yaml, and reading stops at the first one
        // found, so a .properties file hides a .yml file of the same base name.
        boolean bl = readProperties(fileName + ".properties");
        if (bl) return;

        bl = readYml(fileName + ".yml");
        if (bl) return;

        bl = readYml(fileName + ".yaml");
        if (bl) return;
    }

    /**
     * Tries the external file from getExternalFile, then classpath config/, then the classpath
     * root, and returns true at the first that loads.
     */
    private static boolean readProperties(String fileName)
    {
        InputStream is = null;
        
        File f = getExternalFile(fileName);
        if (f != null)
        {
            try
            {
                is = new FileInputStream(f);
                prop.load(is);
                return true;
            }
            catch(Exception ex)
            {
                logger.info("读取配置文件 " + fileName + " 失败，忽略读取");
            }
            finally
            {
                try
                {
                    if (is != null) is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        try
        {
            is = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream("config/" + fileName);
            // When the resource is absent, getResourceAsStream returns null and Properties.load
            // throws NullPointerException, which the catch turns into a log line and a move to the
            // next location.
            prop.load(is);
            return true;
        }
        catch(Exception ex)
        {
            logger.info("未发现配置文件 classpath://config/" + fileName + "，忽略读取");
        }
        finally
        {
            try
            {
                if (is != null) is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        try
        {
            is = Thread.currentThread().getContextClassLoader()
                .getResourceAsStream(fileName);
            prop.load(is);
            return true;
        }
        catch(Exception ex)
        {
            logger.info("未发现配置文件 classpath://" + fileName + "，忽略读取");
        }
        finally
        {
            try
            {
                if (is != null) is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Prefers user.dir/config/fileName over user.dir/fileName and returns null when neither
     * exists.
     */
    private static File getExternalFile(String fileName)
    {
        String path = System.getProperty("user.dir");
        if (!path.endsWith(File.separator)) path += File.separator;
        String path1 = path + "config" + File.separator + fileName;

        File f = new File(path1);
        if (f.exists()) return f;
        
        String path2 = path + fileName;
        f = new File(path2);
        if (f.exists()) return f;
        
        return f.exists() ? f : null;
    }
    
    private static boolean readYml(String fileName)
    {
        InputStream is = null;
        Map m = null;
        // SafeConstructor limits construction to standard YAML types such as maps, lists, strings
        // and numbers rather than arbitrary Java classes.
        Yaml yaml = new Yaml(new SafeConstructor());
        // Local flag, separate from the class field of the same name; it records whether any
        // location yielded a YAML document.
        boolean loaded = false;

        File f = getExternalFile(fileName);
        if (f != null && f.exists())
        {
            try
            {
                is = new FileInputStream(f);
                m = yaml.load(is);
                loaded = true;
    
            } catch (Exception ex)
            {
                logger.info("读取配置文件 " + fileName + " 失败，忽略读取");
            } finally
            {
                try
                {
                    if (is != null) is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        if (!loaded)
        {
            try
            {
                is = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream("config/" + fileName);
                // Unlike readProperties, a missing resource is detected by this null check instead
                // of by an exception.
                if (is != null)
                {
                    m = yaml.load(is);
                    loaded = true;
                }
            } catch (Exception ex)
            {
                logger.info("未发现配置文件 classpath://config/" + fileName + "，忽略读取");
            } finally
            {
                try
                {
                    if (is != null) is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (!loaded)
        {
            try
            {
                is = Thread.currentThread().getContextClassLoader()
                    .getResourceAsStream(fileName);
                if (is != null)
                {
                    m = yaml.load(is);
                    loaded = true;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
                logger.info("未发现配置文件 classpath://" + fileName + "，忽略读取");
                return false;
            } finally
            {
                try
                {
                    if (is != null) is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        // 没有找到任何文件时，让调用方继续尝试其他扩展名
        if (!loaded) return false;
        
        // An empty file loads as null, which loadFromMap ignores, yet the file still counts as
        // found and ends the yml/yaml search.
        loadFromMap(m, "");
        
        return true;
    }
    
    /**
     * Flattens nested maps into dotted keys, e.g. spring: {profiles: {active: dev}} becomes
     * spring.profiles.active=dev. Null values are skipped, and lists or other scalars are stored
     * through String.valueOf, e.g. "[a, b]". It writes into prop, which must already exist.
     */
    @SuppressWarnings("rawtypes")
    static void loadFromMap(Map m, String prefix)
    {
        if (m == null || m.isEmpty()) return;
        
        Iterator it = m.keySet().iterator();
        while (it.hasNext())
        {
            Object key = it.next();
            Object value = m.get(key);
            
            String sk = String.valueOf(key).trim();
            // The prefix is empty at the top level, so root keys get no leading dot.
            sk = (prefix == null || prefix.trim().length() == 0) ? sk : (prefix.trim() + "." + sk);
            
            if (value == null)
            {
                continue;
            }
            else if (value instanceof Map)
            {
                loadFromMap((Map)value, sk);
            }
            else
            {
                prop.put(sk, String.valueOf(value).trim());
            }  
        }
    }
}
