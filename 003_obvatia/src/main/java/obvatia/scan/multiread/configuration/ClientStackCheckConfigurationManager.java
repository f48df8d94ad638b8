package obvatia.scan.multiread.configuration;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.swing.ABSSettings;

/**
 * Client configuration of the stack check screen: as the client's, plus the stack check
 * properties that StackCheckPropertiesBuilder loaded into the settings.
 */
public class ClientStackCheckConfigurationManager extends ClientConfigurationManager
{
	@Override
	public StackCheckProperties getStackCheckProperties()
	{
		return ABSSettings.getStackCheckProperties();
	}
}
