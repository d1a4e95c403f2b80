/*
 * Keeps one non-blocking TCP connection to either a lookup server or a push server. Outgoing JSON
 * is framed through the shared AesPacket and AesBufferPool singletons, and received JSON packets
 * are handed to a registered handler. connectNPushServer opens the selector and channel, queues
 * the first packet and starts the connect; run then drives peekChannelEventLoop, which finishes
 * the connect, flushes the queued data and on each readable event calls routePackets (readChannel,
 * then handler dispatch). Channel, selector, connect flag, server type and status are static and
 * shared, and failure paths go through closeNPushSocket and report status -1.
 */
package com.nhn.nni.network;

import android.net.ConnectivityManager;

import com.nhn.nni.Logger;
import com.nhn.nni.NNIConstant;
import com.nhn.nni.library.AesBufferPool;
import com.nhn.nni.library.AesPacket;
import com.nhn.nni.library.JsonTranslator;
import com.nhn.nni.library.PermissionManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NNISocketChannel implements Runnable
{
	/**
	 * Cleared by readChannel when the channel is found disconnected or the peer ends the stream;
	 * the event loop checks it after routing packets, sets it back to true and throws to tear the
	 * connection down.
	 */
	private static boolean isConnect = true;
    private static NNISocketChannel instance = null;
    private static SocketChannel npushSocketChannel;
    private static Selector channelSelector;
    private static int connectServerType;
    private static int networkStatus;
    private NetworkStatusChanged networkStatusChangedHandler;
    private ReceivedPacket receivedPacketHandler;
    
    public interface ReceivedPacket {
        public void onReceivedPacket(JSONObject packet);
    }
    
    public interface NetworkStatusChanged {
        public void onNetworkStatusChanged(int status);
    }
    
    private NNISocketChannel() {}
    
    /**
     * Lazy and unsynchronized. The first call reports status 0 before any listener can have been
     * registered, so only the stored status changes; it also needs the controller's service
     * context to be available for the wake lock wrapper.
     */
    public static NNISocketChannel getInstance() {
        if (instance == null) {
            instance = new NNISocketChannel();
            instance.fireNetworkStatusChanged(0);
            
            instance.mWakeLock = PermissionManager.WakeLockWrapper.getInstance(NNINetworkController.getInstance().getServiceContext());
        }
        
        return instance;
    }

    /**
     * Returns 0 only when the packet was queued and the whole send buffer was written. It returns
     * -2 when no channel exists (nothing is queued) and also when the channel exists but is not
     * yet connected, in which case the packet has been handed to the pool but nothing is written.
     */
    public synchronized int sendRequestPacket(JSONObject obj) throws IOException {
        int ret = -2;
        if (addBufferPool(obj))
        {
            if (npushSocketChannel != null && npushSocketChannel.isConnected())
            {
                Logger.i(NNISocketChannel.class.getSimpleName() + "[Send] sendRequestPacket() " + String.format("%s", obj.toString()));

                if (writeChannel(AesBufferPool.getInstance().getSendBuffer()))
                {
                    ret = 0;
                }
                else
                {
                    ret = -2;
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Returns false when no channel has been opened, the packet is null or it serializes to null,
     * so nothing can be queued before connectNPushServer runs.
     */
    synchronized boolean addBufferPool(JSONObject packet) throws IOException {
        boolean ret = false;

        if (npushSocketChannel != null)
        {
            if (packet != null) {
                byte[] packetBytes = JsonTranslator.toBytes(packet);

                if (packetBytes != null) {
                    ret = addBufferPool(packetBytes);
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Always returns true; the shared AesPacket instance holds state between createPacket and
     * getPacketBytes, and the synchronized method keeps those two steps together for callers on
     * this object.
     */
    synchronized boolean addBufferPool(byte[] encodingData) throws IOException {
        AesPacket pa = AesPacket.getInstance();
        pa.createPacket(encodingData);
        byte[] packetInfo = pa.getPacketBytes();
        
        AesBufferPool.getInstance().addSendBuffer(packetInfo);
        
        return true;
    }
    
    /**
     * Writes until the buffer is drained; on a non-blocking channel write may return 0, so this
     * loop can repeat. Any exception closes the channel and sets it to null, which the event loop
     * uses to detect a failed write after connect. Null bytes or a missing channel give false.
     */
    synchronized boolean writeChannel(byte[] packetBytes) throws IOException {
        boolean ret = true;
        
        if (packetBytes != null)
        {
            if (npushSocketChannel != null)
            {
                ByteBuffer packetBuffer = ByteBuffer.wrap(packetBytes);
                
                try {
                    while (packetBuffer.hasRemaining()) {
                        long writeSize = npushSocketChannel.write(packetBuffer);
                        Logger.d(String.format("write size = %d", writeSize));
                    }
                } catch (IOException e) {
                    Logger.e(e);
                    if (npushSocketChannel != null) {
                        npushSocketChannel.close();
                        npushSocketChannel = null;
                    }
                    ret = false;
                } catch (Exception e) {
                    if (npushSocketChannel != null) {
                        npushSocketChannel.close();
                        npushSocketChannel = null;
                    }
                    Logger.e(e);
                    ret = false;
                }
            }
            else
            {
                ret = false;
            }
        }
        else
        {
            ret = false;
        }

        return ret;
    }

    /**
     * Returns true only when at least one chunk was read. Example: 6000 bytes waiting gives a
     * first read of 4096, which is copied out; the next read gives 1904, which is also copied; a
     * read of 0 ends the inner loop. A first read of 0 returns false, and -1 also marks the
     * connection as lost.
     */
    synchronized boolean readChannel() throws IOException {
        boolean ret = false;
        
        if (npushSocketChannel != null) {
            AesBufferPool bufferPool = AesBufferPool.getInstance();
            
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            
            while (true)
            {
                if (npushSocketChannel.isConnected() == false) {
					Logger.d("NniSocketChannel.readChannel(): npushSocketChannel.isConnected() = false");
                    isConnect = false;
                    break;
                }
                
                int readSize = npushSocketChannel.read(buffer);
                
                switch (readSize)
                {
                case 0: 
                    break;
                case -1: // end of stream: the peer closed the connection
                    Logger.i(String.format("NniSocketChannel.readChannel(): reason %d disconnected." ,readSize));
                    isConnect = false;
                    ret = false;
                    break;
                default:// 데이터 읽기
                	
                	while (readSize > 0)
                	{
						// The position counts the bytes read since the last clear, so only filled
						// bytes are copied before the buffer is reset for the next read.
						byte[] readBytes = new byte[buffer.position()];

						buffer.flip();
						buffer.get(readBytes);
						buffer.clear();

						bufferPool.addRecvBuffer(readBytes);
						
						try {
							readSize = npushSocketChannel.read(buffer);
						} catch (Exception e) {
							Logger.e("NniSocketChannel.readChannel(): readchannel failed!!", e);
							break;
						}
					}
                	
                	ret = true;
                    
                    break;
                }
                
                // The outer loop always ends after one pass; it exists only so the disconnect
                // check can break out.
                break;
            }
        }
        
        return ret;
    }
    
    /**
     * Runs only after a successful read. Each parsed packet goes to the handler in list order,
     * then the pool's packet lists are emptied so they are not dispatched twice; setReceivedPacket
     * must have been called first, since the handler is used without a null check.
     */
    synchronized void routePackets() throws IOException {
        if (readChannel()) {
            AesBufferPool pool = AesBufferPool.getInstance();
            
            List<JSONObject> jsonPackets = pool.getJsonPacketLists();
            if (jsonPackets != null) {
                for (int i=0; i<jsonPackets.size(); i++) {
                    JSONObject packet = jsonPackets.get(i);
                    
                    receivedPacketHandler.onReceivedPacket(packet);
                }
                
            }

            pool.removeAllPacketLists();
        }
    }

    
    /**
     * Clears the AES key state so the next connection starts without it. The selector is closed
     * even when the channel is already gone.
     */
    public synchronized void closeNPushSocket() throws Exception
    {
        AesPacket.getInstance().setAesSecretKey(false);

		if (NNINetworkController.getInstance().getCurrentNetworkInfo() == ConnectivityManager.TYPE_WIFI) {
			// on Wi-Fi, drop the cached server addresses
			NNIConstant.nPushServerAddress = null;
			NNIConstant.lookupServerAddress = null;
			Logger.d("NNINetworkController.getCurrentNetworkInfo() : WiFi, ServerAddress = null");
		}

		if (npushSocketChannel != null) {
			Logger.d(NNISocketChannel.class.getSimpleName() + ".closeNPushSocket()");
			
			npushSocketChannel.close();
			npushSocketChannel = null;
		}
		// wakeup releases a thread blocked in select inside peekChannelEventLoop before the
		// selector is closed.
		if(channelSelector != null) {
			channelSelector.wakeup();
			channelSelector.close();
		}
		channelSelector = null;
    }
    
    /**
     * connectType 1 targets the push server and 0 the lookup server; any other value, or a missing
     * push address, returns -1 without opening anything. A return of 0 means the connect has only
     * been started and the packet queued; the event loop completes the connection.
     */
    public synchronized int connectNPushServer(int connectType, JSONObject packet) throws IOException, Exception
    {
        int ret = -1;
        
        InetSocketAddress serverAddress = null;
        
        try
        {
            fireNetworkStatusChanged(5);

            connectServerType = connectType;
            // Asks the JVM to prefer IPv4 addresses when host names are resolved.
            System.setProperty("java.net.preferIPv6Addresses", "false");
            
            // Leftover buffered data from an earlier connection is dropped so it is not sent to
            // the new server.
            AesBufferPool.getInstance().clearBufferPool();
            
            switch (connectServerType)
            {
            case 1: // npush server
                serverAddress = NNIConstant.getServerHost();
                if (serverAddress != null) {
                    Logger.d(String.format("REQ_NPUSH_CONNECT ip:%s, port:%d", serverAddress.getHostName(), serverAddress.getPort()));
                } else {
                    return ret;
                }
                break;
            case 0: // lookup server
                serverAddress = NNIConstant.getLookupServerHost();
                Logger.d(String.format("REQ_LOOKUP_CONNECT ip:%s, port:%d", serverAddress.getHostName(), serverAddress.getPort()));
                break;
            default:
                return ret;
            }
            
            channelSelector = Selector.open();

            npushSocketChannel = SocketChannel.open();
            npushSocketChannel.socket().setKeepAlive(true);
            npushSocketChannel.configureBlocking(false);
            // The two interest bits are distinct, so adding them equals OR-ing them; registration
            // must happen on the selector opened just above, before connect.
            npushSocketChannel.register(channelSelector, SelectionKey.OP_CONNECT + SelectionKey.OP_READ);
            npushSocketChannel.connect(serverAddress);
            
            // The packet is only queued here; peekChannelEventLoop writes it once the connect
            // finishes.
            if (addBufferPool(packet))
            {
                ret = 0;
            }
        }
        catch (UnresolvedAddressException uae)
        {
            Logger.e(uae);
            closeNPushSocket();
            // Unlike the Wi-Fi-only clearing in closeNPushSocket, an unresolved address drops the
            // cached server addresses on any network type.
            NNIConstant.nPushServerAddress = null;
			NNIConstant.lookupServerAddress = null;
            fireNetworkStatusChanged(-1);
        }
        catch (Exception e)
        {
            closeNPushSocket();

            Logger.e("connectNPushServer exception!!", e);

            fireNetworkStatusChanged(-1);
        }
        
        return ret;
    }
    
    public void disconnectNPushServer() throws Exception
    {
        Logger.d(NNISocketChannel.class.getSimpleName() + ".disconnectNPushServer() ConnectServerType : " + connectServerType);
        
        // Status 3 is published before the socket is closed, so listeners see it while the old
        // channel still exists.
        fireNetworkStatusChanged(3);
        
    	closeNPushSocket();
    }
    
    public void refuseNPushServer()
    {
    }
    
    public void resetConnectNPushServer() throws IOException, Exception
    {
        Logger.d(NNISocketChannel.class.getSimpleName() + ".resetConnectNPushServer()");
        
        closeNPushSocket();

        // The status is reset directly, without notifying the listener, before a new connect is
        // requested.
        networkStatus = 0;

		try {
			NNIRequestApi.connectNPushServer();
		} catch (JSONException e) {
			Logger.e(e);
		}
    }

    public void resetConnectLookupServer() throws Exception
    {
        Logger.d(NNISocketChannel.class.getSimpleName() + ".resetConnectLookupServer()");
                
        closeNPushSocket();
                
        networkStatus = 0;
                
        try {
			NNIRequestApi.connectLookupServer();
		} catch (JSONException e) {
			Logger.e(e);
		}
    }
    
    void fireNetworkStatusChanged(int status)
    {
        // The field is stored before the callback runs, so getCurrentNetworkStatus called from the
        // listener already returns the new value.
        networkStatus = status;
        
        Logger.d("fireNetworkStatusChanged = " + networkStatus);
                
        if (networkStatusChangedHandler != null) {
            networkStatusChangedHandler.onNetworkStatusChanged(networkStatus);
        }
    }
    
    public void setCurrentNetworkStatus(int status)
    {
        fireNetworkStatusChanged(status);
    }
    
    public int getCurrentNetworkStatus()
    {
        return networkStatus;
    }

    public void setReceivedPacket(ReceivedPacket handler) {
        receivedPacketHandler = handler;
    }
    
    public void setNetworkStatusChanged(NetworkStatusChanged handler) {
        networkStatusChangedHandler = handler;
    }
    
	private PermissionManager.WakeLockWrapper mWakeLock = null;

	/**
	 * Runs until the controller reports shutdown, the selector or channel has been nulled, select
	 * returns 0 (for example after wakeup with nothing ready), or an exception occurs; any
	 * exception closes the socket and reports -1.
	 */
	public void peekChannelEventLoop() throws IOException, Exception
	{
		Logger.d("peekChannelEventLoop thread start " + NNINetworkController.getInstance().isShutdown());
		while (!NNINetworkController.getInstance().isShutdown())
		{
			try {
				if (channelSelector == null || npushSocketChannel == null) {
					Logger.d("peekChannelEventLoop thread end");
					break;
				}

				int selectCount = channelSelector.select();

				if (selectCount == 0) {
					Logger.d("peekChannelEventLoop thread end by selectCount == 0");

					break;
				}

				Iterator<SelectionKey> iterator = channelSelector.selectedKeys().iterator();

				while (iterator.hasNext()) {
					SelectionKey key = (SelectionKey) iterator.next();
					// Removing the key from the selected set stops it being processed again on the
					// next select.
					iterator.remove();

					if ((key.isConnectable()) && key.isValid()) {
						if (npushSocketChannel != null) {
							if (npushSocketChannel.isConnectionPending()) {
								npushSocketChannel.finishConnect();
							}
						}

						// After the connect completes, OP_CONNECT is cleared so later selects
						// report only read readiness.
						key.interestOps(key.interestOps() & ~SelectionKey.OP_CONNECT);

						// Flushes the first packet queued by connectNPushServer; writeChannel
						// nulls the channel on failure, which the check below turns into an
						// exception.
						writeChannel(AesBufferPool.getInstance().getSendBuffer());
						if (npushSocketChannel == null) {
							throw new IOException("first write after connect failed");
						}

						// Per the log text, status 2 means connected to the push server and 8
						// connected to the lookup server.
						switch (connectServerType) {
						case 1:
							fireNetworkStatusChanged(2);
							Logger.d("peekChannelEventLoop NETWORK_STATUS_CONNECTED_NPUSH, REQ_NPUSH_CONNECT");

							break;

						case 0:
							fireNetworkStatusChanged(8);
							Logger.d("peekChannelEventLoop NETWORK_STATUS_CONNECTED_LOOKUP, REQ_LOOKUP_CONNECT");
							break;
						}
					}

					if ((key.isReadable()) && key.isValid()) {
						// hold a short wake lock while the packets are read
						NNIConstant.wakeLockRefCount.incrementAndGet();
						// The reference count is raised before acquiring and lowered again if the
						// 1500 ms acquire fails, so it counts only held locks.
						if (!mWakeLock.acquire(1500L)) {
							NNIConstant.wakeLockRefCount.decrementAndGet();
						}
						routePackets();
						
						if (isConnect == false) {
							Logger.d("npushSocketChennel.isConnected() : false, peekChannelEventLoop end");
							isConnect = true;
							// Throwing sends control to the catch below, which closes the socket,
							// reports -1 and leaves the loop.
							throw new Exception();
						}
					}
				}

			} catch (Exception e) {
				closeNPushSocket();
				Logger.e("peekChannelEventLoop exception", e);
				fireNetworkStatusChanged(-1);
				break;
			}
		}
	}

	@Override
	public void run() {
		try {
			// Waits 500 ms before entering the loop; an interrupt during this wait ends the thread
			// without closing anything.
			Thread.sleep(500);
			peekChannelEventLoop();
		} catch (InterruptedException ie) {
		} catch (Exception e) {
			Logger.e(e);
			try {
				closeNPushSocket();
			} catch (IOException e1) {
				Logger.e(e1);
			} catch (Exception e1) {
				Logger.e(e1);
			}
			
			// Failures escaping the loop close the socket and report status 4, in contrast to -1
			// from inside the loop.
			fireNetworkStatusChanged(4);
		}
	}
}
