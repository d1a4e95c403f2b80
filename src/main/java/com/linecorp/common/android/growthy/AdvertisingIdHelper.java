package com.linecorp.common.android.growthy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("all")
class AdvertisingIdHelper {

    private static final String TAG = AdvertisingIdHelper.class.getName();

    private static final String AD_INTERFACE_NAME = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final String GOOGLE_GMS_PACKAGE = "com.google.android.gms";
    private static final String GOOGLE_GMS_INTENT = "com.google.android.gms.ads.identifier.service.START";

    /**
     * A single lock for both public methods, so only one bind or transaction runs at a time.
     */
    private static Object object = new Object();

    private static IBinder binder = null; // GMS IPC Binder

    // Google gms service connection
    private static AdvertisingConnection connection = new AdvertisingConnection();

    private static final class AdvertisingConnection implements ServiceConnection {

        /**
         * Starts with zero permits. Each connection releases one, and getBinder waits for it.
         */
        private static Semaphore semaphore = new Semaphore(0);

        public Semaphore getSemaphore() {
            return semaphore;
        }

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            AdvertisingIdHelper.binder = iBinder;

            semaphore.release();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            AdvertisingIdHelper.binder = null;
        }
    }

    /**
     * "com.google.android.gms" 로 구글 서비스 연결하고 IBinder 데이타 read, advertising identifier
     * 값을 얻는 메서드. 서비스 Intent 에 대해 500 ms 설정. Main thread 에서는 호출할 수 없습니다.
     */
    public static String getASIdentifier(Context context) {
        String id = "";

        synchronized (object) {

            // Refused on the main thread because getBinder may wait up to 500 ms for
            // onServiceConnected, which Android delivers on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.e(TAG, "Can't be triggered in main thread");
                return id;
            }

            try {

                if (null == getBinder(context)) {
                    return id;
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(AD_INTERFACE_NAME);
                    getBinder(context).transact(1, data, reply, 0);
                    // readException rethrows an error sent by the service; the catch below turns
                    // it into the "" default.
                    reply.readException();
                    return reply.readString();

                } finally {
                    // a call to Parcel.obtain() must be matched by a call to
                    // Parcel.recycle()
                    reply.recycle();
                    data.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }

        }

        return id;
    }

    /**
     * "com.google.android.gms" 로 구글 서비스 연결하고 IBinder 데이타 read, advertising
     * identifier 를 조회 가능한 상태인지 아닌지를 얻는 메서드. 서비스 Intent 에 대해 500 ms 설정. Main
     * thread 에서는 호출할 수 없습니다.
     */
    public static boolean getASIdentifierEnabled(Context context) {
        boolean enabled = false;

        synchronized (object) {

            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.e(TAG, "Can't be triggered in main thread");
                return enabled;
            }

            try {

                if (null == getBinder(context)) {
                    return enabled;
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {

                    data.writeInterfaceToken(AD_INTERFACE_NAME);
                    data.writeInt(1);
                    // Transaction code 2 is sent with an int 1 written first. A nonzero reply int
                    // returns true.
                    getBinder(context).transact(2, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            } catch (Exception e) {
                Log.e(TAG, "" + e);
                e.printStackTrace();
            }

        }
        return enabled;
    }

    /**
     * 구글 서비스 연결하고 IBinder 데이타를 얻는 메서드. 서비스 Intent 에 대해 500 ms 설정.
     */
    private static IBinder getBinder(Context context) {

        try {
            // The binder is cached after the first connection. onServiceDisconnected clears it, so
            // the next call binds again.
            if (null != binder) {
                return binder;
            }

            connection.getSemaphore().drainPermits();
            Intent intent = new Intent(GOOGLE_GMS_INTENT);
            intent.setPackage(GOOGLE_GMS_PACKAGE);
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {

                if (null == connection.getSemaphore()) {
                    return null;
                }

                // On timeout this returns null and callers return their defaults. A late
                // connection still sets binder, so a later call can return it at once.
                if (true == connection.getSemaphore().tryAcquire(500, TimeUnit.MILLISECONDS)) {
                    return binder;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            e.printStackTrace();
        }

        return null;
    }

}
