package obvatia.scan.multiread.configuration;

/**
 * Process-wide holder of the configuration source of the multi-read classes. The screen that
 * opens sets it; until then the client's settings are used.
 */
public class ConfigurationFactory
{
	private static volatile ConfigurationManager configurationManager = new ClientConfigurationManager();

	private ConfigurationFactory()
	{
	}

	public static ConfigurationManager getConfigurationManager()
	{
		return configurationManager;
	}

	public static void setConfigurationManager(ConfigurationManager manager)
	{
		configurationManager = manager;
	}
}
