/*
 * Drops messages unless m_EnableLogging is true; the Logger is created on the first enabled call.
 */
package org.galnetia.eaintegration;

public class Utils
{
	private static Logger m_Logger;
	public static boolean m_EnableLogging = false;
	
	public static void Log( String message )
	{
	
		if( !m_EnableLogging )
			return;
		if( m_Logger == null )
			m_Logger = new Logger();
		m_Logger.Log( message );

		
	}


}
