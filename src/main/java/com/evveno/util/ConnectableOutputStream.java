/*
 * Forwards every byte written to a ByteSink, attached at construction or later through connect,
 * which accepts only one sink: reconnecting the same sink is ignored, while a different one
 * throws. Writes need a connected sink; flush and close do nothing without one.
 */
package com.evveno.util;

import java.io.IOException;
import java.io.OutputStream;

public final class ConnectableOutputStream extends OutputStream 
{

	private ByteSink target;

	public ConnectableOutputStream( ByteSink sink ) throws IOException
	{
		connect( sink );
	}

	public ConnectableOutputStream( )
	{
		// nothing to do
	}

	public void connect( ByteSink sink ) throws IOException
	{
		if ( target == sink )
                {
			return;
                }
		if ( target != null )
                {
			throw new IOException( "Already connected" );
                }
		target = sink;
	}

	public void write( int i ) throws IOException
	{
		target.write( i );
	}
	
	public void write( byte[] data, int offset, int count ) throws IOException
	{
		target.write( data, offset, count );
	}

	public void flush( ){
		if(target != null) target.flush( );
	}

	public void close( )
	{
		if(target != null) target.close( );
	}
}
