/*
 * Counts the bytes handed out to callers of a buffered stream, so getPosition reports how far into
 * the underlying data reading has reached. Both read overrides add to the count only when bytes
 * were returned, so end of stream (-1) and zero-length reads leave it unchanged.
 */
package com.brirebex.mobile.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SWBufferedInputStream extends BufferedInputStream {

    /**
     * Bytes returned so far, starting at zero; mark and reset are not overridden, so a reset does
     * not move it back.
     */
    private int position = 0;
    
    public SWBufferedInputStream(InputStream input) {
        
        super(input);
        
    }
    
    public SWBufferedInputStream(InputStream input, int buffersize) {
  
        super(input, buffersize);
        
    }
    
    @Override
    public synchronized int read() throws IOException {
        
        int b = super.read();
        
        if (b != -1) {
            position++;
        }
        
        return b;
        
    }
    
    @Override
    public synchronized int read(byte[] buffer, int offset, int length) throws IOException {
        
        int bytesRead = super.read(buffer, offset, length);
        
        if (bytesRead > 0) {
            position += bytesRead;
        }
        
        return bytesRead;
        
    }
    
    @Override
    public int read(byte[] buffer) throws IOException { 
        
        // The superclass delegates to read(byte[], int, int), which already counts the bytes
        return super.read(buffer);
        
    }
    
    public int getPosition() {
        
        return position;
        
    }
    
}
