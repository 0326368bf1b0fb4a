package jp.co.velbemex.android.mimamopli.custom;

import java.util.Comparator;

import jp.co.velbemex.android.mimamopli.bean.MimamoUser;

/**
 * Sorts users by status, highest first. Equal statuses, and a null user, compare as 0.
 */
public class UserComparator implements Comparator<MimamoUser> {

    @Override
    public int compare(MimamoUser lhs, MimamoUser rhs) {
        int result = 0;
        if (lhs != null && rhs != null) {
            int lhsStatus = lhs.getStatus();
            int rhsStatus = rhs.getStatus();
            result = (lhsStatus > rhsStatus ? -1 : (lhsStatus < rhsStatus ? 1 : 0));
        }

        return result;
    }
}
