/*
 * Answers TCP connections on a fixed port with the version and build time, but only when the peer
 * address is one that a configured controller host name resolves to. The constructor parses flags
 * and host names, setLogger must supply a logger before run logs anything, and run blocks the
 * calling thread in an accept loop. Stopping works through the static m_STOP flag, which is read
 * only after the next connection is accepted.
 */
package zaltevo.versioned.agent;

import zaltevo.logger.ConsoleLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

public class AgentServer implements Runnable
{
	public final static int PORT = 2463;

	public static boolean m_Controllers = false;
	public static boolean m_STOP = false;
	private static ConsoleLogger m_Logger;

	private Vector m_ControllerHosts = new Vector();
	private boolean m_Trace = false;
	private boolean m_Debug = false;

	public AgentServer( String[] args )
	{
		for (int i=0; i < args.length; i++)
		{
			if (args[i].equals( "+t" ) || args[i].equals( "-t" ))
			{
				// "+t" turns tracing on and "-t" turns it off, so a later flag overrides an
				// earlier one.
				m_Trace = args[i].equals( "+t" );
			}
			else if (args[i].equals( "+d" ) || args[i].equals( "-d" ))
			{
				m_Debug = args[i].equals( "+d" );
			}
			else
			{
				m_ControllerHosts.addElement( args[i] );
			}
		}
		// This is static, so the most recently constructed agent sets it for all; for example,
		// {"+t","-d"} adds no hosts and makes it false.
		m_Controllers = !m_ControllerHosts.isEmpty();
	}

	public static void setLogger( ConsoleLogger logger )
	{
		m_Logger = logger;
	}

	public void run()
	{
		try (ServerSocket server = new ServerSocket( PORT ))
		{
			if (m_Debug)
			{
				m_Logger.log( "Agent " + VersionStamp.getVersion() + " started on port " + PORT, 1 );
			}
			while (true)
			{
				Socket s = server.accept();
				try
				{
					// The flag is read only here, so a connection must arrive to end the loop, and
					// that connection gets no reply.
					if (m_STOP)
					{
						break;
					}
					boolean served = isController( s.getInetAddress() );
					if (served)
					{
						s.getOutputStream().write( (VersionStamp.getVersion() + " " + VersionStamp.getBuildTime() + "\n").getBytes() );
					}
					if (m_Trace)
					{
						m_Logger.log( "Connection from " + s.getInetAddress().getHostAddress() + (served ? " served" : " refused"), 1 );
					}
				}
				catch (IOException ioe)
				{
					m_Logger.log( ioe.toString(), 3 );
				}
				finally
				{
					// This runs on break too, so the connection that stops the agent is still
					// closed.
					s.close();
				}
			}
		}
		catch (IOException ioe)
		{
			m_Logger.log( ioe.toString(), 3 );
		}
		if (m_Debug)
		{
			m_Logger.log( "Agent stopped", 1 );
		}
	}

	private boolean isController( InetAddress peer )
	{
		for (int i=0; i < m_ControllerHosts.size(); i++)
		{
			try
			{
				// Names are resolved again on every connection, and any one of a host's addresses
				// may match; a lookup failure is logged and the next host is tried.
				if (Arrays.asList( InetAddress.getAllByName( (String)m_ControllerHosts.elementAt(i) ) ).contains( peer ))
				{
					return true;
				}
			}
			catch (IOException ioe)
			{
				m_Logger.log( ioe.toString(), 3 );
			}
		}
		return false;
	}
}
