/*
 * Shows incoming push messages as notifications through PushNotifier, but only when the network
 * check passes and the message is not blank; otherwise the message is dropped.
 */
package jp.co.solnevan.shiftboard.service;

import app.util.StringUtils;

import jp.co.solnevan.shiftboard.util.AppUtils;
import jp.co.solnevan.shiftboard.util.PushNotifier;

import calvizo.pusna.push.LegacyMessagingService;

public class SBGcmIntentService extends LegacyMessagingService {

    @Override
    protected void showNotification(String m) {
    	if (AppUtils.isNetworkReady(this)) {
    		String message = m;
	    	if (!StringUtils.isBlank(message)) {
	    		PushNotifier.dispatchNotice(this, message);
	    	}
    	}
    }
}
