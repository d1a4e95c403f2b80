/*
 * Wraps an LGCoreListener so that each callback runs on a new thread, and holds exit, pause,
 * restart and resume callbacks until onGameStart has run. Each of those four has a one-permit
 * semaphore that the constructor drains, and onGameStart releases all four after its delegate
 * returns. A held callback takes its permit, calls the delegate and gives the permit back, so
 * callbacks of one kind run one at a time. Callbacks raised during INIT or LOGIN skip the wait, as
 * do restarts raised during auth-info deletion; billing and notice results never wait.
 */
package com.linecorp.lgcore;

import com.linecorp.game.commons.android.Log;
import com.linecorp.lgcore.enums.LGCoreCommand;
import com.linecorp.lgcore.listener.LGCoreListener;
import com.linecorp.lgcore.model.LGLoginData;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

class WeaklyOrderedCoreListener implements LGCoreListener {
	private static final String TAG = WeaklyOrderedCoreListener.class.getName();
	/**
	 * Each semaphore starts with one permit, which the constructor takes, so every gate begins
	 * closed.
	 */
	private Semaphore authorize_onGameRestart = new Semaphore(1);
	private Semaphore authorize_onGameExit = new Semaphore(1);
	private Semaphore authorize_onGamePause = new Semaphore(1);
	private Semaphore authorize_onGameResume = new Semaphore(1);
	private final LGCoreListener base;

	public WeaklyOrderedCoreListener(final LGCoreListener base) {
		super();
		this.base = base;

		try {
			this.authorize_onGameRestart.acquire();
			this.authorize_onGameExit.acquire();
			this.authorize_onGamePause.acquire();
			this.authorize_onGameResume.acquire();
		} catch (InterruptedException e) {
			Log.e(TAG, "should never happen!", e);
		}
	}

	@Override
	public void onGameExit(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		// A new thread lets the caller return at once; the order between callback threads is
		// constrained only by the semaphores.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean permitTaken = false;
				try {
					// Callbacks raised by INIT or LOGIN bypass the gate, since they can arrive
					// before any onGameStart could open it.
					if (command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode()) {
						Log.d(TAG, "onGameExit called in INIT or LOGIN. command:" + command);
					} else {
						Log.d(TAG, "onGameExit called in command:" + command);
						authorize_onGameExit.acquire();
						permitTaken = true;
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "onGameExit thread interrupted!");
				}

				base.onGameExit(command, status, errJson, rstData);
				// Only a permit that was taken is released, so after INIT or LOGIN later
				// callbacks of this kind still wait for onGameStart.
				if (permitTaken) {
					authorize_onGameExit.release();
				}
			}
		}).start();
	}

	@Override
	public void onGamePause(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean permitTaken = false;
				try {
					if (command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode()) {
						Log.d(TAG, "onGamePause called in INIT or LOGIN. command:" + command);
					} else {
						Log.d(TAG, "onGamePause called in command:" + command);
						authorize_onGamePause.acquire();
						permitTaken = true;
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "onGamePause thread interrupted!");
				}

				base.onGamePause(command, status, errJson, rstData);
				if (permitTaken) {
					authorize_onGamePause.release();
				}
			}
		}).start();
	}

	@Override
	public void onGameRestart(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean permitTaken = false;
				try {
					// Restart additionally bypasses the gate for CMD_DEL_AUTH_INFO, a command that
					// the other three callbacks do wait on.
					if (command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode() || command == LGCoreCommand.CMD_DEL_AUTH_INFO.getCode()) {
						Log.d(TAG, "onGameRestart called in INIT, LOGIN, DeleteAuthInfo. command:" + command);
					} else {
						Log.d(TAG, "onGameRestart called in command:" + command);
						authorize_onGameRestart.acquire();
						permitTaken = true;
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "onGameRestart thread interrupted!");
				}

				base.onGameRestart(command, status, errJson, rstData);
				if (permitTaken) {
					authorize_onGameRestart.release();
				}
			}
		}).start();
	}

	@Override
	public void onGameResume(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean permitTaken = false;
				try {
					if (command == LGCoreCommand.CMD_INIT.getCode() || command == LGCoreCommand.CMD_LOGIN.getCode()) {
						Log.d(TAG, "onGameResume called in INIT or LOGIN. command:" + command);
					} else {
						Log.d(TAG, "onGameResume called in command:" + command);
						authorize_onGameResume.acquire();
						permitTaken = true;
					}
				} catch (InterruptedException e) {
					Log.i(TAG, "onGameResume thread interrupted!");
				}

				base.onGameResume(command, status, errJson, rstData);
				if (permitTaken) {
					authorize_onGameResume.release();
				}
			}
		}).start();
	}

	@Override
	public void onGameStart(final int command, final int status, final LGLoginData loginData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Permits are released only after this delegate returns, so no held callback's
				// delegate can start before onGameStart's delegate has finished.
				base.onGameStart(command, status, loginData);
				authorize_onGameRestart.release();
				authorize_onGameExit.release();
				authorize_onGamePause.release();
				authorize_onGameResume.release();
			}
		}).start();
	}

	@Override
	public void onInAppBillingResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// No gate: billing results are forwarded as soon as their thread runs.
				base.onInAppBillingResult(command, status, errJson, rstData);
			}
		}).start();
	}

	@Override
	public void onNoticeResult(final int command, final int status, final JSONObject errJson, final JSONObject rstData) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				base.onNoticeResult(command, status, errJson, rstData);
			}
		}).start();
	}
}
