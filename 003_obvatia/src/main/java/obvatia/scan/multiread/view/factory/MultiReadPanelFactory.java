/*
 * Top-level chooser for a screen's multi-read panel, delegating to the allow-confirm,
 * sensor-controlled and continuous factories. The constructor stores the configuration manager in
 * ConfigurationFactory, and the helpers here and the continuous factory read it from there.
 * Screens 10, 15 and 21 always get a confirm panel. Batch-reading screens and screen 22 get a
 * confirm panel if confirmation is enabled, otherwise a sensor-controlled panel if a sensor is
 * configured, otherwise a plain continuous panel. All other screens go to the continuous factory.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.multiread.configuration.ConfigurationFactory;
import obvatia.scan.multiread.configuration.ConfigurationManager;
import obvatia.scan.multiread.view.ContinuousReadingMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;

import java.util.Optional;

public class MultiReadPanelFactory {

  public MultiReadPanelFactory(ConfigurationManager configurationManager) {
    ConfigurationFactory.setConfigurationManager(configurationManager);
  }

  /**
   * Screen 22 takes the batch branch even when the operation mode is not batch, because of the
   * explicit id test. Screen 5 is never batch, so it always reaches the continuous factory.
   * Screens 6 and 8 in batch mode also get a confirm panel when CONFIRMASSIGNMULTIREAD is true,
   * even if the workstation flag is off.
   */
  public GeneralMultiReadPanel getMultiReadPanel(int screenId) {
    if (screenAllowsOnlyApproveRejectConfiguration(screenId)) {
      return AllowConfirmMultiReadPanelFactory.getAllowConfirmOrRejectReadingPanel(screenId);
    }
    if (isBatchReading(screenId) || screenId == 22) {
      if (isAllowConfirmScans(screenId)) {
        return AllowConfirmMultiReadPanelFactory.getAllowConfirmOrRejectReadingPanel(screenId);
      } else {
        GeneralMultiReadPanel sensorBasedPanel =
            findSensorBasedPanelIfSensorConfigurationIsSet(screenId);
        if (sensorBasedPanel != null) {
          return sensorBasedPanel;
        }
        return new ContinuousReadingMultiReadPanel(screenId);
      }
    }
    return ContinuousMultiReadPanelFactory.getContinuousReadingPanel(screenId);
  }

  private static boolean screenAllowsOnlyApproveRejectConfiguration(int screenId) {
    return screenId == 10 ||
        screenId == 15 || screenId == 21;
  }

  private static GeneralMultiReadPanel findSensorBasedPanelIfSensorConfigurationIsSet(
      int screenId) {
    // A reader-level UHF sensor takes precedence over the workstation HF sensor, and the HF path
    // always passes false for optical.
    Optional<UhfReaderConfiguration> startStopSensorConfiguration = isSensorControlled();
    if (startStopSensorConfiguration.isPresent()) {
      // sensor configuration 3 marks an optical sensor
      return SensorControlledMultiReadPanelFactory.getSensorControlledMultiReadPanel(screenId,
          startStopSensorConfiguration.get().getSensorConfiguration() == 3);
    } else if (isSensorSetOnWorkstationLevelForHF()) {
      return SensorControlledMultiReadPanelFactory.getSensorControlledMultiReadPanel(screenId,
          false);
    }
    return null;
  }

  private static boolean isBatchReading(int screenId) {
    Workstation workstation = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
    // operation mode 0 is batch reading; the stack check screen never reads in batches
    return workstation.getMultiReadOperationMode() == 0 &&
        screenId != 5;
  }

  /**
   * Only readers marked M, compared ignoring case, are considered, and list order decides which
   * reader's sensor configuration wins when several match.
   */
  private static Optional<UhfReaderConfiguration> isSensorControlled() {
    // first multi reader whose start/stop is controlled by a sensor (2)
    return ConfigurationFactory.getConfigurationManager().getUhfReaderConfigurations().stream()
        .map(r -> r.getUhfReaderConfiguration())
        .filter(r -> "M".equalsIgnoreCase(r.getSingleMulti()))
        .filter(r -> r.getReaderStartStopControl() == 2).findFirst();
  }

  private static boolean isSensorSetOnWorkstationLevelForHF() {
    Workstation workstation = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
    // The null check covers workstations with no HF reader configured.
    return workstation.getHfReaderConfiguration() != null &&
        workstation.getHfReaderConfiguration().isSensor();
  }

  private static boolean isAllowConfirmScans(int screenId) {
    Workstation workstation = ConfigurationFactory.getConfigurationManager().getWorkstationSettings();
    return workstation.isConfirmMultiReadScans()
        || (isAssignScreen(screenId) && getSSConfirmAssignMultiread());
  }

  private static boolean getSSConfirmAssignMultiread() {
    // The variable starts false, so a failing server call disables assign-screen confirmation
    // instead of stopping panel creation.
    boolean confirmAssignMultiread = false;
    try {
      confirmAssignMultiread = ProxyAppServer.getInstance().getBooleanSettingValue(
          "CONFIRMASSIGNMULTIREAD");
    } catch (Exception e) {
      // setting unavailable: treat as disabled
    }
    return confirmAssignMultiread;
  }

  private static boolean isAssignScreen(int screenId) {
    return screenId == 6 ||
        screenId == 8;
  }
}
