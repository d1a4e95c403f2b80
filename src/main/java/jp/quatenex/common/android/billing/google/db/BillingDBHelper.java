/*
 * SQLite store of Google purchases still waiting for a server confirm or a consume, one row per
 * order id holding its confirm data, a purchase step and a time. Every public method is
 * synchronized on the helper object, opens the database, does its work and closes it before
 * returning. insertOrUpdate writes or advances a row, the select methods rebuild PurchaseDbData
 * objects from rows, and deleteByOrderId or deleteTable remove them. Moving from one schema
 * version to another discards all stored rows.
 */
package jp.quatenex.common.android.billing.google.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.quatenex.common.android.billing.PG;
import jp.quatenex.common.android.billing.commons.BillingLog;
import jp.quatenex.common.android.billing.google.model.ConfirmInfoGoogleV3;
import jp.quatenex.common.android.billing.google.model.PurchaseDbData;

public final class BillingDBHelper extends SQLiteOpenHelper {
    private static final String GOOGLE_PURCHASE_TABLE = "google_purchase";
    private static final String BILLING_DB = "billing_pref.db";
    /**
     * Raising this version triggers onUpgrade, which drops the table along with its pending rows.
     */
    private static final int BILLING_DB_VER = 2;
    private static BillingLog log = new BillingLog("billing_plugin_google");

    public BillingDBHelper(Context context) {
        super(context, BILLING_DB, null, BILLING_DB_VER);
    }

    /**
     * Order id is the primary key, so at most one row exists per order and a second insert of the
     * same id fails; insertOrUpdate therefore queries before inserting.
     */
    private void createTable(SQLiteDatabase db) {
        StringBuilder mCreateTableBuilder  = new StringBuilder();
        mCreateTableBuilder.append("CREATE TABLE ").append(GOOGLE_PURCHASE_TABLE)
        .append(" (")
        .append(BillingPrefColumns.COL_ORDER_ID).append(" STRING PRIMARY KEY,")
        .append(BillingPrefColumns.COL_PRODUCT_ID).append(" STRING,")
        .append(BillingPrefColumns.COL_USER_ID).append(" STRING,")
        .append(BillingPrefColumns.COL_CONFIRM_URL).append(" STRING,")
        .append(BillingPrefColumns.COL_SIGNED_DATA).append(" STRING,")
        .append(BillingPrefColumns.COL_SIGNATURE).append(" STRING,")
        .append(BillingPrefColumns.COL_PURCHASE_TOKEN).append(" STRING,")
        .append(BillingPrefColumns.COL_IAB_VERSION).append(" STRING,")
        .append(BillingPrefColumns.COL_CONSUMABLE).append(" INTEGER,")
        .append(BillingPrefColumns.COL_PURCHASE_STEP).append(" INTEGER,")
        .append(BillingPrefColumns.COL_PURCHASE_TIME).append(" LONG")
        .append(");");
        db.execSQL(mCreateTableBuilder.toString());
    }

    private void dropTable(SQLiteDatabase db) {
        String mDropBillingTable = "DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE;
        log.debug(mDropBillingTable);
        db.execSQL(mDropBillingTable);
    }
    
    /**
     * column order_id
     */
    public synchronized void deleteByOrderId(String orderId) {
    	SQLiteDatabase db = null;
    	try {
    		db = getWritableDatabase();
            // The id is quoted and escaped with sqlEscapeString; String.valueOf turns a null id
            // into the text "null", which matches only a row stored with that text.
            String where = String.format("%s=%s", BillingPrefColumns.COL_ORDER_ID, DatabaseUtils.sqlEscapeString(String.valueOf(orderId)));
            // Deleting an id that is not present changes nothing and raises no error.
            db.delete(GOOGLE_PURCHASE_TABLE, where, null);
        } catch (SQLiteException e) {
            log.error("deleteByOrderId", e);
        } finally {
    		if (db != null) {
    			db.close();
    		}
    	}
    }
    
