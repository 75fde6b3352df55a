/*
 * Wraps OkHttp to send GET, POST, PUT and DELETE requests, either blocking or with a callback, and
 * wraps each response in a ResponseHandler. Each public request method builds a body and a
 * Request.Builder, then passes it to send or asyncSend. These copy in the instance's headers, add
 * a default User-Agent, attach a MetaTag holding the start time, and run the call. All instances
 * build their OkHttpClient from one static builder, so they share its dispatcher limits, TLS
 * setup, timeouts, connection pool, and the network interceptor that logs timing and the remote
 * address.
 */
package team.bangbang.common.net.http;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求客户端实现。
 * 
 * @see okhttp3.OkHttpClient
 */
public final class HttpClient {

    private static final Logger logger = LoggerFactory.getLogger(HttpClient.class);
    
    public static final String KEY_CONTENT_TYPE = "Content-Type";

    public static final String DefaultMime = "application/octet-stream";
    public static final String JsonMime = "application/json";
    public static final String XmlMime = "application/xml";
    public static final String FormMime = "application/x-www-form-urlencoded";
    
    // ---------------

    private OkHttpClient httpClient = null;
    /**
     * Extra headers for every request from this instance; callers fill it through getHeaders, and
     * it is read again on each send, so changes affect later requests.
     */
    private Map<String, String> headers;
    /**
     * Encodes string bodies and form fields; UTF-8 unless setCharset replaces it.
     */
    private Charset charset;

    /**
     * Shared by all instances and guarded by getClient's class lock; it is configured only on the
     * first call.
     */
    private static OkHttpClient.Builder builder = null;

    // ---------------

    /**
     * default constructor
     */
    public HttpClient() {
        headers = new HashMap<String, String>();
        charset = Charset.forName("UTF-8");
        
        httpClient = getClient();
    }

    /**
     * Gets http client.
     *
     * @return the client
     */
    private static synchronized OkHttpClient getClient() {
        // After the first call the stored builder is rebuilt as it is, so later clients get the
        // same dispatcher, pool and interceptor objects, and the setup below never runs again.
        if (builder != null) {
            return builder.build();
        }

        builder = new OkHttpClient.Builder();

        // 1.
        Dispatcher dispatcher = new Dispatcher();
        // These limits govern enqueued async calls: at most 16 run at once overall and 4 per host,
        // and further enqueued calls wait.
        dispatcher.setMaxRequests(16);
        dispatcher.setMaxRequestsPerHost(4);
        builder.dispatcher(dispatcher);

        // 2
        X509TrustManager trustManager = systemDefaultTrustManager();
        // Servers must present a certificate chain that the JVM's default trust store accepts.
        SSLSocketFactory socketFactory = systemDefaultSslSocketFactory(trustManager);
        builder.sslSocketFactory(socketFactory, trustManager);

        // 3. time
        builder.connectTimeout(60L, TimeUnit.SECONDS);
        builder.readTimeout(60L, TimeUnit.SECONDS);
        builder.writeTimeout(60L, TimeUnit.SECONDS);
        
        // 4.
        ConnectionPool connectionPool = new ConnectionPool(8, 300, TimeUnit.MINUTES);
        // Keeps up to 8 idle connections, each for up to 300 minutes of idleness, before they are
        // evicted.
        builder.connectionPool(connectionPool);
        
        // 5.
        builder.networkInterceptors().add(new Interceptor() {

            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // proceed returns once the response headers are read, while the body is still
                // unread, so endTime marks the arrival of the headers, not the end of the
                // download.
                Response response = chain.proceed(request);
                
                // send and asyncSend tag every request with a MetaTag before it is built, which
                // this cast needs.
                MetaTag tag = (MetaTag)request.tag();
                tag.endTime = System.currentTimeMillis();

                // A network interceptor runs with an open connection, so connection() is set here;
                // the string has the socket address's host/address:port form.
                String ip = chain.connection().socket().getRemoteSocketAddress().toString();
                tag.ip = ip;
                
                ResponseBody body = response.body();
                MediaType ctype = (body != null ? body.contentType() : null);
                // contentLength is -1 when the server gives no length, for example with chunked
                // bodies; 0 is logged when there is no body.
                long len = (body != null ? body.contentLength() : 0);
                logger.debug("URI[{}] ContentType:{} ContentLength:{} Duration:{}ms From:{}", 
                        response.request().url().uri().toString(), 
                        ctype != null ? ctype.toString() : null,
                        len, tag.getDuration(), tag.ip);
                
                return response;
            }
        });
        
