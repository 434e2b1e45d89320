// Stand-in for the Microsoft SDK for Java service status, which these machines lack.
package com.ms.service;

public class ServiceStatus
{
	public int Win32ExitCode;
	public int ServiceSpecificExitCode;
}
