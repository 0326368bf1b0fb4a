/*
 * Adapts the base request to JSON replies: it asks for application/json and leaves requestType()
 * empty, so the URL is the base plus the path. The stored result becomes either onSuccess with a
 * parsed object or onFailure with a MimamoError. Subclasses override the empty onSuccess and
 * onFailure hooks and still supply path() and method().
 */
package jp.co.velbemex.android.mimamopli.request;

import jp.co.velbemex.android.mimamopli.exception.MimamoError;
import jp.co.velbemex.android.mimamopli.util.MimamoLog;
import jp.co.velbemex.android.mimamopli.util.Utils;

import org.apache.http.client.methods.HttpUriRequest;

public abstract class JSONRequest extends BaseRequest{
    private static final String CONTENT_TYPE = "application/json";
	@Override
	protected HttpUriRequest generateRequest() {
		HttpUriRequest req = super.generateRequest();
		req.addHeader("Accept", CONTENT_TYPE);
		return req;
	}
	@Override
    public String requestType() {
        return "";
    }
    public void onSuccess(Object obj){};
	public void onFailure(MimamoError error){};	
	public JSONRequest() {
		super();
	}

	public JSONRequest(OrderedArgList args) {
		super(args);
	}

	@Override
	public void onNetworkError() {
		onFailure(new MimamoError(MimamoError.MIMAMO_NETWORK_ERROR,0,0,"No Internet connection"));
	}

	@Override
	public void onResponse(int responseCode, byte[] body) {
		MimamoLog.d("OK", "Error code: onSuccess1");
		// postTimeoutCleanup() and the null-client branch of launch() both deliver MIMAMO_UNKNOWN,
		// so both end here.
		if (responseCode == MimamoError.MIMAMO_UNKNOWN) {
			onFailure(new MimamoError(MimamoError.MIMAMO_UNKNOWN, responseCode, 0, "Object Client is null."));
			MimamoLog.d("OK", "Error code: MIMAMO_UNKNOWN");
		}else{
			// The HTTP status is not checked. A retry timeout and an empty reply both take this
			// branch, while any non-empty body goes on to parsing.
			if (body == null || body.length <= 0) {
				onFailure(new MimamoError(MimamoError.MIMAMO_TIMEOUT_ERROR, responseCode, 0,
						"\ufffdT\ufffd[\ufffdo\ufffd\u0310\u0691\ufffd\ufffd\u024e\ufffd\ufffds\ufffd\ufffd\ufffd\u0702\ufffd\ufffd\ufffd\ufffdB\ufffd\ufffd\ufffd\u0502\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\ufffd\ufffd\ufffdx\ufffd\ufffd\ufffd\ufffd\ufffd\u0102\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"));
				MimamoLog.d("OK", "Error code: MIMAMO_TIMEOUT_ERROR");
			} else {
				Object obj = parseJson(body);
				// A null from parseJson counts as a server error; override parseJson to change how
				// the bytes become an object.
				if (obj != null) {
					onSuccess(obj);
					MimamoLog.d("OK", "Error code: onSuccess");
				} else {
					onFailure(new MimamoError(MimamoError.MIMAMO_SERVER_ERROR, responseCode, 0, "Server error. Please try again later."));
					MimamoLog.d("OK", "Error code: MIMAMO_SERVER_ERROR");
				}
			}			
		}
	}

	
	protected Object parseJson(byte[] bodyStream) {
		return Utils.getObjFromJson(bodyStream);
	}
}