        return builder.build();
    }

    /**
     * Builds the default agent as Bangbang_Java (os.name os.arch os.version) Java/java.version
     * from JVM system properties.
     */
    private String userAgent() {
        String jvm = "Java/" + System.getProperty("java.version");
        
        // os = Windows 10 64 10.0
        String os = System.getProperty("os.name") + " " + System.getProperty("os.arch") 
                + " " + System.getProperty("os.version");
        
        String agent = "Bangbang_Java";
        return agent + " (" + os + ") " + jvm;
    }

    // ------------------

    /**
     * Sets charset.
     *
     * @param cs the cs
     */
    public void setCharset(Charset cs) {
        this.charset = cs;
    }

    /**
     * Gets headers.
     *
     * @return the headers
     */
    public Map<String, String> getHeaders() {
        // Returns the live map, not a copy, so entries put here are sent by every later request
        // from this instance.
        return this.headers;
    }

    // ---------------

    /**
     * Get response handler.
     *
     * @param url the url
     * @return the response handler
     * @throws IOException the io exception
     */
    public ResponseHandler get(String url) throws IOException {
        Request.Builder bldr = new Request.Builder().get().url(url);

        return send(bldr);
    }

    /**
     * Post response handler.
     *
     * @param url  the url
     * @param body the body
     * @param mime the mime
     * @return the response handler
     * @throws IOException the io exception
     */
    public ResponseHandler post(String url, String body, String mime) throws IOException {
        // A null or empty body becomes a zero-length byte array, so the POST still carries a body;
        // the charset only encodes the bytes and is not added to the media type unless mime names
        // it.
        byte[] data = (body != null && body.length() > 0 ? body.getBytes(charset) : new byte[0]);
        // MediaType.parse returns null for a malformed mime, and the body then carries no media
        // type.
        MediaType mediaType = MediaType.parse(mime);
        RequestBody rbody = RequestBody.create(mediaType, data);

        Request.Builder bldr = new Request.Builder().url(url).post(rbody);

        return send(bldr);
    }

    /**
     * Post response handler.
     *
     * @param url    the url
     * @param params the params
     * @return the response handler
     * @throws IOException the io exception
     */
    public ResponseHandler post(String url, Map<String, String> params) throws IOException {

        FormBody.Builder fbldr = new FormBody.Builder(charset);

        if (params != null) {
            // Fields follow the map's iteration order; entries with a null value are left out,
            // while empty strings are sent.
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    continue;
                }
                fbldr.add(key, value);
            }
        }

        Request.Builder bldr = new Request.Builder().url(url).post(fbldr.build());

        return send(bldr);
    }
    
    /**
     * Put response handler.
     *
     * @param url the url
     * @param body the body
     * @param mime the mime
     * @return the response handler
     * @throws IOException the io exception
     */
    public ResponseHandler put(String url, String body, String mime) throws IOException {
        // Same body rules as the string post: a null or empty body gives a zero-length body.
        byte[] data = (body != null && body.length() > 0 ? body.getBytes(charset) : new byte[0]);
        MediaType mediaType = MediaType.parse(mime);
        RequestBody rbody = RequestBody.create(mediaType, data);

        Request.Builder bldr = new Request.Builder().url(url).put(rbody);
        return send(bldr);
    }
    
    /**
     * Delete response handler.
     *
     * @param url the url
     * @param body the body
     * @param mime the mime
     * @return the response handler
     * @throws IOException the io exception
     */
    public ResponseHandler delete(String url, String body, String mime) throws IOException {
        // An empty body is still sent as a zero-length DELETE body.
        byte[] data = (body != null && body.length() > 0 ? body.getBytes(charset) : new byte[0]);
        MediaType mediaType = MediaType.parse(mime);
        RequestBody rbody = RequestBody.create(mediaType, data);

        Request.Builder bldr = new Request.Builder().url(url).delete(rbody);
        return send(bldr);
    }

    /**
     * Shared tail of the blocking methods: it runs the call on the calling thread and returns
     * whatever status came back, so callers must check the status; only I/O failures throw.
     */
    private ResponseHandler send(Request.Builder bldr) throws IOException {
        if (headers != null) {
            for (String name : headers.keySet()) {
                // header() replaces any earlier value of the same name, so each map entry yields
                // one header.
                bldr.header(name, headers.get(name));
            }
        }
        
        // Only these two spellings suppress the default agent.
        boolean noAgent = !headers.containsKey("User-Agent") && !headers.containsKey("user-agent");
        if (noAgent) {
            bldr.header("User-Agent", userAgent());
        }

        MetaTag tag = new MetaTag();
        // The start time is taken before the call, so the logged duration includes connection
        // setup as well as the server's time.
        tag.startTime = System.currentTimeMillis();

        Request req = null;
        Response res = null;
        try {
            req = bldr.tag(tag).build();
            res = httpClient.newCall(req).execute();
        } catch (IOException e) {
            // The error is logged and rethrown, and no handler is returned.
            logger.error(e.getMessage());
            throw e;
        }

        int httpStatus = res.code();
        // Non-2xx statuses are only logged, not thrown; for example, a 404 still returns a handler
        // with status 404.
        if (!res.isSuccessful()) {
            logger.error("请求 " + req.url().encodedPath() + " 失败，HTTP Status：" + httpStatus);
        }
        
        ResponseBody body = res.body();
        // The body is passed on unread, so the handler holds the open response.
        ResponseHandler rh = new ResponseHandler(httpStatus, res.headers(), body);

        return rh;
    }

    // --------------- async ---------------

    /**
     * Async get.
     *
     * @param url      the url
     * @param callback the callback
     * @throws IOException the io exception
     */
    public void asyncGet(String url, AsyncCallback callback) throws IOException {
        Request.Builder bldr = new Request.Builder().get().url(url);

        asyncSend(bldr, callback);
    }

    /**
     * Async post.
     *
     * @param url      the url
     * @param body     the body
     * @param mime     the mime
     * @param callback the callback
     * @throws IOException the io exception
     */
    public void asyncPost(String url, String body, String mime, AsyncCallback callback) throws IOException {
        byte[] data = (body != null && body.length() > 0 ? body.getBytes(charset) : new byte[0]);
        MediaType mediaType = MediaType.parse(mime);
        RequestBody rbody = RequestBody.create(mediaType, data);

        Request.Builder bldr = new Request.Builder().url(url).post(rbody);

        asyncSend(bldr, callback);
    }

    /**
     * Async post.
     *
     * @param url      the url
     * @param params   the params
     * @param callback the callback
     * @throws IOException the io exception
     */
    public void asyncPost(String url, Map<String, String> params, AsyncCallback callback) throws IOException {
        FormBody.Builder fbldr = new FormBody.Builder(charset);

        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    continue;
                }
                fbldr.add(key, value);
            }
        }

        Request.Builder bldr = new Request.Builder().url(url).post(fbldr.build());

        asyncSend(bldr, callback);
    }

    /**
     * Uses the same header and tag setup as send, but queues the call on OkHttp's dispatcher and
     * returns at once; headers are copied now, so later map changes do not reach this call.
     */
    private void asyncSend(Request.Builder bldr, final AsyncCallback callback) {
        if (headers != null) {
            for (String name : headers.keySet()) {
                bldr.header(name, headers.get(name));
            }
        }
        if (!headers.containsKey("User-Agent") && !headers.containsKey("user-agent")) {
            bldr.header("User-Agent", userAgent());
        }

        MetaTag tag = new MetaTag();
        tag.startTime = System.currentTimeMillis();

        Request req = bldr.tag(tag).build();
        final Call call = httpClient.newCall(req);
        Callback cb = new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Failures never reach the caller as exceptions; the callback gets status 0 with
                // null headers and body.
                e.printStackTrace();
                try {
                    // 网络错误或超时：回调状态为 0、响应体为空的响应
                    callback.complete(new ResponseHandler(0, null, null));
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp dispatcher thread, not the caller's, so the callback must be
                // safe to run concurrently with the caller.
                int httpStatus = response.code();
                if (!response.isSuccessful()) {
                    logger.error("请求 " + call.request().url().encodedPath() + " 失败，HTTP Status：" + httpStatus);
                }

                ResponseHandler rh = new ResponseHandler(httpStatus, response.headers(), response.body());
                callback.complete(rh);
            }
        };

        call.enqueue(cb);
    }

    // ------------------------------


	private static SSLSocketFactory systemDefaultSslSocketFactory(X509TrustManager trustManager) {
		SSLContext sc = null;
        try {
            // Initialised with no key managers, so no client certificate is offered, and with only
            // the given trust manager.
            sc = SSLContext.getInstance("SSL");
			sc.init(null, new TrustManager[] { trustManager }, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
		return sc.getSocketFactory();
	}

	private static X509TrustManager systemDefaultTrustManager() {
		try {
			// 使用JVM默认的证书信任库
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			// Returns the first X509 manager; if none exists or the algorithm is missing, it
			// throws IllegalStateException, which aborts getClient.
			for (TrustManager tm : factory.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
			throw new IllegalStateException("No default X509TrustManager");
		} catch (NoSuchAlgorithmException | KeyStoreException e) {
			throw new IllegalStateException(e);
		}
	}
    
    // ------------

    /**
     * The Meta tag.
     */
    private static class MetaTag {
        /**
         * The Start time.
         */
        public long startTime = 0L;
        /**
         * The End time.
         */
        public long endTime = 0L;

        /**
         * The Ip.
         */
        public String ip = null;

        /**
         * Gets duration time.
         *
         * @return the duration
         */
        public int getDuration() {
            // Milliseconds between the two stamps, e.g. a start of 1000 and an end of 1250 give
            // 250.
            return (int) (endTime - startTime);
        }
    }
}
