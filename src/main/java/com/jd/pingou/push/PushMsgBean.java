/*
 * Holds a push message parsed from JSON by PushReceiver. The outer bean carries the sequence, id,
 * sign, echo data and a message body, and the body carries title, alert text and extras.
 * PushReceiver fills it from the cleaned payload and stamps dateStr with the arrival time.
 * MsgActivity reads it back from an intent extra, which works because every nested type is
 * Serializable.
 */
package com.jd.pingou.push;

import java.io.Serializable;

public class PushMsgBean implements Serializable
{
    /**
     * The only source of what the notification shows: PushReceiver takes title, alert text and
     * extras from here.
     */
    private MsgBodyBean msgBody;
    /**
     * PushReceiver turns this back into JSON for NotificationReceiver's "echo" extra and sends an
     * empty string when it is null.
     */
    private EchoBean echo;
    /**
     * msgSeq and msgId pass unchanged into the intent extras that NotificationReceiver reports
     * with the open event.
     */
    private String msgSeq;
    private String sign;
    private String msgId;
    /**
     * Not filled from the payload: PushReceiver sets it to the local receive time before the
     * notification is built.
     */
    private String dateStr;


    public String getMsgId()
    {
        return msgId;
    }

    public void setMsgId(String msgId)
    {
        this.msgId = msgId;
    }

    public String getDateStr()
    {
        return dateStr;
    }

    public void setDateStr(String dateStr)
    {
        this.dateStr = dateStr;
    }

    public String getMsgSeq()
    {
        return msgSeq;
    }

    public void setMsgSeq(String msgSeq)
    {
        this.msgSeq = msgSeq;
    }

    public MsgBodyBean getMsgBody()
    {
        return msgBody;
    }

    public void setMsgBody(MsgBodyBean msgBody)
    {
        this.msgBody = msgBody;
    }

    public EchoBean getEcho()
    {
        return echo;
    }

    public void setEcho(EchoBean echo)
    {
        this.echo = echo;
    }

    public String getSign()
    {
        return sign;
    }

    public void setSign(String sign)
    {
        this.sign = sign;
    }

    /**
     * TITLE and ALERT become the notification's title and text. EXTRAS may carry an image and a
     * tap url.
     */
    public static class MsgBodyBean implements Serializable
    {
        private String ALERT;
        private int BADGE;
        private EXTRASBean EXTRAS;
        private IOSFIELDSBean IOS_FIELDS;
        private int IOS_PUSH_ALL;
        private int MUTABLE_CONTENT;
        private String TITLE;

        public String getALERT()
        {
            return ALERT;
        }

        public void setALERT(String ALERT)
        {
            this.ALERT = ALERT;
        }

        public int getBADGE()
        {
            return BADGE;
        }

        public void setBADGE(int BADGE)
        {
            this.BADGE = BADGE;
        }

        public EXTRASBean getEXTRAS()
        {
            return EXTRAS;
        }

        public void setEXTRAS(EXTRASBean EXTRAS)
        {
            this.EXTRAS = EXTRAS;
        }

        public IOSFIELDSBean getIOS_FIELDS()
        {
            return IOS_FIELDS;
        }

        public void setIOS_FIELDS(IOSFIELDSBean IOS_FIELDS)
        {
            this.IOS_FIELDS = IOS_FIELDS;
        }

        public int getIOS_PUSH_ALL()
        {
            return IOS_PUSH_ALL;
        }

        public void setIOS_PUSH_ALL(int IOS_PUSH_ALL)
        {
            this.IOS_PUSH_ALL = IOS_PUSH_ALL;
        }

        public int getMUTABLE_CONTENT()
        {
            return MUTABLE_CONTENT;
        }

        public void setMUTABLE_CONTENT(int MUTABLE_CONTENT)
        {
            this.MUTABLE_CONTENT = MUTABLE_CONTENT;
        }

        public String getTITLE()
        {
            return TITLE;
        }

        public void setTITLE(String TITLE)
        {
            this.TITLE = TITLE;
        }

        /**
         * When img is non-empty it is loaded as the bitmap for the custom layout. When url is
         * non-empty it is put into the tap intent, so the web screen opens it.
         */
        public static class EXTRASBean implements Serializable
        {
            private String img;
            private String url;

            public String getImg()
            {
                return img;
            }

            public void setImg(String img)
            {
                this.img = img;
            }

            public String getUrl()
            {
                return url;
            }

            public void setUrl(String url)
            {
                this.url = url;
            }
        }

        /**
         * Declares no fields, so an instance carries no data.
         */
        public static class IOSFIELDSBean implements Serializable
        {
        }
    }

    /**
     * PushReceiver converts this whole object back to JSON for the "echo" extra and does not read
     * any single field.
     */
    public static class EchoBean implements Serializable
    {
        private int BIZ_TYPE;
        private int DEVTYPE;
        private int DEV_CATEGORY;
        private int DEV_SRC;
        private int MSGTYPE;
        private String PLANID;
        private int SERIAL_NO;
        private int SERVTYPE;

        public int getBIZ_TYPE()
        {
            return BIZ_TYPE;
        }

        public void setBIZ_TYPE(int BIZ_TYPE)
        {
            this.BIZ_TYPE = BIZ_TYPE;
        }

        public String getPLANID()
        {
            return PLANID;
        }

        public void setPLANID(String PLANID)
        {
            this.PLANID = PLANID;
        }

        public int getDEV_CATEGORY()
        {
            return DEV_CATEGORY;
        }

        public void setDEV_CATEGORY(int DEV_CATEGORY)
        {
            this.DEV_CATEGORY = DEV_CATEGORY;
        }

        public int getDEV_SRC()
        {
            return DEV_SRC;
        }

        public void setDEV_SRC(int DEV_SRC)
        {
            this.DEV_SRC = DEV_SRC;
        }

        public int getSERIAL_NO()
        {
            return SERIAL_NO;
        }

        public void setSERIAL_NO(int SERIAL_NO)
        {
            this.SERIAL_NO = SERIAL_NO;
        }

        public int getMSGTYPE()
        {
            return MSGTYPE;
        }

        public void setMSGTYPE(int MSGTYPE)
        {
            this.MSGTYPE = MSGTYPE;
        }

        public int getDEVTYPE()
        {
            return DEVTYPE;
        }

        public void setDEVTYPE(int DEVTYPE)
        {
            this.DEVTYPE = DEVTYPE;
        }

        public int getSERVTYPE()
        {
            return SERVTYPE;
        }

        public void setSERVTYPE(int SERVTYPE)
        {
            this.SERVTYPE = SERVTYPE;
        }
    }
}
