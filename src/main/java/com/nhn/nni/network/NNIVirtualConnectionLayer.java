/*
 * Decides from the status passed to process whether the caller should act now (true) or wait
 * (false). It also counts connect retries, waiting-connect retries and lookup retries, and
 * escalates to NNINetworkController when a limit is reached. The counters live on the singleton
 * and are cleared only by the reset methods, except that connectRetryConut is also zeroed when its
 * limit is hit.
 */
package com.nhn.nni.network;

import com.nhn.nni.Logger;

public class NNIVirtualConnectionLayer
{
    private static NNIVirtualConnectionLayer instance = null;
    private static final int MAX_RETRY_COUNT = 3;
    private static final int MAX_LOOKUP_RETRY_COUNT = 7;
    private int lookupRetryCount = 0;
	private int connectRetryConut = 0;
    private int waitingConnectConut = 0;
    
    private NNIVirtualConnectionLayer() {}
    
    public static NNIVirtualConnectionLayer getInstance() {
    	if (instance == null) {
            instance = new NNIVirtualConnectionLayer();
        }
        
        return instance;
    }
    
    /**
     * Virtual Connection Layer
     * @param currentState
     * @return true: active
     *               false : wait
     */
    public boolean process(int currentState)
    {
    	NNINetworkController networkController = null;

        switch (currentState)
        {
        case -1:
        case 4:
        	// Outside lookup state the answer is always wait; the service is restarted only when
        	// the controller's lookup retry count equals exactly 7.
        	if (NNIConnectedData.getInstance().isLookup() == false) {
				if (NNINetworkController.getInstance().mLookupRetryCount.get() == MAX_LOOKUP_RETRY_COUNT) {
					Logger.i("NNIVirtualConnectionLayer.process() virtual conn layer refuse lookup retry count over");
					NNINetworkController.getInstance().restartService();
				}
        		
				return false;
        	}
        	
            // Example: calls one to three raise the count to 3, schedule a retry alarm and return
            // false; the fourth call finds 3, resets to 0, calls onRetryConnectOver and returns
            // true.
            if (connectRetryConut >= MAX_RETRY_COUNT)
            {
                connectRetryConut = 0;
                Logger.i("NniVirtualConnectionLayer.process() virtual conn layer refuse count over");

                NNINetworkController.getInstance().onRetryConnectOver();
                
                return true;
            }
            else
            {
                connectRetryConut++;

                Logger.i("NniVirtualConnectionLayer.process() " + String.format("virtual conn layer retry count = %d", connectRetryConut));

                networkController = NNINetworkController.getInstance();
                networkController.setRetryConnectAlarmManager();
            }

            return false;
        case 0:
        case 5:
        	return false;
        case 2:
            networkController = NNINetworkController.getInstance();
            
            // Below 3 the waiting count is raised and a retry is scheduled; at 3 or more
            // onRetryConnectOver fires on every call without raising the count further.
            if (waitingConnectConut >= MAX_RETRY_COUNT)
            {
            	Logger.i("NniVirtualConnectionLayer.process(): waitingConnectConut retry over");
                
            	networkController.onRetryConnectOver();
            }
            else
            {
                waitingConnectConut++;
                networkController.setRetryConnectAlarmManager();
                Logger.i("NniVirtualConnectionLayer.process() retry Count : " + waitingConnectConut);
            }
            
        	// Pending connect retries are folded into the waiting count. Example: connect count 2
        	// and waiting 0 gives waiting 1, then 3, and false; the next call reaches the limit.
        	if(connectRetryConut > 0)
        	{
        		waitingConnectConut += connectRetryConut;
        		return false;
        	}
            return true;
        case 3:
            return true;
        case 6:
            return true;
        case 8:
            Logger.i("NPushVirtualConnectionLayer.process() lookup retry Count : " + lookupRetryCount);
            // Logged before incrementing; the eighth call exceeds 7 and each later call escalates
            // again until resetLookupRetryCount runs. The result is true either way.
            lookupRetryCount += 1;
            
            if (lookupRetryCount > MAX_LOOKUP_RETRY_COUNT) {

                Logger.i("NPushVirtualConnectionLayer.process(): lookupRetryCount retry over");

                NNINetworkController.getInstance().onLookupRetryConnectOver();
            }
            return true;
        default:
            break;
        }

        return true;
    }
    
    public void resetRetryCount()
    {
    	connectRetryConut = 0;
    }
    
    public void resetLookupRetryCount()
    {
        lookupRetryCount = 0;
    }
    
    public void resetWaitingConnectCount()
    {
        waitingConnectConut = 0;
        Logger.d("resetWaitingConnectCount : " + waitingConnectConut);
    }
}
