/*
 * Exposes a fixed build time and version string through static getters.
 */
package zaltevo.versioned.agent;

public class VersionStamp
{
   private static String   m_BuildTime = "Mon May 05 09:11:30 CDT 2003";
   private static String    m_Version  = "08.30.35.01";

   public static String getBuildTime()
   {
	   return m_BuildTime;
   }

   public static String getVersion()
   {
	   return m_Version;
   }

}
