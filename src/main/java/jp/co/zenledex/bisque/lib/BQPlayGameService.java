/*
 * Connects native game code to Google Play Games sign-in and achievements through GameHelper. The
 * constructor stores the activity and helper in static fields, which the static post methods then
 * use on the UI thread, so an instance must exist before any of them is called. Sign-in state
 * changes go to native code at once, while the final sign-in result is posted to the GL thread
 * through HandlerJava.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Intent;

import com.ex.android.util.GameHelper;
import com.google.android.gms.games.Games;

public class BQPlayGameService implements GameHelper.GameHelperListener{
    /**
     * Static so the static post methods can reach them; each new instance overwrites both, so the
     * last one constructed is used.
     */
    static Activity  activity;
    static GameHelper serviceHelper;
    /**
     * Request code sent with the achievements screen; its result returns through onActivityResult.
     */
    private static final int REQUEST_ACHIEVEMENTS = 0;
    
    private native void native_ReqStartSignIn();
    private native void native_ReqStartUnlock(String achievement_id);
    private static native void native_ReportSignInState(boolean bIsSignedIn, boolean bIsSigningIn);
    private static native void native_ReportSignInResult(boolean bResult, boolean bIsCanceled);

    private native void native_Kara();
    // オブジェクト生成時に activity を保持し、GameHelper を生成する。
    public BQPlayGameService(Activity act,  boolean autoSignIn) {
	activity = act;
	
	serviceHelper = new GameHelper(activity, 1);
	
	// 自動ログインを行うかどうか
	if (!autoSignIn)
	    {
		// 自動サインインを試さないことを設定する。
		serviceHelper.setMaxAutoSignInAttempts(0);	
	    }
	
	// Registers this object as the listener, so GameHelper calls onSignInSucceeded or
	// onSignInFailed.
	serviceHelper.setup(this);
    }

    // 手動サインイン処理、非同期で呼び出し
    public static void postStartSignIn()
    {
	activity.runOnUiThread(new Runnable(){

		@Override
		public void run() {
		    if (!serviceHelper.isSignedIn()){
			// Reports "not signed in, signing in" before the user-initiated flow starts.
			native_ReportSignInState(false, true);
			serviceHelper.beginUserInitiatedSignIn();

		    }
		}
	    });
    }

    // サインアウト
    public static void postStartSignOut()
    {
	activity.runOnUiThread(new Runnable(){

		@Override
		public void run() {
		    // Does nothing when already signed out, so a repeated call reports no state change.
		    if (serviceHelper.isSignedIn()){
			native_ReportSignInState(false, false);
			serviceHelper.signOut();
		    }

		}
	    });    	
    }
    
    // アンロック
    public static void postUnlockAchievement(final String achievement_id)
    {
	activity.runOnUiThread(new Runnable(){

		@Override
		public void run() {
		    // When not signed in, the unlock is dropped with no retry.
		    if (serviceHelper.isSignedIn()){
			// アチーブメントを解除したことを渡す
			Games.Achievements.unlock(serviceHelper.getApiClient(), achievement_id);
		    }

		}
	    });    		    
    }
    
    // 全アチーブメント表示
    public static void showAchievement()
    {
	activity.runOnUiThread(new Runnable(){

		@Override
		public void run() {
		    // サインインしている場合のみ表示
		    if (serviceHelper.isSignedIn()){
			Intent intent = Games.Achievements.
			    getAchievementsIntent(serviceHelper.getApiClient());
			if (intent != null) {
			    activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
			}
		    }
		}
	    });    		    	
    }

    // 戻され用のリスナ
    public void onActivityResult(int request, int response, Intent data){
        serviceHelper.onActivityResult(request, response, data);
    }    
    
    

    // サインイン失敗
    public void onSignInFailed() {
	native_ReportSignInState(false, false);
	final boolean isCanceled;
	
	// エラーがなくキャンセルされた時のみキャンセル扱い
	if(serviceHelper.hasSignInError())
	    isCanceled = false;
	else{
	    isCanceled = serviceHelper.getSignInCancelled();
	}
	
	// 結果は非同期で返す
	HandlerJava.getInstance().runOnGLThread(new Runnable() {
		public void run() {
		    native_ReportSignInResult(false, isCanceled);
		}
	    });	
	
    }

    // サインイン成功
    public void onSignInSucceeded() {
	// 成功を返す
	native_ReportSignInState(true, false);
	HandlerJava.getInstance().runOnGLThread(new Runnable() {
		public void run() {
		    native_ReportSignInResult(true, false);
		}
	    });	
    }
    
    // ゲームサービス開始
    public void  onStart(){
        native_ReportSignInState(false, true);
        serviceHelper.onStart(activity);
        
    }
	
    // ゲームサービス終了
    public void  onStop(){
        native_ReportSignInState(false, false);
        serviceHelper.onStop();
    }    

}
