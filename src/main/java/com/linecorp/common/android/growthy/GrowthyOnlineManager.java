/*
 * Collects analytics events in four bounded queues and sends them to the server through the
 * context's ServerCommunicater, along with session, account, referrer, advertising-ID and profile
 * data. Otto delivers bus events to the @Subscribe methods. Track methods convert an event to JSON
 * and queue it, and flush methods drain one queue into a batch and send it. Start and stop drive
 * the session sends and the heartbeat scheduler. Each send reports back through a listener; a
 * failed event batch is re-sent by a RetryTimer that keeps the same batch, while most other sends
 * only log the result. Some values kept in the context are saved or reset only after an OK
 * response.
 */
package com.linecorp.common.android.growthy;

import android.text.TextUtils;

import com.linecorp.common.android.growthy.util.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

class GrowthyOnlineManager {
	private static final String TAG = GrowthyOnlineManager.class.getName();

	/**
	 * Capacity of each event queue: once a queue holds 1000 events, addQueue drops the oldest one
	 * to admit a new one.
	 */
	private static final int MAX_METRICS_SIZE = 1000;

	/**
	 * Custom events waiting for the next flush; the other three queues hold present-sent,
	 * present-received and sequential events, and each is flushed and retried on its own.
	 */
	private final BlockingQueue<JSONObject> mEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
	private final BlockingQueue<JSONObject> mPresentSentEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
	private final BlockingQueue<JSONObject> mPresentReceivedEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);
	private final BlockingQueue<JSONObject> mSequentialEvents = new LinkedBlockingQueue<JSONObject>(MAX_METRICS_SIZE);

	private HBScheduler mHBScheduler;

	private GrowthyContext mContext;

	/**
	 * One shared timer for profile sends: each failed profile send sets a new retry task on it,
	 * and sendProfile cancels it before sending a newer profile.
	 */
	private RetryTimer mSendProfileRetryTimer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
	/**
	 * Timers of event batches whose send failed and whose retry is pending; a timer leaves its set
	 * when its retry starts and is added back if that retry fails too. Each of the four event
	 * kinds has its own set.
	 */
	private Set<RetryTimer> mSendEventsRetryTimers = new HashSet<RetryTimer>();
	private Set<RetryTimer> mSendPresentSentEventsRetryTimers = new HashSet<RetryTimer>();
	private Set<RetryTimer> mSendPresentReceivedEventsRetryTimers = new HashSet<RetryTimer>();
	private Set<RetryTimer> mSendSequentialEventsRetryTimers = new HashSet<RetryTimer>();
	
	/**
	 * Initializes network reachability with the application context before the heartbeat scheduler
	 * is built from the same context.
	 */
	GrowthyOnlineManager(final GrowthyContext context) {
		Log.d(TAG, "is called.");
		mContext = context;
		NetworkReachability.initialize(mContext.getApplicationContext());
		mHBScheduler = new HBScheduler(context);
		Log.d(TAG, "is finished.");
	}

	/**
	 * Keeps the newest events when the queue is full: with 1000 held, take() removes the head
	 * (oldest) and cannot block because the queue is not empty, so the new event brings the size
	 * back to 1000.
	 */
	private void addQueue(final BlockingQueue<JSONObject> queue, final JSONObject object) {
		if (0 == queue.remainingCapacity()) {
			try {
				Log.d(TAG, "Queue is full. So take queue.");
				queue.take();
			} catch (Exception e) {
				Log.d(TAG, "Exception occurred when you take the queue.");
			}
		}
		// offer does not block; if another thread filled the freed slot in between, it returns
		// false and this event is dropped with only a log line.
		if (!queue.offer(object)) {
			Log.d(TAG, "Failed to add the Queue.");
		}
	}
	
	private void cancelSendProfileRetryTimer() {
		if(mSendProfileRetryTimer != null) {
			mSendProfileRetryTimer.cancel();
		}
	}
	
	/**
	 * Returns the whole body as one string, or "" for a null stream; the reader is closed in every
	 * case.
	 */
	private static String inputStream2String(final InputStream is) {
		String result = "";
		if (is == null) {
			return result;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine strips line endings and they are not re-added, so a body of "a\nb" becomes
			// "ab".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			// result is set only after the whole stream is read, so a read error returns the empty
			// string instead of a partial body.
			result = sb.toString();
		} catch (Exception e) {
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		return result;
	}

	private void sendAdvertisingID() {
		Log.d(TAG, "is called.");

		// Runs the identifier lookup and the request on a separate thread, so start goes on to
		// flushAllEvents without waiting for them.
		new Thread() {
			@Override
			public void run() {
				final String advertisingID = mContext.getAdvertisingIdentifier();
				final boolean isLimitAdTrackingEnabled = mContext.isAdvertisingIdentifierEnabled();
				mContext.getServerCommunicater()
				.sendAdvertisingID(advertisingID, isLimitAdTrackingEnabled, new ServerCommunicater.Listener() {
					@Override
					public void onResultServer(InputStream is, int responseCode, Exception e) {
						if(responseCode == Constants.HTTP_OK){
							Log.i(TAG, "sendAdvertisingID OK");
						}else{
							Log.e(TAG, "sendAdvertisingID NG");
						}
					}
				});
			}
		}.start();

		Log.d(TAG, "is finished.");
	}

	/**
	 * Sends one batch; on a non-OK response it arms a RetryTimer whose task calls this method
	 * again with the same batch and timer, and an OK response cancels that timer.
	 */
	private void sendCustomEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
		// A retry arrives with its timer; removing it here keeps the set limited to timers still
		// waiting, and it is added back only if this attempt fails.
		if(retryTimer != null) {
			mSendEventsRetryTimers.remove(retryTimer);
		}
		
		mContext.getServerCommunicater().sendEvents(events, new ServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if(responseCode == Constants.HTTP_OK){
					Log.i(TAG, "sendEvents OK");
					if(retryTimer != null) {
						retryTimer.cancel();
					}
				}else{
					Log.e(TAG, "sendEvents NG");
					Log.e(TAG, "sendEvents error response : " + inputStream2String(is));
					// The first failure, which has no timer, creates one; later failures reuse it,
					// so a batch keeps one timer across all its retries.
					RetryTimer timer = retryTimer;
					if(timer == null) {
						timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
					}
					final RetryTimer newRetryTimer = timer;
					// The retry re-sends the same batch list, so events queued since the first try
					// are not merged into it; they go out with a later flush.
					newRetryTimer.setRetryTask(new TimerTask() {
						@Override
						public void run() {
							Log.i(TAG, "retry sendEvents start");
							sendCustomEvents(events, newRetryTimer);
						}
					});
					mSendEventsRetryTimers.add(newRetryTimer);
					Log.i(TAG, "size of mSendEventsRetryTimers is "+mSendEventsRetryTimers.size());
				}
			}
		});
	}

	private void sendInstallReferrer() {
		Log.d(TAG, "is called.");
		final String installReferrer = mContext.getInstallReferrer();
		// Only an OK response clears the stored referrer, so after a failed send it stays in place
		// for the next start.
		if (TextUtils.isEmpty(installReferrer)) {
			Log.d(TAG, "Install Referrer does not exist.");
		} else {
			mContext.getServerCommunicater().sendInstallReferrer(installReferrer, new ServerCommunicater.Listener() {
				@Override
				public void onResultServer(InputStream is, int responseCode, Exception e) {
					if(responseCode == Constants.HTTP_OK){
						Log.i(TAG, "sendInstallReferrer OK");
						mContext.resetInstallReferrer();
					}else{
						Log.e(TAG, "sendInstallReferrer NG");
					}
				}
			});

			Log.d(TAG, "is finished.");
		}
	}

	private void sendLaunchReferrer() {
		Log.d(TAG, "is called.");

		String trackType = mContext.getLaunchUriTrackType();
		String trackId = mContext.getLaunchUriTrackId();
		// Both the track type and the track id must be non-empty; if either is missing no request
		// is made.
		if (TextUtils.isEmpty(trackType) || TextUtils.isEmpty(trackId)) {
			Log.d(TAG, "Launch Uri get-query is not for Growthy.");
		} else {
			Log.d(TAG, "track type : " + trackType);
			Log.d(TAG, "track id : " + trackId);

			mContext.getServerCommunicater().sendLaunchReferrer(trackType, trackId,
					new ServerCommunicater.Listener() {
						@Override
						public void onResultServer(InputStream is, int responseCode, Exception e) {
							if(responseCode == Constants.HTTP_OK){
								Log.i(TAG, "sendLaunchReferrer OK");
								Log.d(TAG, "Reset Launch Uri.");
								mContext.resetLaunchUri();
							}else{
								Log.e(TAG, "sendLaunchReferrer NG");
							}
						}
					});

			Log.d(TAG, "is finished.");
		}
	}

	private void sendNewAccount() {
		Log.d(TAG, "is called.");

		if (TextUtils.isEmpty(mContext.getUserId())) {
			Log.d(TAG, "Not Loginned.");
			Log.d(TAG, "Don't Send NewAccount request.");
			return;
		}

		String old = mContext.getPreviousNewAccount();

		// Nothing is sent when the user id equals the account saved by the last OK send;
		// saveCurrentNewAccount runs only on OK, so after a failure the next start sends again.
		if (mContext.getUserId().equals(old)) {
			Log.d(TAG, "Account is same as the previous account. old:" + old + ", now:" + mContext.getUserId());
			Log.d(TAG, "Don't Send NewAccount request.");
		} else {

			Log.d(TAG, "Account is changed. old : " + old + ", now " + mContext.getUserId());

			Log.d(TAG, "Account is changed. Reset stored previous Finish time.");
			// The cached finish time is reset before the request is made and whatever its outcome.
			mContext.reset2LocalCachedFinishTime();

			mContext.getServerCommunicater().sendNewAccount(new ServerCommunicater.Listener() {
				@Override
				public void onResultServer(InputStream is, int responseCode, Exception e) {
					if(responseCode == Constants.HTTP_OK){
						Log.i(TAG, "sendNewAccount OK");
						Log.i(TAG, "sendNewAccount mUserId:" + mContext.getUserId());
						mContext.saveCurrentNewAccount();
					} else {
						Log.e(TAG, "sendNewAccount NG");
					}
				}
			});

			Log.d(TAG, "is finished.");
		}
	}

	private void sendPlayTime() {
		Log.d(TAG, "is called.");
		// Without a play start time no play time is sent and the finish time is not cached.
		if (mContext.getPlayStartTime() == null) {
			Log.d(TAG, "There isn't any saved playTime instance.");
		} else {
			final long playTime = mContext.getPlayTime();
			Log.d(TAG, ">>> PlayTime:" + playTime);
			mContext.getServerCommunicater().sendPlayTime(playTime, new ServerCommunicater.Listener() {
				@Override
				public void onResultServer(InputStream is, int responseCode, Exception e) {
					if(responseCode == Constants.HTTP_OK){
						Log.i(TAG, "sendPlayTime OK");
					}else{
						Log.e(TAG, "sendPlayTime NG");
					}
				}
			});
			// The finish time is cached right after the request is issued, without waiting for the
			// response.
			mContext.saveFinishTimeToLocalCache();
			Log.d(TAG, "is finished.");
		}
	}

	/**
	 * Same retry cycle as sendCustomEvents, using the present-received endpoint and
	 * mSendPresentReceivedEventsRetryTimers.
	 */
	private void sendPresentReceivedEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
		if(retryTimer != null) {
			mSendPresentReceivedEventsRetryTimers.remove(retryTimer);
		}
		
		mContext.getServerCommunicater().sendPresentReceivedEvents(events, new ServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if(responseCode == Constants.HTTP_OK){
					Log.i(TAG, "sendPresentReceivedEvents OK");
					if(retryTimer != null) {
						retryTimer.cancel();
					}
				}else{
					Log.e(TAG, "sendPresentReceivedEvents NG");
					Log.e(TAG, "sendPresentReceivedEvents error response : " + inputStream2String(is));
					RetryTimer timer = retryTimer;
					if(timer == null) {
						timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
					}
					final RetryTimer newRetryTimer = timer;
					newRetryTimer.setRetryTask(new TimerTask() {
						@Override
						public void run() {
							Log.i(TAG, "retry sendPresentReceivedEvents start");
							sendPresentReceivedEvents(events, newRetryTimer);
						}
					});
					mSendPresentReceivedEventsRetryTimers.add(newRetryTimer);
					Log.i(TAG, "size of mSendPresentReceivedEventsRetryTimers is "+mSendPresentReceivedEventsRetryTimers.size());
				}
			}
		});
	}

	/**
	 * Same retry cycle as sendCustomEvents, using the present-sent endpoint and
	 * mSendPresentSentEventsRetryTimers.
	 */
	private void sendPresentSentEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
		if(retryTimer != null) {
			mSendPresentSentEventsRetryTimers.remove(retryTimer);
		}
		
		mContext.getServerCommunicater().sendPresentSentEvents(events, new ServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if(responseCode == Constants.HTTP_OK){
					Log.i(TAG, "sendPresentSentEvents OK");
					if(retryTimer != null) {
						retryTimer.cancel();
					}
				}else{
					Log.e(TAG, "sendPresentSentEvents NG");
					Log.e(TAG, "sendPresentSentEvents error response : " + inputStream2String(is));
					RetryTimer timer = retryTimer;
					if(timer == null) {
						timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
					}
					final RetryTimer newRetryTimer = timer;
					newRetryTimer.setRetryTask(new TimerTask() {
						@Override
						public void run() {
							Log.i(TAG, "retry sendPresentSentEvents start");
							sendPresentSentEvents(events, newRetryTimer);
						}
					});
					mSendPresentSentEventsRetryTimers.add(newRetryTimer);
					Log.i(TAG, "size of mSendPresentSentEventsRetryTimers is "+mSendPresentSentEventsRetryTimers.size());
				}
			}
		});
	}

	/**
	 * Sends one profile; unlike event batches there is no timer set, because every profile retry
	 * goes through mSendProfileRetryTimer.
	 */
	private void sendProfileExecute(final JSONObject json, final boolean update) {
		mContext.getServerCommunicater().sendProfile(json, update, new ServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if(responseCode == Constants.HTTP_OK){
					Log.i(TAG, "sendProfile OK");
				}else{
					Log.e(TAG, "sendProfile NG");
					Log.e(TAG, "sendProfile error response : " + inputStream2String(is));
					TimerTask retryTask = new TimerTask() {
						@Override
						public void run() {
							Log.i(TAG, "retry sendProfile start");
							sendProfileExecute(json, update);
						}
					};

					// Each failure puts on the shared timer a task that re-sends the same profile
					// and update flag.
					mSendProfileRetryTimer.setRetryTask(retryTask);
				}
			}

		});

	}

	private void sendReturnTime() {
		Log.d(TAG, "is called.");
		final long returnTime = mContext.getReturnTime();
		mContext.getServerCommunicater().sendReturnTime(returnTime, new ServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if(responseCode == Constants.HTTP_OK){
					Log.i(TAG, "sendReturnTime OK");
				}else{
					Log.e(TAG, "sendReturnTime NG");
				}
			}
		});

		// The new play start time and the reset finish time are set as soon as the request is
		// issued, not after its response; sendPlayTime at stop checks this start time.
		mContext.setPlayStartTime();
		mContext.reset2LocalCachedFinishTime();

		Log.d(TAG, "is finished.");
	}

	/**
	 * Same retry cycle as sendCustomEvents, using the sequential endpoint and
	 * mSendSequentialEventsRetryTimers.
	 */
	private void sendSequentialEvents(final List<JSONObject> events, final RetryTimer retryTimer) {
		if(retryTimer != null) {
			mSendSequentialEventsRetryTimers.remove(retryTimer);
		}
		
		mContext.getServerCommunicater().sendSequentialEvents(events, new ServerCommunicater.Listener() {
			@Override
			public void onResultServer(InputStream is, int responseCode, Exception e) {
				if(responseCode == Constants.HTTP_OK){
					Log.i(TAG, "sendSequentialEvents OK");
					if(retryTimer != null) {
						retryTimer.cancel();
					}
				}else{
					Log.e(TAG, "sendSequentialEvents NG");
					Log.e(TAG, "sendSequentialEvents error response : " + inputStream2String(is));
					RetryTimer timer = retryTimer;
					if(timer == null) {
						timer = new RetryTimer(3, 3, RetryTimer.IncreaseMode.MUL, 60, 20);
					}
					final RetryTimer newRetryTimer = timer;
					newRetryTimer.setRetryTask(new TimerTask() {
						@Override
						public void run() {
							Log.i(TAG, "retry sendSequentialEvents start");
							sendSequentialEvents(events, newRetryTimer);
						}
					});
					mSendSequentialEventsRetryTimers.add(newRetryTimer);
					Log.i(TAG, "size of mSendSequentialEventsRetryTimers is "+mSendSequentialEventsRetryTimers.size());
				}
			}
		});
	}

	/**
	 * Passes null because the flush methods never read their event argument; each of the four
	 * queues is drained and sent as its own request.
	 */
	@Subscribe
	public void flushAllEvents(final GrowthyFlushAllEvent e) {
		flushCustomEvents(null);
		flushPresentSentEvents(null);
		flushPresentReceivedEvents(null);
		flushSequentialEvents(null);
	}

	@Subscribe
	public void flushCustomEvents(final GrowthyFlushCustomEvent e) {
		final List<JSONObject> copied = new ArrayList<JSONObject>();
		// drainTo moves the events in one step, so each event goes into exactly one batch, even
		// while addQueue or another flush runs on another thread; no further lock is needed.
		mEvents.drainTo(copied);
		// An empty queue sends nothing, so a flush with no new events makes no request.
		if (copied.size() == 0) {
			Log.d(TAG, "No event to send.");
		} else {
			sendCustomEvents(copied, null);
		}
	}

	@Subscribe
	public void flushPresentReceivedEvents(final GrowthyFlushPresentReceivedEvent e) {
		final List<JSONObject> copied = new ArrayList<JSONObject>();
		mPresentReceivedEvents.drainTo(copied);
		if (copied.size() == 0) {
			Log.d(TAG, "No presentReceivedEvents to send.");
		} else {
			sendPresentReceivedEvents(copied, null);
		}
	}

	@Subscribe
	public void flushPresentSentEvents(final GrowthyFlushPresentSentEvent e) {
		final List<JSONObject> copied = new ArrayList<JSONObject>();
		mPresentSentEvents.drainTo(copied);
		if (copied.size() == 0) {
			Log.d(TAG, "No presentSentEvent to send.");
		} else {
			sendPresentSentEvents(copied, null);
		}
	}

	@Subscribe
	public void flushSequentialEvents(final GrowthyFlushSequentialEvent e) {
		final List<JSONObject> copied = new ArrayList<JSONObject>();
		mSequentialEvents.drainTo(copied);
		if (copied.size() == 0) {
			Log.d(TAG, "No presentReceivedEvents to send.");
		} else {
			sendSequentialEvents(copied, null);
		}
	}

	@Subscribe
	public void onOfflineModeDidChange(final GrowthyOfflineModeChangedEvent e) {
		Log.d(TAG, "onOfflineModeDidChange: " + e.getNewOfflineMode());
		if (!e.getNewOfflineMode()) {
			// The heartbeat resumes only when leaving offline mode while the context reports it
			// has started; entering offline mode is handled in onOfflineModeWillChange.
			if (mContext.isStarted() && mHBScheduler != null) {
				mHBScheduler.start();
			}
		}
	}

	@Subscribe
	public void onOfflineModeWillChange(final GrowthyOfflineModeWillChangeEvent e) {
		// The heartbeat is suspended before offline mode begins, and only if the context has
		// started.
		if (e.getNewOfflineMode()) {
			if (mContext.isStarted() && mHBScheduler != null) {
				mHBScheduler.suspend();
			}
		}
	}

	@Subscribe
	public void sendProfile(final GrowthyProfileEvent e) {
		// Cancelling first stops a pending retry of an older profile from running after this newer
		// one is sent.
		cancelSendProfileRetryTimer();
		sendProfileExecute(e.getProfile(), e.isUpdate());
	}

	@Subscribe
	public void start(final GrowthyStartEvent e) {
		Log.d(TAG, "is called.");

		if (mHBScheduler != null) {
			mHBScheduler.start();
		}

		// Sends run in this order: account check, return time (which also sets the play start
		// time), launch and install referrers, advertising ID on its own thread, then every queued
		// event, including events tracked before start.
		sendNewAccount();
		sendReturnTime();
		sendLaunchReferrer();
		sendInstallReferrer();
		sendAdvertisingID();
		flushAllEvents(null);

		Log.i(TAG, "is finished.");
	}
	
	@Subscribe
	public void stop(final GrowthyStopEvent e) {
		Log.d(TAG, "is called.");
		// Play time is sent before the heartbeat is suspended.
		sendPlayTime();
		if (mHBScheduler != null) {
			mHBScheduler.suspend();
		}

		Log.d(TAG, "is finished.");
	}

	@Subscribe
	public void trackCustomEvent(final GrowthyCustomEvent e) {
		try {
			// If conversion throws JSONException the event is logged and dropped, so it never
			// reaches the queue.
			JSONObject jsonObject = e.toJsonObject();
			addQueue(mEvents, jsonObject);
		} catch (JSONException ex) {
			ex.printStackTrace();
			Log.e(TAG, "JSON exception.", ex);
		}
	}

	@Subscribe
	public void trackPresentReceivedEvent(final GrowthyPresentReceivedEvent e) {
		try {
			// Same conversion and drop-on-error rule as trackCustomEvent, into the
			// present-received queue.
			JSONObject jsonObject = e.toJsonObject();
			addQueue(mPresentReceivedEvents, jsonObject);
		} catch (JSONException ex) {
			ex.printStackTrace();
			Log.e(TAG, "JSON exception.", ex);
		}
	}

	@Subscribe
	public void trackPresentSentEvent(final GrowthyPresentSentEvent e) {
		try {
			// Same conversion and drop-on-error rule as trackCustomEvent, into the present-sent
			// queue.
			JSONObject jsonObject = e.toJsonObject();
			addQueue(mPresentSentEvents, jsonObject);
		} catch (JSONException ex) {
			ex.printStackTrace();
			Log.e(TAG, "JSON exception.", ex);
		}
	}

	@Subscribe
	public void trackSequentialEvent(final GrowthySequentialEvent e) {
		try {
			// Same conversion and drop-on-error rule as trackCustomEvent, into the sequential
			// queue.
			JSONObject jsonObject = e.toJsonObject();
			addQueue(mSequentialEvents, jsonObject);
		} catch (JSONException ex) {
			ex.printStackTrace();
			Log.e(TAG, "JSON exception.", ex);
		}
	}

}
