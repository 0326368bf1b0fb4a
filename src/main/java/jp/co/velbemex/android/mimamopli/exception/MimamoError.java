/*
 * Holds one error's outcome code and message, plus the HTTP status and API code that went with it,
 * and defines the int constants used as outcome codes. The shorter constructors leave the HTTP
 * status at 0 and the API code at its field default of 0. Only the four-argument constructor or
 * setApiCode sets an API code. Every field can be changed after construction through its setter.
 */
package jp.co.velbemex.android.mimamopli.exception;

/**
 * Mimamoの独自エラークラス
 *
 */
public class MimamoError {
	/**
	 * An HTTP status value, unlike the constants below, which are outcome codes stored in mCode.
	 */
	public static final int MIMAMO_HTTP_STATUS_SUCCESS = 200;
	
	public static final int MIMAMO_SUCCESS = 0;
	public static final int MIMAMO_FAIL = 1;
	
	public static final int MIMAMO_NETWORK_ERROR = 1001;
	public static final int MIMAMO_TIMEOUT_ERROR = 1002;
	public static final int MIMAMO_SERVER_ERROR = 1003;
	
	public static final int MIMAMO_UNKNOWN = 9000;
	
	/** エラーコード */
	private int mCode;
	/** エラーメッセージ */
	private String message;
	
	/** HTTPレスポンスのステータスコード */
	private int mHttpCode;
	
    /** APIのコード */
    private int mApiCode;
	
	public MimamoError (int code) {
		// Delegates with a null message, so getMessage can return null.
		this(code, null);
	}

	public MimamoError (int code, String msg) {
		mCode = code;
		mHttpCode = 0;
		message = msg;
	}

	public MimamoError (int code, int httpStatusCode, String msg) {
		mCode = code;
		mHttpCode = httpStatusCode;
		message = msg;
	}

	/**
	 * Sets an API code along with the code, status and message.
	 */
	public MimamoError (int code, int httpStatusCode,  int apiCode, String msg) {
		mCode = code;
		mHttpCode = httpStatusCode;
		message = msg;
		
		mApiCode = apiCode;
	}

	public int getCode() {
		return mCode;
	}

	public void setCode(int mCode) {
		this.mCode = mCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

    public int getHttpCode() {
        return mHttpCode;
    }

    public void setHttpCode(int httpCode) {
        this.mHttpCode = httpCode;
    }

	public void setApiCode(int apiCode) {
		mApiCode = apiCode;
	}

	public int getApiCode() {
		return mApiCode;
	}
}
