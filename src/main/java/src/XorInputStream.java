/*
 * Wraps another stream and returns each byte XORed with a fixed key, passing end of stream through
 * as -1. Only the single-byte read is overridden.
 */
package src;

import java.io.IOException;
import java.io.InputStream;

//decodes XOR-encoded resources packed in the jar
public final class XorInputStream extends InputStream
{
	private InputStream is = null;
	
	public XorInputStream(InputStream myInputStream)
	{
		this.is = myInputStream;
	}
	
	public final int read() throws IOException
	{
		int d;
		if ((d = is.read()) == -1)
			return -1;
		return d ^ 0x171;
	}
	
	public final void close()
	{
		try
		{
			is.close();
		}
		catch (Exception e)
		{
		    System.out.println("Close error: " + e);
		}
	}
	
}
