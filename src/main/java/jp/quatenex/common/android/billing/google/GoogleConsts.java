package jp.quatenex.common.android.billing.google;

/**
 * 구글에서 사용하는 상수 모음
 */
public class GoogleConsts {

    /**
     * Iab v2 시작을 나타낸다.
     */
    public static final int IAB_VER_2 = 2;

    /**
     * Iab v3 시작을 나타낸다.
     */
    public static final int IAB_VER_3 = 3;

    /**
     * Iab 구매를 추적하는 태그
     */
    public static final String TAG = "billing_plugin_google";

    /**
     * 구글 Iab에서 구매가 완료된 단계 임을 DB등에 기록한다.
     */
    public static final int STEP_IAB_PURCHASE_COMPLETE = 3;

    /**
     * NHN 서버의 구매 확인이 완료된 단계임을 기록한다.
     */
    public static final int STEP_NHN_CONFIRM_COMPLETE = 4;

}
