/*
 * Builds, sends and reports one HTTP call for the app's requests. A subclass supplies method(),
 * path() and requestType(); generateRequest() turns these and mArgs into an HTTP request, and
 * exec() runs it through one shared client, retrying on failure. exec() only stores the outcome in
 * fields: status code, body bytes, content type and a network-error flag. The result reaches the
 * subclass only through onResponse() or postTimeoutCleanup(), and the mResponded flag lets just
 * the first of those two call the callbacks. exec() resets the result fields on every run because
 * they live on the request object.
 */
package jp.co.velbemex.android.mimamopli.request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.concurrent.Future;

import jp.co.velbemex.android.mimamopli.MimamoApplication;
import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public abstract class BaseRequest {
    /**
     * Log tag for every log call in this class; static and not final, so one value is shared by
     * all requests.
     */
    protected static String TAG = "Test";    
    public static final String METHOD_GET = "GET";
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_PUT = "PUT";
    private static int DEFAULT_RETRIES = 2;
    /**
     * Default returned by timeout(); nothing in this class reads timeout() itself.
     */
    private static long DEFAULT_TIMEOUT = 20000;
    /**
     * One lazily created client shared by every request in the process. getClient() and
     * getBaseClient() return this same object, so Client must be an AbstractHttpClient subclass.
     */
    private static Client sClient = null; // Communication with client    
    
    /**
     * When true, results are withheld from onResponse(int, byte[]); exec() sets it back to false
     * on every run.
     */
    private boolean checkReturnCallBack = false;
    
    // Parameter
    protected OrderedArgList mArgs = new OrderedArgList();
    /**
     * The request in flight. exec() clears it after a successful execute, and postTimeoutCleanup()
     * takes and clears it, so a timeout after success has nothing to abort.
     */
    private HttpUriRequest mRequest;       
    /**
     * Set by whichever of onResponse() or postTimeoutCleanup() runs first and never reset, so a
     * request object reports at most once even if exec() runs again.
     */
    private boolean mResponded = false;
    /**
     * Holds the HTTP status, 0 after a failed attempt or a Content-Length mismatch, or a
     * MimamoError code.
     */
    private int mResponseCode;
    /**
     * Null means no result yet: the retry loop in exec() runs while it is null, and any received
     * response sets it to at least an empty array.
     */
    private byte[] mResponseBody;
    private String mResponseEncoding = null;
    private String mResponseType = null;
    private boolean mIsNetworkError = false;
    /**
     * Source of the bytes sent as the multipart part named image; set it with setBos() before a
     * POST or PUT whose args include that name.
     */
    private ByteArrayOutputStream bos;    
    public ByteArrayOutputStream getBos() {
        return bos;
    }
    public void setBos(ByteArrayOutputStream bos) {
        this.bos = bos;
    }
    /**
     * Per instance despite its prefix: filled from PathUrlRequest.baseUrl on first use by
     * baseServerURL(), or replaced by setNewUrl().
     */
    private String sBaseServerURL = null;
    private int mRetriesLeft = 0;
    /**
     * Final URL answered, after any redirects, recorded by the response handler; currentURL()
     * falls back to url() until then.
     */
    private String mCurrentURL = null;
    /**
     * Kept only for whoever runs this request; this class stores it and returns it and does
     * nothing else with it.
     */
    private Future<?> mFuture = null;
    /**
     * Created on demand by getHttpParams(); once it exists, addParams() installs it on each
     * generated request.
     */
    private HttpParams mHttpParams = null;
    private HttpResponse mResponse;
    public BaseRequest() {
    }
    public BaseRequest(OrderedArgList args) {
        setArgs(args);        
    }
    /**
    * If you need to override the Client for testing, this defines the
    * access method
    */
    protected Client getClient() {
        // Created on first use; later calls, and all other requests, get the same instance.
        if (sClient == null) {
            sClient = new Client();
        }
        return sClient;
    }
    protected AbstractHttpClient getBaseClient() {
        if (sClient == null) {
            sClient = new Client();
        }
        return sClient;
    }    
    protected String getResponseEncoding() {
        return mResponseEncoding;
    }
    protected String getResponseType() {
        return mResponseType;
    }
    public abstract String requestType();
    public abstract String path();
    public abstract String method();
    public abstract void onNetworkError();
    /**
    * The response; this should parse the code etc. and handle it
    * appropriately.
    *
    * Normally, you should override the versions in the sub-classes.
    * @param responseCode The HTTP code of the URL request.
    * @param body The bytes returned in the body of the URL.
    */
    public abstract void onResponse(int responseCode, byte[] body);
    /**
    * How many times to retry; this is not the total number of times
    * to try. If numRetries == 2, the request will be attempted up to
    * three times.
    * Override this if you need a different number of retries.
    */
    public int numRetries() { return DEFAULT_RETRIES; }
    public long timeout() { return DEFAULT_TIMEOUT; }
    protected String currentURL() {
        if (mCurrentURL != null) {
            return mCurrentURL;
        }
        return url();
    }
    public void setFuture(Future<?> future) {
        mFuture = future;
    }
    public Future<?> getFuture() {
         return mFuture;
    }
    protected HttpParams getHttpParams() {
        if (mHttpParams == null) {
            mHttpParams = new BasicHttpParams();
        }
        return mHttpParams;
    }
    // Server URL
    protected String baseServerURL() {
        // The shared default is copied once, so a later change to PathUrlRequest.baseUrl does not
        // reach a request that has already read it.
        if (sBaseServerURL == null) {
            sBaseServerURL = PathUrlRequest.baseUrl;            
        }
        return sBaseServerURL;
    }
    public void setNewUrl(String newStr){        
        sBaseServerURL = newStr;        
    } 
    public String getURLString(String path){
        // Uses the field as it stands, without the default that baseServerURL() supplies, and adds
        // no requestType().
        return sBaseServerURL + path;
    }
    public String url() {
        // Plain concatenation, so path() must not start with a slash when the base ends with one:
        // a base B/, path log_out and an empty requestType give B/log_out.
        return baseServerURL() + path() + requestType();
    }
    public final void setArgs(OrderedArgList args) {
        mArgs = args;
    }
    protected HttpUriRequest generateRequest() {
        HttpUriRequest request = null;            
        String method = method();

        if (method.equals(METHOD_GET) || method.equals(METHOD_DELETE)) {
            // HttpGet or HttpDelete
            String url = url();
            // The query from mArgs is appended whenever it is non-null; a null query leaves the
            // URL bare.
            String query = mArgs.getArgString();
            if (query != null) {
                url += "?" + query;
            }
            if (method.equals(METHOD_GET)) {
                request = new HttpGet(url);
            } else if (method.equals(METHOD_DELETE)) {
                request = new HttpDelete(url);
            }                
        }else if (method.equals(METHOD_POST) || method.equals(METHOD_PUT)) {
            // HttpPost or HttpPut
            String url = url();
            // POST and PUT send the args twice: once in this query string and again as multipart
            // parts below.
            String query = mArgs.getArgString();
            if (query != null) {
                url += "?" + query;
            }
            if (method.equals(METHOD_POST)) {
                request = new HttpPost(url);
            } else {
                request = new HttpPut(url);
            }

            // Turning off the Expect: 100-continue handshake makes the client send the body along
            // with the headers.
            try {
                ((HttpEntityEnclosingRequestBase) request).getParams().setBooleanParameter(
                        "http.protocol.expect-continue", false);
                // The "image" argument is sent as binary from getBos(), all others as UTF-8 text
                MultipartEntity multipartContent = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,  null, Charset.forName("UTF-8"));                   
                // One part per arg, in list order. The name is matched to image with case ignored,
                // and that part carries the file name filename.
                for (int i = 0 ;i< mArgs.getArgs().size(); i++){    
                    if(mArgs.getArgs().get(i).getName().equalsIgnoreCase("image")){   
                        ByteArrayBody bin = new ByteArrayBody(getBos().toByteArray(), "filename");
                        multipartContent.addPart(mArgs.getArgs().get(i).getName(), bin);
                    }else{  
                        StringBody values = new StringBody(mArgs.getArgs().get(i).getValue(), Charset.forName("UTF-8"));
                        multipartContent.addPart(mArgs.getArgs().get(i).getName(), values);                
                    }                
                }                    
                ((HttpEntityEnclosingRequestBase) request).setEntity(multipartContent);
            } catch (UnsupportedEncodingException e) {
                // An encoding failure is only printed; setEntity is then skipped, so the request
                // goes out with no body.
                e.printStackTrace(System.err);
            }
        }else {
            // Any other method() value fails here, inside exec(), before any network call.
            throw new RuntimeException("Unsupported HTTP method: " + method);
        }        
        HttpParams params = request.getParams();
        HttpProtocolParams.setUserAgent(params, "Android_SDK 200");
        request.setParams(params);
        // If getHttpParams() was used, this swaps in that object as the request's params. The
        // User-Agent and expect-continue settings above were made on the old params object.
        addParams(request);
        return request;
        
    }    
    protected boolean shouldRedirect(String url) {
        return true; // Default is redirect OK
    }
    /**
     * Add any additional parameters to the request here
     * @param retval
     */
    protected final void addParams(HttpUriRequest retval) {
        if (mHttpParams != null) {
            retval.setParams(mHttpParams);            
        }
    }      
    // Executes request
    public final void exec(boolean forceFailure) {                
        // The request is generated before the online check, so an unsupported method throws even
        // when offline.
        mRequest = generateRequest();
        String url = mRequest.getURI().toString();
        MimamoLog.i(TAG, "URL:" + url);
        mRetriesLeft = numRetries();
        mIsNetworkError = false;
        checkReturnCallBack = false;
        mResponseBody = null;
        mResponseCode = 0;
        mResponse = null;
        // When offline, nothing is sent and the result is marked as a network error, which
        // onResponse() routes to onNetworkError().
        if (!MimamoApplication.isNetWorkOnline()) {
            mIsNetworkError = true;
            mResponseCode = MimamoError.MIMAMO_NETWORK_ERROR;
            mResponseBody = null;
            mResponseType = "application/json;";
        }else{
            if (getBaseClient() != null) {
                // Loops until a response sets mResponseBody. With numRetries() at 2, failures take
                // mRetriesLeft from 2 to 1, 1 to 0 and 0 to -1, so the third failure ends the run
                // with the timeout code.
                while (mResponseBody == null) {
                    try {                            
                        if (forceFailure) {
                            // Error
                            mRetriesLeft = 0;
                            throw new Exception("Forced failure");
                        }            
                        HttpContext context = new BasicHttpContext();
                        ResponseHandler<Object> handler = new ResponseHandler<Object>() {
                        public Object handleResponse(HttpResponse response)
                        throws ClientProtocolException, IOException {
                        // The context attributes hold the last request and host of any redirect
                        // chain, so joining them gives the URL that actually answered.
                        HttpUriRequest currentReq = (HttpUriRequest) context.getAttribute("http.request");
                        HttpHost currentHost = (HttpHost) context.getAttribute("http.target_host");
                            mCurrentURL = currentHost.toURI() + currentReq.getURI();
                        HttpEntity entity = response.getEntity();
                        // Set before the entity check so that a response without an entity still
                        // ends the loop, with an empty body.
                        mResponseBody = new byte[0];    
                        mResponseCode = response.getStatusLine().getStatusCode();
                        if (entity != null) {
                            Header contentEncoding = entity.getContentEncoding();
                            if (contentEncoding != null) {
                                mResponseEncoding = contentEncoding.getValue();
                            }
                            Header contentType = entity.getContentType();
                            if (contentType != null) {
                                mResponseType = contentType.getValue();
                            }
                                    mResponseBody = EntityUtils.toByteArray(entity);
                                // A negative length means unknown and is accepted. A known length
                                // that differs from the bytes read keeps the body but sets the
                                // code to 0.
                                if (entity.getContentLength() >= 0
                                        && entity.getContentLength() != mResponseBody.length) {
                                    MimamoLog.e(TAG, "Content-Length mismatch with content - "
                                            + mRequest.getURI().toASCIIString());
                                    
                                    mResponseCode = 0;
                                }
                        }                                
                        mResponse = response;
                        return null;
    
                    }
                        };
                         getBaseClient().execute(mRequest, handler, context);
                         mRequest = null;
                        
                    } catch (Exception e) {
                        // Any exception lands here, including one thrown inside the handler.
                        // Fields the handler may already have filled are cleared so the loop tries
                        // again.
                        MimamoLog.e(TAG, "Error executing request '" + path() + "'.");
                        mResponseBody = null;
                        mResponseCode = 0;
                        mResponse = null;
                        mRetriesLeft--;
                        if (mRetriesLeft < 0) {
                            // Delivered by onResponse(), once, unless a timeout result came first.
                            mResponseCode = MimamoError.MIMAMO_TIMEOUT_ERROR;
                            mResponseBody = null;
                            mResponseType = "application/json;";
                            return;
                        }
                    }
                }
            }else{
                    // Reached only when getBaseClient() returns null, which an override can do;
                    // the outcome is reported as a network error.
                    mIsNetworkError = true;
                    mResponseCode = MimamoError.MIMAMO_NETWORK_ERROR;
                    mResponseBody = null;
                    mResponseType = "application/json;";
            }
        }
    }
    public HttpResponse getResponse() {
        return mResponse;
    }
    /**
     * Delivers the stored result once. A network error goes to onNetworkError(); otherwise the
     * code and body go to the subclass unless checkReturnCallBack is set. mResponse is dropped
     * afterwards, so getResponse() then returns null.
     */
    public final void onResponse() {
        if (!mResponded) {
            mResponded = true;
            if (mIsNetworkError) {
                onNetworkError();
                return ;
            }            
            if(!checkReturnCallBack){
                onResponse(mResponseCode, mResponseBody);
                mResponse = null;
            }
        }
    }
    /**
     * Hands this request to the Client for execution.
     */
    public void launch() {
        // getClient() creates the client when it is missing, so the else branch runs only with an
        // override that returns null.
        if (getClient() != null) {
            getClient().makeRequest(this);
        }else{
            onResponse(MimamoError.MIMAMO_UNKNOWN, null);
        }
    }
    /**
     * Called when the Client times out: aborts the pending request and
     * reports the timeout result unless a response was already delivered.
     */
    public void postTimeoutCleanup() {
        final HttpUriRequest req = mRequest;
        mRequest = null;
        if (req != null) {
            // abort() runs on its own thread, so this method does not wait for it; an
            // UnsupportedOperationException from abort() is ignored.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        req.abort();
                    } catch (UnsupportedOperationException unope) {
                    }
                }
            }).start();
        }
        // These fields are overwritten even when a result was already delivered; only the
        // callbacks below are guarded by mResponded.
        mResponseCode = MimamoError.MIMAMO_UNKNOWN;
        mResponseBody = null;
        mResponseType = "application/json;";
        if (!mResponded) {
            mResponded = true;
            // A network error recorded by exec() still takes precedence over the timeout code.
            if (mIsNetworkError) {
                onNetworkError();
                return ;
            }            
            if(!checkReturnCallBack){
                onResponse(mResponseCode, mResponseBody);
                mResponse = null;
            }
        }
    }
    
}
