/*
 * Wakes on a broadcast, looks up the default organization, and asks its web service for pending
 * push notifications for this device token and user. The XML reply is parsed with a SAX handler.
 * Every element whose name starts with DIS_ or ITEM collects its child values into a
 * MemberMessage, and that message is shown through SendNotification when the element closes.
 * onReceive sets the shared context field, and getRegistrationId and the handler both use it, so
 * they rely on onReceive having run first.
 */
package com.lanleza.utility;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lanleza.AppSharedPref;
import com.lanleza.Databases.OrganzationController;
import com.lanleza.InternetCall.RunnableResponce;
import com.lanleza.InternetCall.WSResponce;
import com.lanleza.bean.MemberMessage;
import com.lanleza.bean.OrganizationInfo;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlarmReceiver extends WakefulBroadcastReceiver{

    /**
     * This name is appended to the organization's service URL after a "/" to form the request
     * address.
     */
    private String MehodName="APP_GET_PENDING_PN";
    private Context context;

    public String getRegistrationId() {
        // The token is read from a cached file named RegistrationID in the external cache path.
        String storedToken = CommonFunctions.ReadMessageFromFile(CommonFunctions.GetExternalCatcheFilePath("RegistrationID", context));
        return storedToken;
    }
    @Override
    public void onReceive(Context context1, Intent intent1) {


        context=context1;
        String sql1 = "select * from tblOrganization where isSetDefault = '1'";
        OrganzationController objOrgCtrl = new OrganzationController();
        OrganizationInfo CurrentOrg = objOrgCtrl.GetOrg(sql1,context);
        if(CurrentOrg!=null)
        {
            // Sets the global web service URL to the default organization's URL before the request
            // is made.
            Constants.WSUrl = CurrentOrg.WebService_Url;

            if (CommonFunctions.checkNetworkRechability(context))
            {              new WSResponce(CurrentOrg.WebService_Url+"/"+MehodName,"",new String[]{"DEVICE_TOKEN","ID"},new String[]{getRegistrationId(),GetUserID(context)},responce,WSResponce.METHOD_POST,context).StartInBackGround();
            }
        }
    }


    /**
     * One handler instance keeps Name, Value and obj across its callbacks and is reused for every
     * parse.
     */
    DefaultHandler handler = new DefaultHandler() {
        private String Name;
        private StringBuilder Value = new StringBuilder();
        MemberMessage obj=null;

        @Override
        public InputSource resolveEntity(String publicId, String systemId)
        {
            // external entities are never loaded
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException
        {
            Name=qName;

            // An element starting with DIS_ or ITEM opens a new message. Its child elements fill
            // that message until the matching end tag.
            if (CommonFunctions.HasValue(Name) && (Name.startsWith("DIS_") || Name.startsWith("ITEM"))) {
                obj=new MemberMessage();
            }

            // clear the buffer for the new value
            Value = new StringBuilder();
        }

        @Override
        public void endElement(String uri, String localName, String Name)
                throws SAXException
        {
            // The parameter Name shadows the field, so this tests the tag being closed. Tags
            // closed before any container has opened are ignored.
            if (!CommonFunctions.HasValue(Name) || obj==null) {
                return;
            }
            else if (Name.startsWith("DIS_") || Name.startsWith("ITEM")) {
                // The container's end tag sends the message built from its children.
                new SendNotification(context,obj).Send();
            }
            else if(CommonFunctions.HasValue(Value.toString()))
            {

                // Tag names are matched without regard to case, and only child elements with
                // non-empty text are stored.
                if ("ITEM_CODE".equalsIgnoreCase(Name)) {
                    obj.MESSAGE_ID=Value.toString();
                }
                else if ("PUSH_TITLE".equalsIgnoreCase(Name)) {
                    obj.MESSAGE_TITLE=Value.toString();
                }
                else if ("PUSH_TEXT".equalsIgnoreCase(Name)) {
                    obj.MESSAGE_TEXT=Value.toString();
                }
                else if ("PUSH_MODULE".equalsIgnoreCase(Name)) {
                    obj.ALERT_TYPE=Value.toString();
                }
                else if("MEETING".equalsIgnoreCase(Name)){
                    obj.MEETING=Value.toString();
                }
                else if("SENT_DATE".equalsIgnoreCase(Name)){

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    try {
                        String inputDateText = "";
                        // A value shorter than 19 characters leaves inputDateText empty, so parse
                        // throws. The ParseException goes to DoCatchOperation and SENT_DATE stays
                        // unset.
                        if(CommonFunctions.HasValue(Value.toString()) && Value.toString().length() >= 19)
                            inputDateText=Value.toString().substring(0, 19);
                        obj.SENT_DATE=format.parse(inputDateText);

                    } catch (ParseException e) {
                        CommonFunctions.DoCatchOperation(e);
                    }
                }
            }
        }
        @Override
        public void characters(char[] buffer, int start, int length)
                throws SAXException
        {
            // Text is buffered only once a start tag has set Name. Value is reset at each start
            // tag, so each field gets only its own text.
            if (CommonFunctions.HasValue(Name)) {
                Value.append(buffer, start, length);
            }
        }
    };

    /**
     * Runs when the web call completes, and parses only when Response is non-empty. Parse errors
     * are printed, and notifications sent before the error are kept.
     */
    RunnableResponce responce=new RunnableResponce() {
        public void run() {
            if(CommonFunctions.HasValue(Response))
            {
                try {
                    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
                    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
                    mySAXParser.parse(new InputSource(new StringReader(Response)),handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Returns "" when reading the stored user ID throws. The context argument is not read.
     */
    public String GetUserID(Context context){
        String LoggedInUser = "";
        try {
            LoggedInUser = AppSharedPref.getUserID();
        }catch(Exception exp){

        }

        return LoggedInUser;
    }

}
