/*
 * Builds encrypted frames for sending and checks and decrypts received ones. createPacket puts a
 * 4-byte length header in front of the payload, encrypts the result with AesCrypto, and wraps the
 * ciphertext in an outer header. The outer header's first byte is a check byte derived from the
 * length, and one trailing byte records the padding size. lookupPacket reverses these steps. Both
 * directions read the same key string and the same conversion flag, which are set through
 * setNewSecretKey and setAesSecretKey.
 */
package com.nhn.nni.library;

import com.nhn.nni.Logger;

import java.io.ByteArrayOutputStream;

public class AesPacket {

    /**
     * Bytes 1 to 3 of each header hold a big-endian 24-bit length. Byte 0 is the check byte in
     * outer headers and stays zero in inner ones.
     */
    static final int PACKET_HEADER_SIZE = 4; 
    static final int PACKET_PADDING = 1;
    
    private String NEW_AES_SECRET_KEY = "";
    private byte[] packetBytes;
    /**
     * The key string is static and shared by all instances, while enable and NEW_AES_SECRET_KEY
     * belong to each instance.
     */
    private static String AES_SECRET_KEY  = "";  
    private static int[] ENCODE_AES_KEY   = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    private static AesPacket instance = null;
		
	private boolean enable = false;
    
    public AesPacket()
    {
    }
    
	public static AesPacket getInstance() 
	{

		if( instance == null ) {
			instance = new AesPacket();
		}
		return instance;
	}
	
	/**
	 * Each int becomes one char through a byte cast, so values above 127 sign-extend. For example,
	 * 200 becomes byte -56 and then char 0xFFC8.
	 */
	private String keyConvertIntArrayToString()
	{
		String retValue = "";
		int index = 0;
		for (; index < ENCODE_AES_KEY.length; index++)
		{
			retValue += Character.toString((char)((byte)ENCODE_AES_KEY[index]));
		}
		return retValue;
	}
	
	
	public void setNewSecretKey(String newSecretKey) {
		NEW_AES_SECRET_KEY = newSecretKey;
	}

    /**
     * Builds the key from ENCODE_AES_KEY on first use when setAesSecretKey has not stored one.
     */
    private String getAesSecretKey() 
    {
    	if (0 == AES_SECRET_KEY.length())
		{
	    	String newKey = keyConvertIntArrayToString();
	    	AES_SECRET_KEY = newKey;
		}
		return AES_SECRET_KEY;
    }

    public byte[] getPacketBytes() {
        return this.packetBytes;
    }
    
    /**
     * Example: a 10-byte payload plus the 4-byte header is 14 bytes, so the padding size is 2.
     * PKCS5 encrypts it to 16 bytes, and the outer header declares 17 (16 plus the trailing byte),
     * giving a 21-byte frame. On any exception it returns false and packetBytes is left unchanged.
     */
    public boolean createPacket(byte[] src) {
    	try {

            int pktsize = src.length;
            
            byte[] header_bytes = new byte[PACKET_HEADER_SIZE];
            
            generateHeader(header_bytes, pktsize);
            
            ByteArrayOutputStream ostream = new ByteArrayOutputStream();  
            ostream.write(header_bytes,0, PACKET_HEADER_SIZE);
            ostream.write(src,0,src.length);
            byte[] body = ostream.toByteArray();
            ostream.close();
            
            int padding_size = AesCrypto.GetPaddingSize(body.length);
            byte[] padding_byte = new byte[PACKET_PADDING];
            // lookupPacket skips this trailing byte and removes the padding by using the inner
            // length instead.
            padding_byte[0] = (byte) (padding_size & 0x000000FF);

            byte[] encryptBytes = AesCrypto.encrypt(body, this.getAesSecretKey(), padding_size, this.enable);

            
            int encrypt_pktsize = encryptBytes.length;
            ByteArrayOutputStream  out = new ByteArrayOutputStream();  
            header_bytes = new byte[PACKET_HEADER_SIZE]; 

            addMagicCode(header_bytes, encrypt_pktsize + PACKET_PADDING);
            
            out.write(header_bytes, 0, header_bytes.length);
            out.write(encryptBytes, 0, encrypt_pktsize);
            out.write(padding_byte ,0, padding_byte.length);
        
            this.packetBytes = out.toByteArray();
            out.close();
    		
    		return true;
    	}catch(Exception e) {
    		
    	}
    	
    	return false;
    }
    
