/*
 * Singleton that holds pending bytes to send and the received byte stream, and splits the received
 * stream into length-framed packets. Each complete frame is checked and decrypted by
 * AesPacket.lookupPacket, parsed by JsonTranslator and appended to a queue. Callers drain the
 * queue with popJsonPackets, or read it whole with getJsonPacketLists and then call
 * removeAllPacketLists.
 */
package com.nhn.nni.library;

import com.nhn.nni.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AesBufferPool {
	
	private ByteArrayOutputStream sendBufferStream;
	private ByteArrayOutputStream recvBufferStream;
	private List<JSONObject>jsonPackets;
	private static AesBufferPool instance = null; 
	
	private AesBufferPool(){ }
	
	/**
	 * Creates the instance, both streams and the list on the first call only.
	 */
	public static AesBufferPool getInstance() {
		if(instance == null) { 
			instance = new AesBufferPool();	
			instance.sendBufferStream = new ByteArrayOutputStream();  
			instance.recvBufferStream = new ByteArrayOutputStream();
			instance.jsonPackets = new ArrayList<JSONObject>(); 
		}
		return instance;
	}
	
	/**
	 * Frames that fail the check byte or decryption give null and are dropped. A body that is not
	 * valid JSON is still queued, as null, because toJson returns null.
	 */
	private void restructPacket(byte[] packetbuffer){
		byte[] orgPacketBuffers = AesPacket.getInstance().lookupPacket(packetbuffer);
        JSONObject jsonobj;
        if(orgPacketBuffers != null) {
            jsonobj = JsonTranslator.toJson(orgPacketBuffers);    
            this.pushJsonPackets(jsonobj);
            Logger.i(getClass().getSimpleName() + ".restruckPacket()");
        }
	}
	
	/**
	 * Appends the bytes, then cuts complete frames off the front. extractPacketSize returns header
	 * plus declared length, or -1 if the frame is not complete yet; in that case the rest waits
	 * for the next call. E.g. 10 buffered bytes whose header declares 4 yield an 8-byte frame, and
	 * 2 bytes stay buffered.
	 */
	public void addRecvBuffer(byte[] buffers) 	 throws IOException{
		recvBufferStream.write(buffers); 
        int packetLength;
        byte[] current_recvbuffer;
        byte[] restbuffers;
        
        current_recvbuffer = getRecvBuffer();
        
        while(current_recvbuffer.length > 0 ) {
            
            packetLength = AesPacket.extractPacketSize(current_recvbuffer );
            
            if(packetLength <= 0) { break; }
            
            ByteBuffer b_buf = ByteBuffer.wrap(current_recvbuffer, 0, packetLength);
            byte[] packetbuffers = new byte[packetLength];
            b_buf.get(packetbuffers);
            
            restructPacket(packetbuffers);
            // The stream is reset and refilled with only the leftover bytes, so the next pass
            // reads them from offset 0.
            recvBufferStream.reset();

            if(current_recvbuffer.length > packetLength){
            	restbuffers = new byte[current_recvbuffer.length - packetLength];
            	ByteBuffer b_br_buf = ByteBuffer.wrap(current_recvbuffer, packetLength, current_recvbuffer.length - packetLength);
            	b_br_buf.get(restbuffers);
            	
            	recvBufferStream.write(restbuffers, 0, restbuffers.length);
            }    
            
            current_recvbuffer = getRecvBuffer();
        }	
         
	}
	
	public void addSendBuffer(byte[] buffers) 	 throws IOException{
		sendBufferStream.write(buffers); 	
	}
	
	public void clearBufferPool() throws IOException {
		sendBufferStream.reset(); 
		recvBufferStream.reset(); 
	}
	
	/**
	 * Returns the live list rather than a copy, and null instead of an empty list.
	 */
	public List<JSONObject> getJsonPacketLists(){
		if(jsonPackets.size() == 0) { return null; } 
		return jsonPackets;
	}
	
	public void removeAllPacketLists(){
		jsonPackets.clear();	
	}
	
	public byte[] getRecvBuffer(){
		return recvBufferStream.toByteArray(); 	
	}
	
	/**
	 * Clears the pending bytes as it returns them, so each byte is handed out once.
	 */
	public byte[] getSendBuffer(){
		byte[] sendbuffer;
		sendbuffer = sendBufferStream.toByteArray(); 	
		sendBufferStream.reset();	
		return sendbuffer;
	}
	
	/**
	 * Queue order: returns and removes the oldest parsed packet, or null when the queue is empty.
	 */
	public JSONObject popJsonPackets() {
		JSONObject jsonobj;
		if(jsonPackets.size() == 0) { return null; }
		jsonobj = jsonPackets.get(0);
		jsonPackets.remove(0);
		return jsonobj;
	}
	
	public void pushJsonPackets(JSONObject jsonobj) {
		jsonPackets.add(jsonobj);
	}
}
