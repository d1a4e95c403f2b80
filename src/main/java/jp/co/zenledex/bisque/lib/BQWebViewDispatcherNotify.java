/*
 * Static entry points that move each web-view operation onto the thread of a Handler and run it
 * there against one shared dispatcher. Each method captures its arguments in a Runnable, posts it
 * and returns at once, so the work runs later, in the order it was posted. The addWebView variants
 * always return true, whatever the dispatcher returns. setDispatcher must be called first, because
 * both fields start out null and every method uses handler right away.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

public class BQWebViewDispatcherNotify {
	/**
	 * The field is read when each Runnable runs, not when it is posted, so replacing it also
	 * redirects tasks already in the queue.
	 */
	private static BQWebViewDispatcher dispatcher;
    /**
     * The Looper of this Handler decides which thread the dispatcher methods run on.
     */
    private static Handler handler;
    
    public static boolean addWebView(final int x, final int y, final int width, final int height,
            final String url,
            final int tag,
            final int order,
            final int bounces,
            final boolean auth, final String authusername, final String authpassword) {
        // The true returned below only means the task was handed to post; the dispatcher's own
        // boolean is discarded inside the Runnable.
        handler.post(new Runnable() {
           @Override
           public void run() {
        	   dispatcher.addWebView(x, y, width, height, url, tag, order, bounces, 
        			   auth, authusername, authpassword);
           }
        });
        return true;
    }
    
    public static boolean addWebView(final int x, final int y, final int width, final int height,
            final String url, final String post,
            final int tag,
            final int order,
            final int bounces,
            final boolean auth, final String authusername, final String authpassword) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.addWebView(x, y, width, height, url, post, tag, order, bounces, 
    				   auth, authusername, authpassword);
    		}
    	});
    	return true;
    }

    /**
     * The key and value arrays are captured by reference, so the dispatcher sees any change made
     * to them after this call but before the Runnable runs.
     */
    public static boolean addWebView(final int x, final int y, final int width, final int height,
            final String url, final String[] headerKeys, final String[] headerValues,
            final int tag,
            final int order,
            final int bounces,
            final boolean auth, final String authusername, final String authpassword) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.addWebView(x, y, width, height, url, headerKeys, headerValues, tag, order, bounces, 
    				   auth, authusername, authpassword);
    		}
    	});
    	return true;
    }

    /**
     * Unlike addWebView, the requestWebView variants return nothing to the caller.
     */
    public static void requestWebView(final String url,
    		final int tag,
    		final boolean auth, final String authusername, final String authpassword) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.requestWebView(url, tag, auth, authusername, authpassword);
    		}
    	});
    }
    
    public static void requestWebView(final String url, final String post,
    		final int tag,
    		final boolean auth, final String authusername, final String authpassword) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.requestWebView(url, post, tag, auth, authusername, authpassword);
    		}
    	});
    }
    
    public static void requestWebView(final String url, final String[] headerKeys, final String[] headerValues,
    		final int tag,
    		final boolean auth, final String authusername, final String authpassword) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.requestWebView(url, headerKeys, headerValues, tag, auth, authusername, authpassword);
    		}
    	});
    }

    /**
     * This method and all the ones after it post in the same way and return void.
     */
    public static void clearCookie(final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.clearCookie(tag);
    		}
    	});
    }

    public static void enableCookie(final boolean enable, final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.enableCookie(enable, tag);
    		}
    	});
    }

    public static void clearCache(final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.clearCache(tag);
    		}
    	});
    }

    public static void enableCache(final boolean enable, final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.enableCache(enable, tag);
    		}
    	});
    }
    
    public static void removeWebView(final int tag){
        handler.post(new Runnable() {
           @Override
           public void run() {
        	   dispatcher.removeWebView(tag);
           }
        });
    }
    
    public static void setRectWebView(
            final int x, final int y, final int width, final int height,
            final int tag){
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.setRectWebView(x, y, width, height, tag);
    		}
    	});
    }
    
    public static void setOrderWebView(
    		final int order,
    		final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.setOrderWebView(order, tag);
    		}
    	});    	
    }
    
    public static void enableWebView(
            final boolean enable,
            final int tag){
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.enableWebView(enable, tag);
    		}
    	});
    }
    
    public static void reloadWebView(final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.reloadWebView(tag);
    		}
    	});
    }
    
    public static void bouncesWebView(
            final boolean enable,
            final int tag) {
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			dispatcher.bouncesWebView(enable, tag);
    		}
    	});
    }
    
    public static void executeJsInWebView(
            final String jscode,
            final int tag) {
        // jscode is passed on unchanged; the dispatcher decides how it runs in the view with this
        // tag.
        handler.post(new Runnable() {
           @Override
           public void run() {
        	   dispatcher.executeJsInWebView(jscode, tag);
           }
        });
    }
    
    /**
     * Sets both fields together; it must come before any other method, because each one calls
     * handler.post directly and throws NullPointerException while handler is null.
     */
    public static void setDispatcher(BQWebViewDispatcher _dispatcher, Handler _handler) {
        dispatcher = _dispatcher;
        handler    = _handler;
    }
}
