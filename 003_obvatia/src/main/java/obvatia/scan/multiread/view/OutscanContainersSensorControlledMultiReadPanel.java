package obvatia.scan.multiread.view;

/**
 * Sensor controlled panel of the outscan of containers (screen 22). It starts and stops each
 * batch by the sensors as the plain sensor controlled panel does.
 */
public class OutscanContainersSensorControlledMultiReadPanel extends SensorControlledMultiReadPanel {

	private static final long serialVersionUID = 1L;

	public OutscanContainersSensorControlledMultiReadPanel(final int screenType, final boolean opticalSensor) {
		super(screenType, opticalSensor);
	}
}
