/*
 * Prints the same query string URL-encoded under three charsets so their outputs can be compared.
 */
package tools;

import java.net.URLEncoder;

public class URLEncoderTest {

    public static void main(String[] args) throws Exception {
        
        // Characters such as '&', '=', '#' and ':' are percent-escaped, and spaces become '+'.
        String str = "driverId=1170885118223515648&keys=#15#&startTime=2019-09-10 16:27:51&endTime=2019-09-11 18:00:00&tmNo=0000000001&commandId=5017";
        
        System.out.println(URLEncoder.encode(str, "GBK"));
        
        System.out.println(URLEncoder.encode(str, "iso8859-1"));
        
        System.out.println(URLEncoder.encode(str, "UTF-8"));
    }

}
