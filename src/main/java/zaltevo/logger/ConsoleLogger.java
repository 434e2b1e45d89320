/*
 * Prints each message to standard output, prefixed by the current date and its numeric level.
 */
package zaltevo.logger;

import java.util.Date;

public class ConsoleLogger
{
	public void log( String message, int level )
	{
		System.out.println( new Date() + " [" + level + "] " + message );
	}
}
