package jp.quatenex.common.android.billing.google;

/**
 * 구글 플러그인 동작에 관한 config 값
 */
public class GoogleConfig {

    /**
     * Purchase intent를 실행시키는 activity를 띄우는 request code
     */
    public static int requestCodePurchase = 17001;

    /**
     * 결제가 성공되어 완료된 항목에 대해 안드로이드 단에 남겨두는 데이터의 삭제 시간
     * <br>default : 24시간
     */
    public static long logDeleteTime = 1000 * 60 * 60 * 24;

    /**
     * 결제 setup과 동시에 상품 복원을 수행할지 여부
     * <br>default : true
     */
    public static boolean restoreAtsetup = true;

    /**
     * restore & consume시 상품을 consume할지 여부
     * <br>default : true
     */
    public static boolean defaultConsumeByGetPurchases = true;

}
