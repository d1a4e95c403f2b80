/*
 * Public entry point that forwards both calls to LGAPIFactoryImpl, so callers get the LGAPIManager
 * interface without depending on the implementation class.
 */
package com.linecorp.lgapi;

import android.content.Context;

import com.linecorp.lgapi.listener.LGAPIManagerListener;

public class LGAPIFactory {
  public static LGAPIManager createInstance(Context context, 
      String appId, 
      LGAPIManagerListener lgAPIManagerListener) {
    return LGAPIFactoryImpl.createInstance(context, appId, lgAPIManagerListener);
  }

  public static LGAPIManager getInstance() {
    return LGAPIFactoryImpl.getInstance();
  }
}
