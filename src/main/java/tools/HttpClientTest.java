/*
 * Times one HTTP GET to a fixed URL and prints the body's character length and the elapsed
 * milliseconds.
 */
package tools;

import team.bangbang.common.net.http.HttpClient;
import team.bangbang.common.net.http.ResponseHandler;

/**
 * <br>标 题: http客户端测试程序
 * <br>描 述: http客户端测试程序
 */
public class HttpClientTest {

    public static void main(String[] args) throws Exception {
        HttpClient hc = new HttpClient();
        String url = "https://api.weixin.qq.com/cgi-bin/message/template/send?access_token=";
        // Only the get call is timed, so turning the bytes into a string afterwards is not part of
        // the printed duration.
        long l1 = System.currentTimeMillis();
        ResponseHandler rh = hc.get(url);
        long l2 = System.currentTimeMillis();
        System.out.print((new String(rh.toBytes())).length() + " : " + (l2 - l1));
    }
    
}
