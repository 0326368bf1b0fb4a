package jp.co.velbemex.android.mimamopli.billing;

/**
 * Outcome of a billing service call: its response code and a message for the log.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * True when the billing service answered OK (response code 0).
     */
    public boolean isSuccess() {
        // Every non-zero code counts as failure; the message is only used for the log.
        return mResponse == 0;
    }
}
