/*
 * Turns one incoming push alert (a MemberMessage) into either a status-bar notification or, when
 * the app is in the foreground, an in-app broadcast. Send branches on ALERT_TYPE: general alerts
 * and announcements go to sendNotification, CONNECT_MSG goes to sendMessage, and CONNECT or
 * CONNECT_REQ go to sendConnectRequest. The first two handlers skip messages already present in
 * their local tables and save new ones, then summarise unread rows. Each handler that posts calls
 * createNotification, which checks whether the app is running and builds the tap intent through
 * getPendingIntent and getIntent. Display strings come from the resource-message table through
 * getMessage, and the context and message given to the constructor are shared by all methods.
 */
package com.lanleza.utility;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.MainDB;
import com.lanleza.Databases.MainMenuDB;
import com.lanleza.Databases.MemberMessagesDB;
import com.lanleza.Databases.MessagesDB;
import com.lanleza.Databases.RequestsDB;
import com.lanleza.Databases.ResourceMessagesDB;
import com.lanleza.HomeScreen;
import com.lanleza.MemberSuiteActivity;
import com.lanleza.R;
import com.lanleza.bean.MemberMessage;
import com.lanleza.bean.ResourceMessages;
import com.lanleza.parser.UserInfoParser;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SendNotification {

    /**
     * Set only inside createNotification, just before a notification is posted.
     */
    private NotificationManager mNotificationManager;
    private MemberMessage obj = null;
    private Context context = null;
    /**
     * These ids serve as both the NotificationManager id and the PendingIntent request code, so a
     * new notification for a module replaces the one already shown for it; getIntent maps them to
     * Module extras 2, 14 and 3.
     */
    public final static int ALERT_MODULE = 1;
    public final static int CONNECT_MODULE = 2;
    public final static int EVENT_MODULE = 3;

    public SendNotification(Context context, MemberMessage obj) {
        this.obj = obj;
        this.context = context;
        // Send reads the notification switch from AppSharedPref, so it must be initialised before
        // Send runs.
        AppSharedPref.Inisialize(this.context);
    }

    /**
     * Nothing is shown if the message or its ALERT_TYPE is null or if notifications are switched
     * off in preferences; any type other than ANNOUNCE is also dropped when no user ID is stored.
     */
    public void Send() {
        if (obj != null && obj.ALERT_TYPE != null
                && AppSharedPref.getAppNotification()) {

            if (obj.ALERT_TYPE
                    .equalsIgnoreCase("ANNOUNCE")) {
                sendNotification(obj);
            } else {
                UserInfoParser parser = new UserInfoParser(context);
                // Overwrites whatever MEMBER_ID arrived with the stored user's ID, so later checks
                // depend on the local login, not on the payload.
                obj.MEMBER_ID = parser.getString("ID");
                parser.close();
                if (CommonFunctions.HasValue(obj.MEMBER_ID)) {
                    if (obj.ALERT_TYPE
                            .equalsIgnoreCase("APPOINTMENTS")) {
                        // Appointment alerts carry their display text in MESSAGE_ID, so it is
                        // copied into MESSAGE_TEXT before posting.
                        obj.MESSAGE_TEXT = obj.MESSAGE_ID;
                        sendNotification(obj);
                    } else if (obj.ALERT_TYPE
                            .equalsIgnoreCase("CONNECT_MSG")) {
                        // For chat messages the sender id travels in MESSAGE_TITLE; it replaces
                        // MEMBER_ID so sendMessage stores it as the member.
                        obj.MEMBER_ID = obj.MESSAGE_TITLE;
                        sendMessage(obj);
                    } else if (obj.ALERT_TYPE
                            .equalsIgnoreCase("CONNECT")
                            || obj.ALERT_TYPE
                            .equalsIgnoreCase("CONNECT_REQ")) {
                        sendConnectRequest(obj);
                    } else {
                        sendNotification(obj);
                    }
                }
            }
        }
    }

    private void sendNotification(MemberMessage Message) {
        MemberMessagesDB memberdb = new MemberMessagesDB(context);
        // A row matching both MESSAGE_ID and ALERT_TYPE means the alert was already handled, so
        // nothing new is posted for it.
        Cursor cur = memberdb.FetchFromID(new String[] { Message.MESSAGE_ID,
                Message.ALERT_TYPE });
        int count = 0;
        if (cur != null && cur.getCount() > 0)
            count = cur.getCount();
        if (count < 1) {
            int numMessages = 0;
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Announcements and alerts with a member ID are stored so they count as unread;
            // otherwise only the title is added as an inbox line, with the literal "<br />"
            // stripped.
            if (!Message.ALERT_TYPE
                    .equalsIgnoreCase("ANNOUNCE")
                    && !CommonFunctions.HasValue(Message.MEMBER_ID)) {
                numMessages++;
                inboxStyle.addLine(Html.fromHtml(Message.MESSAGE_TITLE
                        .replace("<br />", "").trim()));
            } else
                memberdb.MemberMessagesInsert(Message);
            // The unread count from the table decides the layout: with 0 or 1 unread a plain
            // notification is posted, with 2 or more the inbox style is attached.
            numMessages = memberdb.MemberUnreadMemberMessageCount();
            Cursor c = memberdb.MemberGetUnreadMessage();
            inboxStyle.setBigContentTitle(context.getString(R.string.app_name));
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int i = 0;
                // The do-while always adds the first row and stops after min(3, numMessages)
                // lines; with 5 unread, lines are added at i = 0, 1 and 2, so three titles show.
                do {
                    inboxStyle.addLine(Html.fromHtml(MainDB.getString(c,
                            "ALERT_TITLE").replace(
                            "<br />", "").trim()));
                    i++;
                } while (c.moveToNext() && i < Math.min(3, numMessages));
            }
            inboxStyle.setSummaryText(getMessage(context, "APP_New_Alert"));
            memberdb.cursorDeactivate(c);
            createNotification(
                    numMessages,
                    ALERT_MODULE,
                    Message.ALERT_TYPE,
                    Message.MESSAGE_ID,
                    "",
                    (numMessages <= 1 ? null : inboxStyle),
                    Message.MESSAGE_TITLE);
        }
        // The lookup cursor is released whether or not a notification was posted.
        memberdb.cursorDeactivate(cur);
        memberdb.close();
    }

    private void sendConnectRequest(MemberMessage Message) {
        RequestsDB rdb = new RequestsDB(context);
        // A CONNECT_REQ is posted as is; a plain CONNECT is first recorded as a received request
        // with status "S" so the pending count includes it.
        if (Message.ALERT_TYPE
                .equalsIgnoreCase("CONNECT_REQ")) {
            createNotification(
                    0,
                    CONNECT_MODULE,
                    Message.ALERT_TYPE,
                    Message.MESSAGE_TITLE,
                    Message.MEETING,
                    null,
                    Message.MESSAGE_TEXT);
        } else {
            rdb.ReceiveRequest(Message.MESSAGE_TITLE, "S", Message.MEETING);
            int count = rdb.GetRequestCount();
            String req = getMessage(context, "APP_Connect_Req");
            // The {COUNT} placeholder in the resource text gets the pending count, for example 3;
            // with a count below 1 the original MESSAGE_TEXT is shown instead.
            req = req.replace("{COUNT}", count + "");
            createNotification(
                    0,
                    CONNECT_MODULE,
                    Message.ALERT_TYPE,
                    Message.MESSAGE_TITLE,
                    Message.MEETING,
                    null,
                    count < 1 ? Message.MESSAGE_TEXT
                            : req);
        }
        rdb.close();
    }

    private void sendMessage(MemberMessage Message) {
        MessagesDB rdb = new MessagesDB(context);
        // Duplicate check is by MESSAGE_ID alone; a known id skips storing and notifying.
        Cursor cur = rdb.FetchFromID(Message.MESSAGE_ID);
        int count = 0;
        if (cur != null && cur.getCount() > 0)
            count = cur.getCount();
        if (count < 1) {
            String UserName;

            // MESSAGE_TEXT is expected as "name: body" and must not be null; "Ann: hi" gives name
            // "Ann" and body "hi", while text without a colon serves as both name and body,
            // because indexOf returns -1 and substring starts at 0.
            if (Message.MESSAGE_TEXT.indexOf(":") != -1) {
                UserName = Message.MESSAGE_TEXT.substring(0,
                        Message.MESSAGE_TEXT.indexOf(":")).trim();
            } else {
                UserName = Message.MESSAGE_TEXT;
            }

            // Removes the "You are Connected with " prefix; the stripped name is stored as sender
            // only when the text has no colon, otherwise the raw part before the colon is stored.
            if (CommonFunctions.HasValue(UserName))
				UserName = UserName.replaceAll("You are Connected with ", "");

            rdb.InsertMessage(
                    Message.MESSAGE_ID,
                    Message.MEMBER_ID,
                    Message.MESSAGE_TEXT.substring(
                            Message.MESSAGE_TEXT.indexOf(":") + 1).trim(),
                    false,
                    CommonFunctions.convertDateToString(
                            "yyyy-MM-dd'T'HH:mm:ss", Message.SENT_DATE),
                    Message.MESSAGE_TEXT.indexOf(":") != -1 ? Message.MESSAGE_TEXT
                            .substring(0, Message.MESSAGE_TEXT.indexOf(":"))
                            .trim()
                            : UserName, Message.MEETING);

            // count is reused here for the number of unread messages across the store, which feeds
            // the {COUNT} text and the line limit.
            count = rdb.GetNewMessageCount();
            Cursor c = rdb.getUnreadMessages();
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(R.string.app_name));
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                int i = 0;
                // At most min(5, count) lines: rows whose MESSAGE_TYPE is "CONNECED" show only the
                // message, rows with a FULL_NAME show "name: message", and the rest show only the
                // message.
                do {
                    if (c.getColumnIndex("MESSAGE_TYPE") != -1
                            && MainDB
                            .getString(c, "MESSAGE_TYPE")
                            .equalsIgnoreCase("CONNECED"))
                        inboxStyle.addLine(MainDB.getString(c,
                                "MESSAGE"));
                    else if (CommonFunctions.HasValue(MainDB.getString(c,
                            "FULL_NAME")))
                        inboxStyle.addLine(MainDB.getString(c,
                                "FULL_NAME")
                                + ": "
                                + MainDB.getString(c,
                                "MESSAGE"));
                    else
                        inboxStyle.addLine(MainDB.getString(c,
                                "MESSAGE"));
                    i++;
                } while (c.moveToNext() && i < Math.min(5, count));
            }
            inboxStyle.setSummaryText(getMessage(context, "APP_New_Message"));
            rdb.cursorDeactivate(c);

            String msg = getMessage(context, "APP_Unread_msg");
            msg = msg.replace("{COUNT}", count + "");
            // The meeting code picks the notification id, so directory chats and event chats
            // replace their own notifications separately.
            int module = getMeetingCode(Message.MEETING);
            createNotification(
                    0,
                    module,
                    Message.ALERT_TYPE,
                    Message.MESSAGE_TITLE,
                    Message.MEETING,
                    inboxStyle,
                    count < 1 ? Message.MESSAGE_TEXT
                            : msg);
        }
        rdb.cursorDeactivate(cur);
        rdb.close();
    }

    /**
     * "DIRECTORY", "DIRECTORY_OLD", null or empty codes give CONNECT_MODULE (2); any other
     * non-empty code gives EVENT_MODULE (3).
     */
    private int getMeetingCode(String code) {
        if ("DIRECTORY".equals(code)
                || "DIRECTORY_OLD".equals(code))
            return CONNECT_MODULE;
        else if (CommonFunctions.HasValue(code)
                && !code.equals("DIRECTORY"))
            return EVENT_MODULE;
        else
            return CONNECT_MODULE;
    }

    void createNotification(int numMessages, int Noti_ID, String Type,
                            String USERID, String MEETING, NotificationCompat.InboxStyle inboxStyle,
                            String ContentText) {

        boolean appRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Before Lollipop the foreground check reads the package of the top activity in the most
        // recent task; later versions check every process marked IMPORTANCE_FOREGROUND.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = am
                    .getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList
                    .get(0);

            ComponentName componentInfo = runningTaskInfo.topActivity;
            appRunning = componentInfo.getPackageName().contains(
                    context.getPackageName());
        } else {

            final Set<String> activePackages = new HashSet<>();
            final List<ActivityManager.RunningAppProcessInfo> processInfos =
                    am.getRunningAppProcesses();
            // Packages from all foreground processes build up in one set, so once the app's
            // package has been seen appRunning stays true for the rest of the loop.
            for (final ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    activePackages.addAll(Arrays
                            .asList(processInfo.pkgList));
                    appRunning = activePackages
                            .contains(context.getPackageName());
                }
            }

        }

        // When running, no notification is posted; a broadcast whose action is "GCM_MESSAGE" plus
        // the package name carries the AlertType so open screens can react.
        if (appRunning) {
            context.sendBroadcast(new Intent("GCM_MESSAGE"
                    + context.getApplicationContext().getPackageName())
                    .putExtra("AlertType", Type));
        } else {
            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    context)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.icon)
                    .setDefaults(24)
                    .setOnlyAlertOnce(true).setSound(soundUri);
            if (inboxStyle != null)
                mBuilder.setStyle(inboxStyle);

            mBuilder.setContentText(ContentText);

            // Zero leaves the builder's number unset; only sendNotification passes a count here.
            if (numMessages > 0)
                mBuilder.setNumber(numMessages);

            // The badge is updated before the notification is posted.
            CommonFunctions.setBadge(context);
            mBuilder.setContentIntent((getPendingIntent(Noti_ID, Type, USERID,
                    MEETING)));
            // Posting with an id already in use replaces that notification instead of adding one.
            mNotificationManager.notify(Noti_ID, mBuilder.build());
        }

    }

    /**
     * Opens and closes its own MainMenuDB to check whether the CONNECT module is visible.
     */
    public boolean isConnectVisible() {
        MainMenuDB mdb = new MainMenuDB(context);
        boolean isVisible = mdb.isModuleVisible("CONNECT");
        mdb.close();
        return isVisible;
    }

    public boolean isConnectEnabled() {
        UserInfoParser parser = new UserInfoParser(context);
        // True only when the stored CONNECT_PROFILE value equals "true", ignoring case.
        boolean s = parser.getString("CONNECT_PROFILE")
                .equalsIgnoreCase("true");
        parser.close();
        return s;
    }

    PendingIntent getPendingIntent(int ID, String Type, String USERID,
                                   String MEETING) {
        // The module id is the request code, so each module keeps its own pending intent.
        return PendingIntent.getActivity(context, ID,
                getIntent(ID, Type, USERID, MEETING, true),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_CANCEL_CURRENT);
    }

    Intent getIntent(int ID, String Type, String USERID, String MEETING,
                     boolean addflag) {
        Intent intent = new Intent();
        MainMenuDB mdb = new MainMenuDB(context);
        // An empty main-menu table sends the tap to MemberSuiteActivity; otherwise it opens
        // HomeScreen.
        if (mdb.GetCount() < 1)
            intent.setClass(context, MemberSuiteActivity.class);
        else
            intent.setClass(context, HomeScreen.class);
        mdb.close();
        // Module extra: ALERT_MODULE gives 2, CONNECT_MODULE gives 14, and any other id, including
        // EVENT_MODULE, gives 3.
        intent.putExtra("Module",
                (ID == ALERT_MODULE ? 2 : (ID == CONNECT_MODULE ? 14 : 3)));
        intent.putExtra("AlertType", Type);
        intent.putExtra("USERID", USERID);
        intent.putExtra("MEETING", MEETING);
        // With addflag the activity starts in a new, cleared task, as required when launching from
        // outside an activity.
        if (addflag)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public String getMessage(Context c, String Code) {
        // Returns RESOURCE_TEXT as the bean leaves it when the code has no row.
        return getResourceMessage(c, Code).RESOURCE_TEXT;
    }

    public ResourceMessages getResourceMessage(Context c, String Code) {
        ResourceMessagesDB rDB = new ResourceMessagesDB(c);
        Cursor cur = rDB.FetchResourceMessages(Code);
        ResourceMessages rMess = new ResourceMessages();
        // Any exception while reading the row is swallowed, leaving the bean with whatever fields
        // were already set; the cursor and database are still released afterwards.
        if (cur != null) {
            try {

                if (cur.getCount() > 0) {
                    rMess.RESOURCE_CODE = MainDB.getString(cur,
                            "RESOURCE_CODE");
                    rMess.RESOURCE_TEXT = MainDB.getString(cur,
                            "RESOURCE_TEXT");
                }
            } catch (Exception ex) {
            }
        }
        rDB.cursorDeactivate(cur);
        rDB.close();
        return rMess;
    }

}
