package jp.co.velbemex.android.mimamopli.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * The arguments of a request, in the order they were put.
 */
public class OrderedArgList {
    private final List<NameValuePair> mArgs = new ArrayList<NameValuePair>();

    public void put(String name, String value) {
        mArgs.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getArgs() {
        return mArgs;
    }

    /**
     * @return the arguments as a URL-encoded query string (UTF-8), or null when there are none
     */
    public String getArgString() {
        if (mArgs.isEmpty()) {
            return null;
        }
        return URLEncodedUtils.format(mArgs, "UTF-8");
    }
}
