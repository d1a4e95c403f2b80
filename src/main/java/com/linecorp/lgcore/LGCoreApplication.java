package com.linecorp.lgcore;

import android.app.Application;
import android.os.AsyncTask;

import com.linecorp.game.cache.android.CacheManager;
import com.linecorp.game.cache.android.CacheManagerModule;
import com.linecorp.game.commons.android.LGEnsure;
import com.linecorp.game.commons.android.Log;
import com.linecorp.game.commons.android.shaded.dagger.ObjectGraph;
import com.linecorp.game.commons.android.shaded.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.annotation.Nullable;

import jp.elvivan.android.sdk.LineSdkContextManager;

/**
 * Application object for an app, managing the global android data.</br> this
 * class implement common static data, dependencies.
 * 
 * @ingroup LGCore
 */
public class LGCoreApplication extends Application {

	private static final String TAG = "LGCoreAppLication";
	private ObjectGraph objectGraph;

	/**
	 * initialize object graph.
	 */

	public LGCoreApplication() {

		// The graph is built in the constructor, before onCreate runs. Only the cache module is
		// present until extendObjectGraph adds more.
		objectGraph = ObjectGraph.create(new CacheManagerModule(this));

	}

	/**
	 * get object from the objectGraph.
	 * 
	 * @param clzz
	 *            Class to create object
	 * @param <T>
	 *            Created instance type
	 * 
	 * @return Instance of the provided class
	 */
	public <T> T daggerGet(final Class<T> clzz) {
		return objectGraph.get(clzz);
	}

	/**
	 * extend modules in the objectgraph.
	 * 
	 * @param modules
	 *            the modules to extend to the global scoped object graph
	 * 
	 * @return extended application
	 */
	public LGCoreApplication extendObjectGraph(final Object... modules) {
		try {
			// plus returns a new graph, so it must be reassigned. On failure the old graph is kept
			// and the error is logged and rethrown, so callers learn that modules were not added.
			this.objectGraph = objectGraph.plus(modules);
		} catch (final Throwable e) {
			Log.e(TAG, "error while extending object graph!", e);
			throw new IllegalStateException("error while extending object graph!", e);
		}
		return this;
	}

	/**
	 * load data from the memory, if data is null, it create data using with
	 * 'val_recipe' function object.
	 * 
	 * @param key
	 *            access key
	 * @param val_recipe
	 *            make data function
	 * @param <K>
	 *            key type object.
	 * @param <V>
	 *            value type object.
	 * 
	 * @return the matched key, val value
	 * 
	 * @throws Exception
	 */
	public <K, V> V load(final K key) throws Exception {
		// Passing no recipe means a key that was never saved throws an Error instead of creating a
		// value.
		return this.load(key, null);
	}

	@SuppressWarnings("unchecked")
	public <K, V> V load(final K key, @Nullable final Callable<V> val_recipe) throws Exception {
		LGEnsure.logParams(TAG, "load", "key", key, "val_recipe", val_recipe);
		// The check, create and put run under one lock, so the recipe runs at most once per key
		// while it succeeds. It also blocks other loads and saves until it returns.
		synchronized (lock) {
			if (key == null) {
				// Key validation happens inside the lock, and an Error is thrown rather than an
				// Exception.
				throw new Error("null key!");
			}
			// Values are stored wrapped in Optional. A raw null from the map therefore always
			// means the key is absent.
			final Object curVal = data.get(key);
			if (curVal == null) {
				if (val_recipe == null) {
					throw new Error("Trying to load uncreated data without giving a building recipe! -> " + key);
				} else {
					// If the recipe throws, nothing is stored and the exception propagates.
					final Object createdVal = val_recipe.call();
					// Optional.of rejects null, so a recipe returning null fails here and nothing
					// is cached.
					final Object store = Optional.of(createdVal);
					data.put(key, store);
					return (V) createdVal;
				}
			} else if (curVal instanceof Optional<?>) {
				// The unchecked cast succeeds here, but a wrong V fails later at the caller's use
				// site.
				return (V) ((Optional<?>) curVal).get();
			} else {
				// data integrity violation.
				throw new Error("Data store corrupted with object of invalid type! -> " + curVal);
			}
		}
	}

	/**
	 * LGCoreApplication on create. initialize sdk by calling this.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		android.util.Log.d(TAG, "[LGCoreApplication.onCreate]");

		// The SDK context is initialized before the cache preload starts.
		LineSdkContextManager.initialize(this);

		// load cache-related dependencies
		preloadCache();

		android.util.Log.d(TAG, "[LGCoreApplication.onCreate] context(this):" + this + ", sdkVersion:"
				+ LGCoreConstants.getVersion());
	}

	/**
	 * LGCoreApplication on terminate. </br> waits for the cache manager to
	 * synchronize.
	 */
	@Override
	public void onTerminate() {
		super.onTerminate();
		// This may build the CacheManager synchronously if the background preload has not created
		// it yet.
		final CacheManager manager = daggerGet(CacheManager.class);
		try {
			manager.sync();
		} catch (final InterruptedException e) {
			Log.e(TAG, "waiting on cache manager synchronization failed.");
		}
	}

	/**
	 * Preload some cache data into memory;
	 */
	void preloadCache() {
		// loads the cache manager asynchronously.
		new AsyncTask<Void, Void, CacheManager>() {
			@Override
			protected CacheManager doInBackground(final Void... params) {
				Log.d(TAG, "loading cache manager");
				// The first get of CacheManager happens off the main thread, so building it does
				// not block onCreate.
				final CacheManager cm = daggerGet(CacheManager.class);
				Log.d(TAG, "cache manager loaded");
				return cm;
			}
		}.execute();
	}

	/**
	 * Every value is wrapped in Optional. load treats any other type as corruption.
	 */
	Map<Object, Object> data = new HashMap<Object, Object>();
	Object lock = new Object();

	/**
	 * save data to memory. </br> if you provide the key, and val pair, value is
	 * stored.
	 * 
	 * @param key
	 *            the what
	 * @param val
	 *            the object will be paired with the key.
	 * @param <K>
	 *            the type of key
	 * @param <V>
	 *            the type of val
	 * 
	 * @return the entry previously stored under the key, or null.
	 */
	public <K, V> Object save(final K key, final V val) {
		LGEnsure.logParams(TAG, "save", "key", key, "val", val);
		synchronized (lock) {
			// Optional.of rejects a null val. The return value is the previous Optional wrapper,
			// not the raw value.
			return data.put(key, Optional.of(val));
		}
	}
}
