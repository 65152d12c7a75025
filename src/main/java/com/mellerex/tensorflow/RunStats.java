/*
 * Wraps a native statistics object: the constructor allocates it, add feeds run metadata bytes
 * into it, summary returns collected text, and close releases it and zeroes the handle.
 */
package com.mellerex.tensorflow;

public class RunStats
{

	  private static byte[] fullTraceRunOptions = new byte[] { 0x08, 0x03 };

	  public static byte[] runOptions()
	  {
	    // The same array is returned each call, so any change a caller makes is seen by all
	    // callers.
	    return fullTraceRunOptions;
	  }

	  private long nativeHandle;
	  
	  public RunStats()
	  {
		  super();
		  nativeHandle = allocate();
	  }

	  public void close()
	  {
	    if (nativeHandle != 0)
	    {
	      delete(nativeHandle);
	    }
	    nativeHandle = 0;
	  }

	  public synchronized void add(byte[] runMetadata)
	  {
	    add(nativeHandle, runMetadata);
	  }

	  public synchronized String summary() 
	  {
	    return summary(nativeHandle);
	  }

	  private static native long allocate();

	  private static native void delete(long handle);

	  private static native void add(long handle, byte[] runMetadata);

	  private static native String summary(long handle);
}
