/*
 * Holds the payload that arrives with a notification click in PushReceiver.onClickMessage, a
 * slimmer shape than PushMsgBean. MSG carries title, alert and an optional url. MSGSEQ, MSGID and
 * ECHO are copied into the intent for NotificationReceiver. ECHO mirrors PushMsgBean.EchoBean
 * field for field but is a separate type, and every class is Serializable like its counterpart.
 */
package com.jd.pingou.push;

import java.io.Serializable;

public class ThirdMsgBean implements Serializable
{
    /**
     * onClickMessage reads only EXTRAS.url from this; TITLE and ALERT are parsed, but the click
     * path does not show them.
     */
    private MSGBean MSG;
    /**
     * APPID, DEVTYPE and MSGTYPE are not read by onClickMessage, which takes the device model from
     * RomUtil instead.
     */
    private int APPID;
    private ECHOBean ECHO;
    private int DEVTYPE;
    /**
     * MSGSEQ and MSGID are strings and pass unchanged into the "msgSeq" and "msgId" extras.
     */
    private String MSGSEQ;
    private int MSGTYPE;
    private String MSGID;

    public MSGBean getMSG()
    {
        return MSG;
    }

    public void setMSG(MSGBean MSG)
    {
        this.MSG = MSG;
    }

    public int getAPPID()
    {
        return APPID;
    }

    public void setAPPID(int APPID)
    {
        this.APPID = APPID;
    }

    public ECHOBean getECHO()
    {
        return ECHO;
    }

    public void setECHO(ECHOBean ECHO)
    {
        this.ECHO = ECHO;
    }

    public int getDEVTYPE()
    {
        return DEVTYPE;
    }

    public void setDEVTYPE(int DEVTYPE)
    {
        this.DEVTYPE = DEVTYPE;
    }

    public String getMSGSEQ()
    {
        return MSGSEQ;
    }

    public void setMSGSEQ(String MSGSEQ)
    {
        this.MSGSEQ = MSGSEQ;
    }

    public int getMSGTYPE()
    {
        return MSGTYPE;
    }

    public void setMSGTYPE(int MSGTYPE)
    {
        this.MSGTYPE = MSGTYPE;
    }

    public String getMSGID()
    {
        return MSGID;
    }

    public void setMSGID(String MSGID)
    {
        this.MSGID = MSGID;
    }

    /**
     * Unlike PushMsgBean's body, its EXTRAS has no image field, so a click can never carry an
     * image.
     */
    public static class MSGBean implements Serializable
    {
        private String ALERT;
        private EXTRASBean EXTRAS;
        private String TITLE;

        public String getALERT()
        {
            return ALERT;
        }

        public void setALERT(String ALERT)
        {
            this.ALERT = ALERT;
        }

        public EXTRASBean getEXTRAS()
        {
            return EXTRAS;
        }

        public void setEXTRAS(EXTRASBean EXTRAS)
        {
            this.EXTRAS = EXTRAS;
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
         * A missing or empty url leaves the "url" extra unset, and NotificationReceiver then opens
         * only the base screen.
         */
        public static class EXTRASBean implements Serializable
        {
            private String url;

            public String getUrl()
            {
                return url;
            }

            public void setUrl(String url)
            {
                this.url = url;
            }
        }
    }

    /**
     * Converted back to JSON whole for the "echo" extra; when it is absent, an empty string is
     * sent instead.
     */
    public static class ECHOBean implements Serializable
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

        public int getSERIAL_NO()
        {
            return SERIAL_NO;
        }

        public void setSERIAL_NO(int SERIAL_NO)
        {
            this.SERIAL_NO = SERIAL_NO;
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
