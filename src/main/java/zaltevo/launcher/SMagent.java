/*
 * Runs an AgentServer as a Windows service. The constructor reduces the command-line arguments,
 * gives AgentServer the shared console logger, builds the server, and starts it on its own thread
 * only when AgentServer reports controllers; otherwise it reports a service-specific error and
 * exits. Stop and shutdown set the server's static stop flag and then connect to the local agent
 * port.
 */
package zaltevo.launcher;

import com.ms.service.Service;
import com.ms.service.ServiceStatus;

import zaltevo.logger.ConsoleLogger;
import zaltevo.versioned.agent.AgentServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Vector;

public class SMagent extends Service
{
	/**
	 * Placed in ServiceSpecificExitCode when the server reports no controllers.
	 */
	private final static int NO_CONTROLLERS = 100; //Service specific exit code.

	private AgentServer m_AgentServer = null;
	private Thread m_AgentServerThread = null;
	private String[] m_newArgs = null;
	private String[] m_installArgs = null;
	private static ConsoleLogger m_NTServiceLogger;

	public SMagent(String[] args)
	{
		CheckPoint( 1000 );

		setRunning(1);
		m_NTServiceLogger = new ConsoleLogger();
		// The logger and the reduced arguments must both be ready before AgentServer is
		// constructed, because the controller flag is only read after construction.
		m_newArgs = parseArgs(args);
		AgentServer.setLogger(m_NTServiceLogger);
		m_AgentServer = new AgentServer(m_newArgs);

		if (AgentServer.m_Controllers)
		{
			m_AgentServerThread = new Thread( m_AgentServer );
			m_AgentServerThread.start();
		}
		else
		{
			CheckPoint ( 3000 );
			ServiceStatus ss = this.getServiceStatus();
			ss.ServiceSpecificExitCode = NO_CONTROLLERS;
			// The Windows service manager reads ServiceSpecificExitCode only when Win32ExitCode is
			// 1066.
			ss.Win32ExitCode = 1066; // ERROR_SERVICE_SPECIFIC_ERROR
			setServiceStatus(ss);
			setStopped();
			System.exit(-2);
		}
	}

	protected boolean handleShutdown()
	{
		// Shutdown takes the same path as stop.
		return handleStop();
	}

	protected boolean handleStop()
	{
		/**
		 * We want to shutdown the Agent so the first thing is we set
		 * AgentServer.m_STOP = true.  We then connect to the local Agent.
		 */
		Socket s = null;
		try
		{
			// When no server thread is alive, nothing is signalled and only the references are
			// cleared.
			if ((m_AgentServerThread != null) && m_AgentServerThread.isAlive() )
			{
				try
				{
					AgentServer.m_STOP = true; // Set the stop flag before connecting.
					InetAddress hostIP = InetAddress.getByName("127.0.0.1");
					s = new Socket(hostIP, AgentServer.PORT); // Open a socket to the local agent for the shutdown signal.
				}
				catch (IOException ioe)
				{
					m_NTServiceLogger.log( ioe.toString() , 3);
				}
				// The wait runs even if the connect failed; an interrupt here falls to the outer
				// catch.
				Thread.sleep( 2 * 1000 ); // Give it 2 seconds to shut down.
			}
		}

		catch (Exception e)
		{
			m_NTServiceLogger.log( e.toString() , 3);
		}
		// Reached on every path, so handleStop always reports success.
		m_AgentServerThread = null;
		m_AgentServer = null;
		try
		{
			if (s != null)
			{
				s.close();
			}
		}
		catch (IOException ioex)
		{
			m_NTServiceLogger.log( ioex.toString() , 3);
		}

		return true;
	}


	// Splits each argument on '=' and ',' and collects every token after the first.
	private String[] parseArgs( String[] args )
	{
		StringTokenizer st = null;
		int tokens = 0;

		Vector myNewArgs = new Vector();

		// Example: {"x=-t,+d"} yields tokens x, -t, +d, and {"-t","+d"} is returned. The loop
		// stops at the first argument with at most one token.
		for (int i=0; i < args.length; i++)
		{
			st = new StringTokenizer(args[i], "=,");
			tokens = st.countTokens();
			if ( tokens > 1 )
			{
				st.nextToken();  // Ditch the command


				for (int a=0; a < tokens - 1; a++ )
				{
					String str = st.nextToken();

					if ((str.equals( "-t" )) || (str.equals("+t")))
					{
						if ( myNewArgs.contains( "-t" ) && myNewArgs.contains( "+t" ) )
						{
							myNewArgs.addElement( str );
						}
						else
						{
							myNewArgs.addElement( str );
						}
					}
					else if (( str.equals( "-d" )) || (str.equals("+d")))
					{
						if ( myNewArgs.contains( "-t" ) && myNewArgs.contains( "+t" ) )
						{
							myNewArgs.addElement( str );
						}
						else
						{
							myNewArgs.addElement( str );
						}
					}
					else
					{
						myNewArgs.addElement( str );
					}

				}
			}
			else
			{
				break;
			}
		}
		// tokens holds the last examined argument's count, so after a break, or for empty args,
		// the original array is returned.
		if (tokens > 1)
		{
			String[] retArgs = new String[myNewArgs.size()];
			for (int k = 0; k < myNewArgs.size(); k++)
			{
				retArgs[k] = (String)myNewArgs.elementAt(k);
			}
			return retArgs;
		}
		return args;
	}
}
