/*
 * Parameters for a restore: the confirmation URL, a returnParam value, the PG gateway (PG.DEFAULT
 * unless set), a locale and a progress flag that defaults to true. toString leaves out returnParam
 * and progress.
 */
package jp.quatenex.common.android.billing.restore.model;

import java.util.Locale;

import jp.quatenex.common.android.billing.PG;

public class RestoreRequest {
    public String restoreConfirmUrl = null;
    public String returnParam;
    public PG pg = PG.DEFAULT;
    public Locale locale;
    public boolean progress = true;
    @Override
    public String toString() {
        return "RestoreRequest [restoreConfirmUrl=" + restoreConfirmUrl + ", locale=" + locale + ", pg=" + pg + "]";
    }    
}
