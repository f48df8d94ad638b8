package obvatia.dal.transactiondebug;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.PropertiesChecked;

import java.io.IOException;

/**
 * Verify if this feature is enabled, in order to save performance for this functionality.
 * It analyzes periodically/upon request the properties of the system, in order to 
 * find out if this functionality should be enabled or disabled at the current time. 
 */ 
public class TransactionDebugProperties
{
	private boolean transactionDebugEnabled = false;
	private final PropertiesChecked prop = new PropertiesChecked(null);
	private String configFolder = ABSFolders.getInstance().getConfigFolder();

	public TransactionDebugProperties()
	{
		refresh();
	}

	public void startMonitoring()
	{
		MonitorPropertiesRefresh monitorPropertiesRefresh = new MonitorPropertiesRefresh();
		monitorPropertiesRefresh.start();
	}

	public void refresh()
	{
		try
		{
			prop.load(configFolder + "absserver.properties");

			// Any value other than YES, compared ignoring case, including a missing property,
			// counts as disabled.
			String transactionDebug  = prop.getProperty("TRANSACTIONDEBUG", "");
			if (transactionDebug.equalsIgnoreCase("YES"))
			{
				// Only a change of state calls enableLogging, so repeated refreshes with an
				// unchanged setting do nothing.
				if (!transactionDebugEnabled)
				{
					try
					{
						TransactionDebugLogger.getInstance().enableLogging(true);
						transactionDebugEnabled = true;
					}
					catch (ServerArchipelException e)
					{
						ExceptionHandlerServer.addToLog(e.getMessage());
					}
				}
			}
			else
			if (transactionDebugEnabled)
			{
				transactionDebugEnabled = false;
				try
				{
					TransactionDebugLogger.getInstance().enableLogging(false);
				}
				catch (ServerArchipelException e)
				{
					ExceptionHandlerServer.addToLog(e.getMessage());
				}
			}
		}		
		catch (IOException e) 
		{
			ExceptionHandlerServer.addToLog(e.getMessage());
		}
	}

	/**
	 * Every X seconds check if the current status of the functionality still applies, and 
	 * if not, enable/disable the logging of the transactions.
	 */ 
	class MonitorPropertiesRefresh extends Thread
	{
		// milliseconds to wait between refreshes
		private static final int MONITOR_REFRESH_INTERVAL = 30 * 1000;

		public void run()
		{
			try 
			{
				while(true)
				{
					// Sleeps before the first check because the constructor has already called
					// refresh once.
					sleep(MONITOR_REFRESH_INTERVAL); 
					refresh();
				}
			}
			catch (InterruptedException ex){ /* nothing to do */ }
		}
	}
}
