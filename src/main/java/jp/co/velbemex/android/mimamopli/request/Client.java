package jp.co.velbemex.android.mimamopli.request;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import jp.co.velbemex.android.mimamopli.util.MimamoLog;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP client all requests share. makeRequest runs the request on a worker thread and hands
 * its result to the main thread; a request still running after its timeout is cancelled and
 * reported as timed out.
 */
public class Client extends DefaultHttpClient {
    /**
     * Connect and read timeout of one attempt, so that the attempts of a request (BaseRequest
     * retries twice) fit in its 20 s timeout.
     */
    private static final int ATTEMPT_TIMEOUT = 6000;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Client");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Client() {
        super();
        HttpConnectionParams.setConnectionTimeout(getParams(), ATTEMPT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(getParams(), ATTEMPT_TIMEOUT);
        // BaseRequest does the retrying itself.
        setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
    }

    /**
     * A pooled connection manager, as one client serves requests running at the same time.
     */
    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault());
        manager.setDefaultMaxPerRoute(8);
        return manager;
    }

    /**
     * Runs request.exec on a worker thread, then its onResponse on the main thread; after
     * request.timeout() ms a request not yet finished gets postTimeoutCleanup on the main thread.
     */
    public void makeRequest(final BaseRequest request) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Future<?> future = mExecutor.submit(new Runnable() {
            public void run() {
                try {
                    request.exec(false);
                } catch (RuntimeException ex) {
                    // A request that cannot be built still gets its (failed) response.
                    MimamoLog.exception(ex);
                }
                mainHandler.post(new Runnable() {
                    public void run() {
                        request.onResponse();
                    }
                });
            }
        });
        request.setFuture(future);
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                if (!future.isDone()) {
                    future.cancel(true);
                    request.postTimeoutCleanup();
                }
            }
        }, request.timeout());
    }
}
