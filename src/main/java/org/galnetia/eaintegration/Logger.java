/*
 * Writes timestamped lines to a fixed log file on behalf of Utils.
 */
package org.galnetia.eaintegration;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class Logger
{
	private FileOutputStream m_File;
	private SimpleDateFormat dateformat;
	
	Logger()
	{
		try
		{
			// Opening the stream truncates any earlier file; if opening fails, Log writes nothing.
			m_File = new FileOutputStream( "c:\\EclipseIntegration.log" );
			dateformat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		}
		catch( Exception x )
		{
		
		}
	}

	void Log( String message )
	{
		try
		{
			StringBuffer buf = new StringBuffer();
			// Each line reads "yyyy-MM-dd HH:mm:ss : message" and ends with CR LF.
			buf.append( dateformat.format( new Date() ) );
			buf.append( " : " );
			buf.append( message );
			buf.append( "\r\n" );
			m_File.write( buf.toString().getBytes() );
		}
		catch( Exception x )
		{
		
		}
	}
	
}
