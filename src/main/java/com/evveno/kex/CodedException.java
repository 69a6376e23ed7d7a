package com.evveno.kex;

/**
 * Exception carrying an optional error code.
 */

public class CodedException extends Exception
{
	/**
	 * -1 means no code was given; only the two-argument constructor sets another value.
	 */
	private int code = -1;
	
	public CodedException()
	{
		super();
	}
	
	/**
     * Creates a new exception.
     * @param msg Message assigned to the exception.
     */
	
	public CodedException(String msg)
	{
		super(msg);
	}
	
	/**
     * Creates a new exception.
     * @param msg Message assigned to the exception.
     * @param code Error associated with the exception.
     */
	
	public CodedException(String msg, int code)
	{
		super(msg);
		this.code = code;
	}
	
	/**
	 * Get the error associated 
	 * with this exception, or -1 if none was given.
	 */
	
	public int getCode()
	{
		return code;
	}
}