    /**
     * Clears the data by dropping and recreating the table rather than deleting rows; a SQLite
     * failure is swallowed and the database is still closed.
     */
    public synchronized void deleteTable() {
    	SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // 데이터 삭제
            dropTable(db);
            createTable(db);
        } catch (SQLiteException e) {
            return;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
    
    /**
     * Upsert keyed on order id. An existing row only has its purchase step changed, so its time
     * and confirm data stay as first stored; a missing row is inserted in full with the current
     * time, not a time carried in purchaseDbData.
     */
    public synchronized void insertOrUpdate(PurchaseDbData purchaseDbData) {
        ConfirmInfoGoogleV3 ci = purchaseDbData.ci;
        int purchaseStep = purchaseDbData.purchaseStep;
        String selection = String.format("%s=%s", BillingPrefColumns.COL_ORDER_ID, DatabaseUtils.sqlEscapeString(String.valueOf(ci.nhnOrderId)));
        Cursor result = null;
        SQLiteDatabase db = null;
        
        try {
            db = getWritableDatabase();
            // Only the order id column is fetched; whether any row matches decides between update
            // and insert.
            result = db.query(GOOGLE_PURCHASE_TABLE, new String[] { BillingPrefColumns.COL_ORDER_ID }, selection, null, null, null, null);
        } catch (Exception e) {
            log.error("insertOrUpdate query error ", e);
            return;
        }
        
        if (result != null && result.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put(BillingPrefColumns.COL_PURCHASE_STEP, purchaseStep);
            db.update(GOOGLE_PURCHASE_TABLE, values, selection, null);
        } else {
            // 데이터가 아예 없으면
            ContentValues values = new ContentValues();
            values.put(BillingPrefColumns.COL_ORDER_ID, ci.nhnOrderId);
            values.put(BillingPrefColumns.COL_PRODUCT_ID, ci.productId);
            values.put(BillingPrefColumns.COL_USER_ID, ci.userId);
            values.put(BillingPrefColumns.COL_CONFIRM_URL, ci.url);
            values.put(BillingPrefColumns.COL_SIGNED_DATA, ci.signedData);
            values.put(BillingPrefColumns.COL_SIGNATURE, ci.signature);
            values.put(BillingPrefColumns.COL_PURCHASE_TOKEN, ci.purchaseToken);
            values.put(BillingPrefColumns.COL_IAB_VERSION, ci.iabVersion);
            // SQLite has no boolean column type, so consumable is stored as 1 or 0 and read back
            // as nonzero.
            values.put(BillingPrefColumns.COL_CONSUMABLE, ci.consumable ? 1 : 0);
            values.put(BillingPrefColumns.COL_PURCHASE_STEP, purchaseStep);
            values.put(BillingPrefColumns.COL_PURCHASE_TIME, System.currentTimeMillis());
            
            try {
                // A failed insert is only logged; the method still returns normally.
                db.insertOrThrow(GOOGLE_PURCHASE_TABLE, null, values);
            } catch (Exception e) {
                log.error("insertOrUpdate insert", e);
            }
        }
        if (result != null) {
            result.close();
        }
        // Cursor and database are closed after either branch.
        if (db != null) {
            db.close();
        }
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * No migration: any version change drops the table and recreates it empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        log.debug("drop table!!");
        String sql = "DROP TABLE IF EXISTS " + GOOGLE_PURCHASE_TABLE;
        db.execSQL(sql);
        createTable(db);
    }

    public synchronized ArrayList<PurchaseDbData> selectAll() {
        // A null selection makes the query return every row.
        return selectQuery(null);
    }

    public synchronized ArrayList<PurchaseDbData> selectByProductId(String productId) {
        String selection = String.format("%s=%s", BillingPrefColumns.COL_PRODUCT_ID, DatabaseUtils.sqlEscapeString(String.valueOf(productId)));
        return selectQuery(selection);
    }

    /**
     * Builds one PurchaseDbData per row, in the order SQLite returns them. An error opening or
     * querying yields an empty list, never null, so callers can iterate without a null check.
     */
    public synchronized ArrayList<PurchaseDbData> selectQuery(String selection) {
        Cursor result = null;
        SQLiteDatabase db = null;
        ArrayList<PurchaseDbData> array = new ArrayList<PurchaseDbData>();
        try {
            db = getWritableDatabase();
            // The selection is used verbatim as the WHERE clause, so callers must escape values
            // themselves as selectByProductId does.
            result = db.query(GOOGLE_PURCHASE_TABLE, BillingPrefColumns.PROJECTION_ALL, selection, null, null, null, null);
        } catch (SQLiteException e) {
            log.error("selectQuery", e);
            return array;
        }
        if (result == null) {
            if (db != null) {
                db.close();
            }
            return array;
        }
        // Column indexes are looked up once before the loop; PROJECTION_ALL makes sure each column
        // is present in the cursor.
        int idxOrderId = result.getColumnIndex(BillingPrefColumns.COL_ORDER_ID);
        int idxProductId = result.getColumnIndex(BillingPrefColumns.COL_PRODUCT_ID);
        int idxUserId = result.getColumnIndex(BillingPrefColumns.COL_USER_ID);
        int idxPurchaseStep = result.getColumnIndex(BillingPrefColumns.COL_PURCHASE_STEP);
        int idxConfirmUrl = result.getColumnIndex(BillingPrefColumns.COL_CONFIRM_URL);
        int idxSignedData = result.getColumnIndex(BillingPrefColumns.COL_SIGNED_DATA);
        int idxSignature = result.getColumnIndex(BillingPrefColumns.COL_SIGNATURE);
        int idxIabVersion = result.getColumnIndex(BillingPrefColumns.COL_IAB_VERSION);
        int idxToken = result.getColumnIndex(BillingPrefColumns.COL_PURCHASE_TOKEN);
        int idxConsumable = result.getColumnIndex(BillingPrefColumns.COL_CONSUMABLE);
        int idxPurchaseTime = result.getColumnIndex(BillingPrefColumns.COL_PURCHASE_TIME);
        while (result.moveToNext()) {
            String orderId = result.getString(idxOrderId);
            String productId = result.getString(idxProductId);
            String userId = result.getString(idxUserId);
            String confirmUrl = result.getString(idxConfirmUrl);
            String signedData = result.getString(idxSignedData);
            String signature = result.getString(idxSignature);
            // Every row is rebuilt as a Google purchase; the table stores no PG column.
            PG pg = PG.GOOGLE;
            String iabVersion = result.getString(idxIabVersion);
            String purchaseToken = result.getString(idxToken);
            // Any nonzero stored value reads as consumable.
            boolean consumable = result.getInt(idxConsumable) != 0;
            int purchaseStep = result.getInt(idxPurchaseStep);
            // This stored time is what FailLogRestoreAsyncTask compares against
            // GoogleConfig.logDeleteTime to decide when a failing row is dropped.
            long purchaseTime = result.getLong(idxPurchaseTime);
            ConfirmInfoGoogleV3 ci = new ConfirmInfoGoogleV3(confirmUrl, orderId, userId, signedData, signature, pg, iabVersion, productId, purchaseToken, consumable);
            PurchaseDbData purchaseDbData = new PurchaseDbData(ci, purchaseStep, purchaseTime);
            array.add(purchaseDbData);
        }
        result.close();
        db.close();
        return array;
    } 
    
    public static class PurchasePrefData {
    	public long notiId;
        public String notiJsonData;
        public long notiReadTimestamp;
        public PurchasePrefData() {
        }
        public PurchasePrefData(long notiId, String notiJson, long timestamp) {
            this.notiId = notiId;
            this.notiJsonData = notiJson;
            this.notiReadTimestamp = timestamp;
        }
    }
    
    // database helper ----------------------------------
    private static final class BillingPrefColumns implements BaseColumns {
        // 주문 번호
        public static final String COL_ORDER_ID = "order_id";
        
        // 아이템 id
        public static final String COL_PRODUCT_ID = "product_id";
        
        // 유저 id - 검증에 필요
        public static final String COL_USER_ID = "user_id";
        
        // confirm 서버 주소 - 검증에 필요
        public static final String COL_CONFIRM_URL = "confirm_url";
        
        // iab v3 purchase signed data
        public static final String COL_SIGNED_DATA = "signed_data";
        
        // iab v3 purchase signature
        public static final String COL_SIGNATURE = "signature";
        
        // token
        public static final String COL_PURCHASE_TOKEN = "token";
        
        // iab 버전
        public static final String COL_IAB_VERSION = "iab_version";
        
        // 소모성 재화 여부
        public static final String COL_CONSUMABLE = "consumable";
        
        // confirm -> consume 단계를 나누기 위해
        public static final String COL_PURCHASE_STEP = "purchase_step";
        
        // 구매한 시간
        public static final String COL_PURCHASE_TIME = "purchase_time";
        
        /**
         * Lists every column selectQuery reads; a column added to the table must also be added
         * here, or its index lookup returns -1.
         */
        public static final String[] PROJECTION_ALL = {
            COL_ORDER_ID, COL_PRODUCT_ID, COL_USER_ID, COL_CONFIRM_URL, COL_SIGNED_DATA, COL_SIGNATURE, COL_PURCHASE_TOKEN, COL_IAB_VERSION, COL_CONSUMABLE, COL_PURCHASE_STEP, COL_PURCHASE_TIME
        };
    }
}
