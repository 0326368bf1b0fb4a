package jp.co.velbemex.android.mimamopli.request.client.escape;

/**
 * Base class for escapers.
 */
public abstract class Escaper {
    /**
     * エスケープ処理
     *
     * @param inStr
     *            エスケープ処理対象となる文字列
     * @return エスケープされた後の文字列
     */
    public abstract String escape(String inStr);
}
