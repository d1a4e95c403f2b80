/*
 * Holds nine server and URL settings for one phase. Each is read from a property named
 * svrAddress.<phase>.<FIELD>, with "" passed as the fallback argument. The field initializers
 * first load the REAL entries. The constructor, the only one, then overwrites every field from the
 * given phase. equals and hashCode use eight of the fields and leave out PUSH_SERVER_ADDRESS,
 * while toString prints all nine.
 */
package com.linecorp.lgcore.model;

import com.linecorp.game.commons.android.shaded.google.common.base.Objects;
import com.linecorp.lgcore.util.LGCoreUtil;

public class ServerAddress {
    /**
     * Runs before the constructor body, which always reassigns this field. A caller therefore sees
     * the REAL value only when the phase is REAL.
     */
    public String GAMESERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.GAMESERVER_ADDRESS", "");           // 플랫폼 주소
    public String LGPROXYSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.LGPROXYSERVER_ADDRESS", "");        // 프록시 서버 주소
    public String GUESTAUTHSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.GUESTAUTHSERVER_ADDRESS", "");      // 게스트 인증서버 주소
    public String BILLINGWSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.BILLINGWSERVER_ADDRESS", "");       // 빌링 주소1
    public String SCCSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.SCCSERVER_ADDRESS", "");            // 빌링 주소2
    public String LGTermsUrl = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.LGTermsUrl", "");                   // LGTermsUrl
    public String CDNSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.CDNSERVER_ADDRESS", "");
    public String HTTPS_SERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.HTTPS_SERVER_ADDRESS", "");
    public String PUSH_SERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress.REAL.PUSH_SERVER_ADDRESS", "");

    /**
     * Example: phase "REAL" reads svrAddress.REAL.GAMESERVER_ADDRESS, the same key as the
     * initializer; any other phase string is spliced into the same place. A null phase becomes the
     * text "null" inside each key.
     */
    public ServerAddress(String phase) {
        GAMESERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".GAMESERVER_ADDRESS", "");
        LGPROXYSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".LGPROXYSERVER_ADDRESS", "");
        GUESTAUTHSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".GUESTAUTHSERVER_ADDRESS", "");
        SCCSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".SCCSERVER_ADDRESS", "");
        BILLINGWSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".BILLINGWSERVER_ADDRESS", "");
        LGTermsUrl = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".LGTermsUrl", "");
        CDNSERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".CDNSERVER_ADDRESS", "");
        HTTPS_SERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".HTTPS_SERVER_ADDRESS", "");
        PUSH_SERVER_ADDRESS = LGCoreUtil.getInstance().getProperty("svrAddress." + phase + ".PUSH_SERVER_ADDRESS", "");
    }

    /**
     * Compares eight fields, so two addresses differing only in PUSH_SERVER_ADDRESS are equal. A
     * null field on this side throws NullPointerException. A null field only on the other side
     * gives false.
     */
    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof ServerAddress) {
            ServerAddress temp = (ServerAddress) obj;
            if (this.GAMESERVER_ADDRESS.equals(temp.GAMESERVER_ADDRESS)
                    && this.GUESTAUTHSERVER_ADDRESS.equals(temp.GUESTAUTHSERVER_ADDRESS)
                    && this.BILLINGWSERVER_ADDRESS.equals(temp.BILLINGWSERVER_ADDRESS)
                    && this.SCCSERVER_ADDRESS.equals(temp.SCCSERVER_ADDRESS)
                    && this.LGPROXYSERVER_ADDRESS.equals(temp.LGPROXYSERVER_ADDRESS)
                    && this.LGTermsUrl.equals(temp.LGTermsUrl)
                    && this.CDNSERVER_ADDRESS.equals(temp.CDNSERVER_ADDRESS)
                    && this.HTTPS_SERVER_ADDRESS.equals(temp.HTTPS_SERVER_ADDRESS)) {
                equal = true;
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal objects get equal hashes;
        // Objects.hashCode accepts null values.
        return Objects.hashCode(GAMESERVER_ADDRESS, GUESTAUTHSERVER_ADDRESS, BILLINGWSERVER_ADDRESS, SCCSERVER_ADDRESS, LGPROXYSERVER_ADDRESS, LGTermsUrl, CDNSERVER_ADDRESS, HTTPS_SERVER_ADDRESS);
    }

    @Override
    public String toString() {
        // Writes one "NAME : value" line per field, each ending in CRLF. LGLoginData logs this
        // text when the address is replaced.
        StringBuilder builder = new StringBuilder();
        builder.append("GAMESERVER_ADDRESS : " + GAMESERVER_ADDRESS + "\r\n");
        builder.append("LGPROXYSERVER_ADDRESS : " + LGPROXYSERVER_ADDRESS + "\r\n");
        builder.append("GUESTAUTHSERVER_ADDRESS : " + GUESTAUTHSERVER_ADDRESS + "\r\n");
        builder.append("SCCSERVER_ADDRESS : " + SCCSERVER_ADDRESS + "\r\n");
        builder.append("BILLINGWSERVER_ADDRESS : " + BILLINGWSERVER_ADDRESS + "\r\n");
        builder.append("LGTermsUrl : " + LGTermsUrl + "\r\n");
        builder.append("CDNSERVER_ADDRESS : " + CDNSERVER_ADDRESS + "\r\n");
        builder.append("HTTPS_SERVER_ADDRESS : " + HTTPS_SERVER_ADDRESS + "\r\n");
        builder.append("PUSH_SERVER_ADDRESS : " + PUSH_SERVER_ADDRESS + "\r\n");
        return builder.toString();
    }

}
