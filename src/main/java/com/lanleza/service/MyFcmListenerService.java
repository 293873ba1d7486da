/*
 * Turns an incoming Firebase data message into a MemberMessage and hands it to SendNotification.
 * The text and title are URL-decoded as UTF-8. The item code may be split into the message ID and
 * the meeting. A missing key throws on toString, and that stops filling the remaining fields, but
 * the notification is still sent with whatever was set.
 */
package com.lanleza.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanleza.bean.MemberMessage;
import com.lanleza.utility.CommonFunctions;
import com.lanleza.utility.SendNotification;

import java.net.URLDecoder;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		remoteMessage.getFrom();
		Map map = remoteMessage.getData();
		MemberMessage Message = new MemberMessage();
		if (map != null) {
			try {
				Message.MESSAGE_ID = map.get("item_code").toString();
				Message.MESSAGE_TEXT = URLDecoder.decode(map.get("push_text").toString(), "UTF-8");
				Message.MESSAGE_TITLE = URLDecoder.decode(map.get("message").toString(), "UTF-8");
				Message.ALERT_TYPE=map.get("push_module").toString();
				// item code may carry the meeting after a "|"
				if(CommonFunctions.HasValue(Message.MESSAGE_ID) && Message.MESSAGE_ID.contains("|")){
					// MEETING must be taken before MESSAGE_ID is cut down: "123|M7" gives MEETING
					// "M7", then MESSAGE_ID "123".
					Message.MEETING=Message.MESSAGE_ID.substring(Message.MESSAGE_ID.indexOf("|")+1);
					Message.MESSAGE_ID=Message.MESSAGE_ID.substring(0,Message.MESSAGE_ID.indexOf("|"));
				}
				// Only the first 19 characters are parsed, which is exactly the
				// yyyy-MM-dd'T'HH:mm:ss part, so fractional seconds or a zone suffix are dropped.
				// Shorter values leave SENT_DATE unset.
				if(CommonFunctions.HasValue(map.get("time").toString()) && map.get("time").toString().length() >= 19)
					Message.SENT_DATE= CommonFunctions.convertStringToDate("yyyy-MM-dd'T'HH:mm:ss",map.get("time").toString().substring(0,19));

			}catch(Exception exp){

			}

			new SendNotification(this,Message).Send();


		}
	}

}
