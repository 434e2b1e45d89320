/*
 * Tests the agent end to end through SMagent, where start clears the shared stop flag before
 * building it. The ask helper connects and reads one line, retrying while the port still refuses
 * connections.
 */
package zaltevo.launcher;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;

import org.junit.Test;

import zaltevo.versioned.agent.AgentServer;
import zaltevo.versioned.agent.VersionStamp;

public class SMagentTest
{
	private static SMagent start( String controllers )
	{
		AgentServer.m_STOP = false;
		return new SMagent( new String[] { "controllers=" + controllers } );
	}

	private static String ask() throws Exception
	{
		for (int i=0; ; i++)
		{
			try (Socket s = new Socket( "localhost", AgentServer.PORT ))
			{
				return new BufferedReader( new InputStreamReader( s.getInputStream() ) ).readLine();
			}
			catch (ConnectException ce)
			{
				// This allows 51 attempts with 100 ms pauses between them, about five seconds for
				// the agent to start listening.
				if (i == 50)
				{
					throw ce;
				}
				Thread.sleep( 100 );
			}
		}
	}

	@Test
	public void startServeStop() throws Exception
	{
		SMagent agent = start( "127.0.0.2,localhost,+t" );
		assertEquals( VersionStamp.getVersion() + " " + VersionStamp.getBuildTime(), ask() );
		assertTrue( agent.handleStop() );
		try
		{
			// Once handleStop has returned true, the port must refuse new connections.
			new Socket( "localhost", AgentServer.PORT ).close();
			fail( "agent still listening" );
		}
		catch (ConnectException expected)
		{
		}
	}

	@Test
	public void onlyControllersAreAnswered() throws Exception
	{
		SMagent agent = start( "127.0.0.2" );
		try
		{
			assertNull( ask() );
		}
		finally
		{
			agent.handleStop();
		}
		// With only flags and no host names, the shared m_Controllers becomes false.
		new AgentServer( new String[] { "+t", "-d" } );
		assertFalse( AgentServer.m_Controllers );
	}
}
