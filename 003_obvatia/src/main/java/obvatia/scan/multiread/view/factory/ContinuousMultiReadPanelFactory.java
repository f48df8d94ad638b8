/*
 * Chooses the continuous-reading multi-read panel for a screen. Screen 2 gets the inscan panel,
 * screen 5 gets either the PED stack-check panel or the continuous stack-check panel, and every
 * other id gets the plain continuous panel. The PED choice needs both the PED flag in the
 * stack-check properties of the shared configuration manager and the STACKLABEL module on the
 * current plant.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.view.ContinuousInscanReadingMultiReadPanel;
import obvatia.scan.multiread.view.ContinuousReadingMultiReadPanel;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.scan.multiread.view.PEDStackCheckMultiReadPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ExceptionHandler;

public class ContinuousMultiReadPanelFactory {

  public static ContinuousReadingMultiReadPanel getContinuousReadingPanel(int screenId) {
    if (screenId == 2) {
      return new ContinuousInscanReadingMultiReadPanel(screenId);
    }
    // stack check screen
    if (screenId == 5) {
      // The configuration is tested first, so the server module lookup runs only when PED is
      // configured.
      if (ConfigurationFactory.getConfigurationManager().getStackCheckProperties()
          .isPEDConfiguration() && hasStackLabelModule()) {
        return new PEDStackCheckMultiReadPanel();
      } else {
        return new ContinuousStackCheckReadingMultiReadPanel(screenId);
      }
    }

    return new ContinuousReadingMultiReadPanel(screenId);
  }

  private static boolean hasStackLabelModule() {
    try {
      return ProxyAppServer.getInstance()
          .hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),
              "STACKLABEL");
    } catch (Exception e) {
      // A failed lookup is reported and then treated as the module being absent.
      ExceptionHandler.handle(e);
    }
    return false;
  }

}
