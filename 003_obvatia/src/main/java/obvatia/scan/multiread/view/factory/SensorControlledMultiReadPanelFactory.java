/*
 * Builds a sensor-controlled panel, using the outscan-containers variant for screen 22 and the
 * standard one otherwise, and passes the optical-sensor flag to either unchanged.
 */
package obvatia.scan.multiread.view.factory;

import obvatia.scan.multiread.view.OutscanContainersSensorControlledMultiReadPanel;
import obvatia.scan.multiread.view.SensorControlledMultiReadPanel;

public class SensorControlledMultiReadPanelFactory {

  public static SensorControlledMultiReadPanel getSensorControlledMultiReadPanel(int screenId,
      boolean opticalSensor) {
    if (screenId == 22) {
      return new OutscanContainersSensorControlledMultiReadPanel(screenId, opticalSensor);
    }
    return new SensorControlledMultiReadPanel(screenId, opticalSensor);
  }

}