    /**
     * Returns the 24-bit length from bytes 1 to 3 plus the header size, ignoring byte 0. For
     * example, header bytes 0x55 00 00 11 give 17 + 4 = 21. Returns -1 when the header is
     * incomplete or the whole frame has not arrived yet.
     */
    public static int extractPacketSize(byte[] src) {
    	int packet_size = 0;
    	
    	if(src == null || src.length < PACKET_HEADER_SIZE) {
    	    return -1;	
    	}
    	
    	packet_size = (src[3] & 0x000000FF);
    	packet_size += ( (src[2] & 0x000000FF) << 8) ;
    	packet_size += ((src[1] & 0x000000FF) << 16);
    	packet_size += PACKET_HEADER_SIZE;
    	
        if(packet_size  > src.length)
            return -1;
    	return packet_size;
    }
    
    /**
     * Body-size bits 2, 4 and 6 move down to bits 1, 2 and 3, and bit 0 stays where it is, so they
     * never overlap the 0x50 bits. For example, size 17 (binary 10001) gives 0x50 | 1 | 4 = 0x55.
     */
    private byte generateMagicCode(int bodysize){
        int magic_code = 0;
        // 0x50 marker combined with selected bits of the body size
        magic_code = (bodysize & 0x01) | 0x50 | ((bodysize & 0x04) >> 1) | ((bodysize & 0x10) >> 2) | ((bodysize & 0x40) >> 3);
        String bincode = Integer.toBinaryString((byte) magic_code);
        while(bincode.length() % 8 != 0) {
        	bincode = "0" + bincode;
        }

        return (byte) magic_code;
    }
    
    /**
     * Byte 0 can be written after generateHeader because generateHeader writes only bytes 1 to 3.
     */
    private boolean addMagicCode(byte[] pkt , int bodysize){
        boolean ret = false;
        try {
            
        	generateHeader(pkt, bodysize  );

            pkt[0] = generateMagicCode(bodysize);

            logbytes(pkt);
            ret = true;
        }catch(Exception e) {
            ret = false;
        
        }
        return ret;
    }
    
    private boolean checkMagicCode(byte magiccode, byte header){
        if(magiccode == header ){
            return true;
        }else{
            return false;
        }
    } 
    
    
	public void logbytes(byte[] v) {
	}
	
	public void generateHeader(byte[] pkt, int pktsize){     
		pkt[1] = (byte) ((pktsize >> 16) & 0x000000FF);
		pkt[2] = (byte) ((pktsize >> 8) & 0x000000FF);
		pkt[3] =  (byte) (pktsize & 0x000000FF);                
        
		logbytes(pkt);
	}

    /**
     * true uses the key from setNewSecretKey, which AesCrypto parses as base 36, so
     * setNewSecretKey has to be called first. false rebuilds the key from ENCODE_AES_KEY and uses
     * the string's raw bytes.
     */
    public void setAesSecretKey(boolean enableNewKeyConvertMethod) {
        if (enableNewKeyConvertMethod) {
            AES_SECRET_KEY = NEW_AES_SECRET_KEY;
            this.enable = enableNewKeyConvertMethod;
        } else {
        	String newKey = keyConvertIntArrayToString();
            AES_SECRET_KEY = newKey;
            this.enable = enableNewKeyConvertMethod;
        }
    }

    /**
     * Recomputes the check byte from the declared body length and returns null if byte 0 differs.
     * It then decrypts the body without its trailing byte and uses the inner 32-bit length to cut
     * the payload out after the inner header. Continuing the 21-byte example: 16 bytes are
     * decrypted, the inner length is 10, and bytes 4 to 13 are returned. Any exception is logged
     * and yields null.
     */
    public byte[] lookupPacket(byte[] packetbuffers) {
        int packet_size = 0;
        
        try {
            
            this.packetBytes = packetbuffers;  
            ByteArrayOutputStream  out;            
            
            packet_size = extractPacketSize(this.packetBytes) - PACKET_HEADER_SIZE;
            
        	byte magiccode_len = generateMagicCode(packet_size);
            if(checkMagicCode(magiccode_len, this.packetBytes[0]) == false) {
            	return null;
            }
            
            out = new ByteArrayOutputStream();  
            out.write(this.packetBytes, PACKET_HEADER_SIZE, packet_size - 1);      
            byte[] body_with_padding = out.toByteArray();
            out.close();
            
            
            byte[] decrypt_body =  AesCrypto.decrypt(body_with_padding, this.getAesSecretKey(), this.enable);
            
            out = new ByteArrayOutputStream();  
            int str_pktsize = (decrypt_body[3] & 0x000000FF);
            str_pktsize += ( (decrypt_body[2] & 0x000000FF) << 8) ;
            str_pktsize += ((decrypt_body[1] & 0x000000FF) << 16);
            str_pktsize += ((decrypt_body[0] & 0x000000FF) << 24);
            
            out.write(decrypt_body, PACKET_HEADER_SIZE , str_pktsize);      
            byte[] desc_body = out.toByteArray();
            out.close();
            return desc_body;
            
        }catch(Exception e) {
        	Logger.e(String.format("%s", e.toString()), e);
        }
        return null;
    }
}
