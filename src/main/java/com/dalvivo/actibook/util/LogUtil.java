/*
 * Builds numeric ID strings from the current millisecond time followed by random digits; the
 * constructor throws, so only the static methods are used.
 */
package com.dalvivo.actibook.util;

import java.util.Random;

public class LogUtil {
	
	public LogUtil(){
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	
	/**
	 * Appends exactly ten random digits after the millisecond count.
	 */
	public static String CreateUniqueNumber()
	{
		StringBuffer	stringBuffer	=	new StringBuffer();
		
		stringBuffer.append
		(
			System.currentTimeMillis()
		).append
		(
			CreateRadomNumber(10)
		);
		return	stringBuffer.toString();
	}
	
	public static String CreateRadomNumber(int nLength)
	{
		if( nLength > 0 )
		{
			// Seeded anew for each call, so two calls in the same millisecond yield other digits.
			Random 			ran				=	new Random();
			StringBuffer	strValueBuffer	=	new StringBuffer();
			
			while(	strValueBuffer.length() < nLength )
			{
				// Concatenates absolute random longs until at least nLength characters exist, then
				// cuts to nLength.
				strValueBuffer.append(Math.abs(ran.nextLong()));
			}
			
			return	strValueBuffer.substring(0, nLength);
		}
		else
		{
			// Zero or negative lengths give an empty string.
			return	"";
		}
	}
}
