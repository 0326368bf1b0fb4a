/*
 * Implements Comparator for MimamoChatMessage, so chat message lists can be passed to sorting
 * calls that take one.
 */
package jp.co.velbemex.android.mimamopli.custom.holdheader;

import java.util.Comparator;

import jp.co.velbemex.android.mimamopli.bean.MimamoChatMessage;

public class MessageComparator implements Comparator<MimamoChatMessage> {
	
	@Override
	public int compare(MimamoChatMessage msg1, MimamoChatMessage msg2) {
	    return 0;
	}
}
