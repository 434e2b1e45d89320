// Stand-in for the Microsoft SDK for Java Service and the Windows service control manager hosting it, which these machines lack.
package com.ms.service;

public abstract class Service
{
	private ServiceStatus m_Status = new ServiceStatus();

	protected void CheckPoint( int waitHint )
	{
	}

	protected void setRunning( int controls )
	{
		System.err.println( "Service running" );
	}

	protected void setStopped()
	{
		System.err.println( "Service stopped: Win32ExitCode " + m_Status.Win32ExitCode + ", ServiceSpecificExitCode " + m_Status.ServiceSpecificExitCode );
	}

	protected ServiceStatus getServiceStatus()
	{
		return m_Status;
	}

	protected void setServiceStatus( ServiceStatus status )
	{
		m_Status = status;
	}

	protected abstract boolean handleStop();

	protected abstract boolean handleShutdown();

	public static void main( String[] args ) throws Exception
	{
		String[] serviceArgs = new String[args.length - 1];
		System.arraycopy( args, 1, serviceArgs, 0, serviceArgs.length );
		final Service service = (Service)Class.forName( args[0] ).getConstructor( String[].class ).newInstance( (Object)serviceArgs );
		Runtime.getRuntime().addShutdownHook( new Thread()
		{
			public void run()
			{
				service.handleShutdown();
				service.setStopped();
			}
		} );
	}
}
