/*
 * Uses a template to draw a map of named text values out of a page file, then prints each key
 * under a separator line followed by its value.
 */
package tools;

import java.util.Map;
import java.util.Set;

import team.bangbang.common.file.FileReader;
import team.bangbang.common.utility.TemplateDraw;

public class TemplateDrawTest {

    public static void main(String[] args) throws Exception {
        TemplateDraw td = new TemplateDraw("login2007.tpl");
        
        FileReader fr = new FileReader("E:\\login2007.jsp");
        
        Map<String, String> mp = td.drawDatas(fr.readString());
        
        // Output order follows the map's own key iteration order.
        Set<String> keys = mp.keySet();
        for (String key : keys) {
            System.out.println("\n===========================> " + key);
            System.out.println();
            String value = mp.get(key);
            System.out.println(value);
        }
    }

}
