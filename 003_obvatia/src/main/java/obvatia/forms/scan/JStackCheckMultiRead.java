/*
 * Hosts a stack-check multi-read panel for a workstation reader. jbInit first checks and loads the
 * stack-check properties, then asks a MultiReadPanelFactory backed by a client stack-check
 * configuration manager for panel type 5 and starts its controller, with automatic reading decided
 * by isStartReading. On destroy, the current stack mode and stack size are saved back to the
 * properties, the panel is shut down, and for a continuous-reading panel the conveyor belt's valve
 * threads are closed. getCOMDevicesPanel and actionBeforeClosing both use the panel, so they
 * depend on jbInit having run.
 */
package obvatia.forms.scan;

import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.StackCheckConveyorBeltController;
import obvatia.scan.multiread.configuration.ClientStackCheckConfigurationManager;
import obvatia.scan.multiread.configuration.StackCheckPropertiesBuilder;
import obvatia.scan.multiread.view.ContinuousStackCheckReadingMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class JStackCheckMultiRead extends JABSPresentationObject {
	private GeneralMultiReadPanel multiReadPanel;
	
	public JStackCheckMultiRead() {	    
	}

	public JStackCheckMultiRead(DataEntryFormIC dataEntryFormIC) {
		super(dataEntryFormIC);
	}
	
	@Override
	protected void jbInit() {
		setLayout(new BorderLayout());
		buildStackCheckProperties();
		
		MultiReadPanelFactory panelFactory = new MultiReadPanelFactory(new ClientStackCheckConfigurationManager());     
	    // The same type 5 is passed to the factory and to the controller initialisation.
	    multiReadPanel = panelFactory.getMultiReadPanel(5);
	    multiReadPanel.initializeMultiReadController(5, isStartReading());
        add(multiReadPanel);
	    
	}
	
	public JPanel getCOMDevicesPanel() {
		return multiReadPanel.getAddressDevicePanel();
	}
	
	public boolean actionBeforeClosing() {		
		multiReadPanel.shutdown();
		// Shuts the reading panel down and returns false.
		return false;
	}
	
	/**
	 * Reading starts automatically unless the HF reader is in sensor mode or UHF reader 1 has
	 * start/stop control 2. With no UHF reader the control stays 0, so only the sensor check
	 * matters; e.g. control 2 gives false, control 1 without sensor gives true.
	 */
	private boolean isStartReading() {
		WorkstationUHFReader readerUHF = ABSSettings.getUhfReaderConfiguration(1);
		int  readerStatStopControl = 0;
		if (readerUHF != null) {
			readerStatStopControl = readerUHF.getUhfReaderConfiguration().getReaderStartStopControl();	
		} 
		if (ABSSettings.getWorkstationSettings().getHfReaderConfiguration().isSensor()) {
			return false;
		}
		
	    return readerStatStopControl != 2;
	}
	
	@Override
	public void actionDestroy() {
		Object currentStackCheckMode = MultiReadFixedParametersManager.getInstance().getParams().get("stackmode");
		Object currentStackCheckNumberValue = MultiReadFixedParametersManager.getInstance().getParams().get("stacksize");
		// Saving happens only when both parameters are present; the casts take both as Integer.
		if (currentStackCheckMode != null && currentStackCheckNumberValue != null) {
			StackCheckPropertiesBuilder.saveStackCheckProperties((Integer)currentStackCheckMode, (Integer)currentStackCheckNumberValue);
		}
		// The panel is shut down before the conveyor belt's valve threads are closed.
		multiReadPanel.shutdown();
		if (multiReadPanel instanceof ContinuousStackCheckReadingMultiReadPanel) {
			StackCheckConveyorBeltController stackCheckConveyorBeltController = ((ContinuousStackCheckReadingMultiReadPanel)multiReadPanel).getConveyorBeltController();
			if (stackCheckConveyorBeltController != null) {
				stackCheckConveyorBeltController.closeValveThreads();
			}
		}
		super.actionDestroy();
	}

	private void buildStackCheckProperties() {
		// The properties file is checked before it is loaded.
		StackCheckPropertiesBuilder.checkMultiReadStackCheckPropertiesFile();
		StackCheckPropertiesBuilder.loadMultiReadStackCheckProperties();
	}
}
