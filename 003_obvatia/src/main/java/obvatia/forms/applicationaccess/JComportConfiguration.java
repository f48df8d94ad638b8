/*
 * Swing form that edits one serial-port configuration of a workstation. It lets the user pick a
 * port number, a device type and a serial device, displays that device's line settings, and shows
 * three extra sorting fields only when the device's brand type is "PNTechnico". jbInit builds the
 * widgets and reads the PWBSORT module flag and its numeric value for the current plant. It also
 * wires the two combo boxes so that a type change refills the device list and a device change
 * copies the device's settings into the display fields. mapObjectToScreen and mapScreenToObject
 * move values between the form and a ComportConfiguration, load, create and store go through the
 * application server's configuration manager, and validateObject uses the module value as a limit
 * on how many workstations may hold such a device.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSComboBox;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Presentation for Comport Configuration 
 */
public class JComportConfiguration
extends JABSPresentationObject{

    /**
     * Bundle "Workstation_Res", loaded in jbInit; the device-type combo model and the device-type
     * mapping in mapObjectToScreen both use its texts, so jbInit must have run before either is
     * used.
     */
    ABSResourceBundle res;
    JLabel lblWorkstation;
    JABSRedisplayField txtWorkstation;
    JLabel lblComport;
    JABSSpinField sfComport;
    JLabel lblDeviceType; 
    JABSComboBox cmbDeviceType;
    JLabel lblDevice; 
    /**
     * Its list is refilled from the text selected in cmbDeviceType, so its contents always follow
     * the chosen type.
     */
    SerialDeviceComboBox cmbDevice; 
    JLabel lblBaudRate; 
    /**
     * Baud rate, parity, data bits and stop bits only display values copied from the selected
     * SerialDevice; setEnabled keeps them disabled and mapScreenToObject never reads them.
     */
    JABSNumberTextField txtBaudRate;
    JLabel lblParity; 
    JABSStringTextField txtParity;
    JLabel lblDatabits; 
    JABSNumberTextField txtDatabits;
    JLabel lblStopbits; 
    JABSNumberTextField txtStopbits;
    
    //use creating and editing PaterNoster device.
    JLabel lblNumberOfRows; 
    /**
     * Sorting fields are visible and required only for a "PNTechnico" device; when hidden they
     * hold 0, 1 and 0, which are then what gets stored.
     */
    JABSNumberTextField txtNumberOfRows;
    JLabel lblNumberOfBoxesPerRow; 
    JABSNumberTextField txtNumberOfBoxesPerRow;
    JLabel lblDeviceNumber; 
    JABSNumberTextField txtDeviceNumber;
    
    /**
     * True when the server reports the PWBSORT module for the current plant; stays false if that
     * lookup throws.
     */
    private boolean hasPWBSort;
    /**
     * Remains 0 unless the module is present and its value is a non-empty integer; at 0
     * validateObject skips the workstation limit, because it requires a value above 0.
     */
    private int pwbSortModuleValue;
    private String SPACE = " ";
    /**
     * ID of the serial device the configuration had when it was displayed, or -1 when it had none;
     * validateObject compares it with the current device to see whether the device was changed.
     */
    private long deviceID;
    
    public JComportConfiguration()
    {
        super();
        // Starts from an empty ComportConfiguration so the form has a current object before any
        // record is loaded.
        setCurrentObject(new ComportConfiguration());
    }
    
    protected void mapObjectToScreen( PersistentObject po ){
        
        ComportConfiguration cc = (ComportConfiguration)po;
        Workstation ws = (Workstation)getParentObject();
		// The workstation text comes from the parent object; with no parent the field is left as
		// it was.
		if (ws!=null) txtWorkstation.setText(ws.getCode(), ws.getDescription());
        sfComport.setIntValue(cc.getComport());
        
        if (cc.getSerialDevice()!=null) {
			// Translates the stored three-letter device-type code into the localized text shown in
			// cmbDeviceType, e.g. "WEI" selects the Weighing_Scale text; an unrecognised code
			// leaves the previous selection.
			if (((SerialDevice)cc.getSerialDevice()).getDevicetype().equals("BAR")) {
				cmbDeviceType.setSelectedItem(res.getString("Barcode_Reader"));
		    }
			if (((SerialDevice)cc.getSerialDevice()).getDevicetype().equals("CHP")) {
				cmbDeviceType.setSelectedItem(res.getString("Chipcode_Reader"));
		    }
			if (((SerialDevice)cc.getSerialDevice()).getDevicetype().equals("WEI")) {
				cmbDeviceType.setSelectedItem(res.getString("Weighing_Scale"));
		    }
			if (((SerialDevice)cc.getSerialDevice()).getDevicetype().equals("MAT")) {
				cmbDeviceType.setSelectedItem(res.getString("Datamatrix"));
		    }
			if (((SerialDevice)cc.getSerialDevice()).getDevicetype().equals("SRT")) {
				cmbDeviceType.setSelectedItem(res.getString("Sorting_System"));
		    }
			if (((SerialDevice)cc.getSerialDevice()).getDevicetype().equals("PRN")) {
				cmbDeviceType.setSelectedItem(res.getString("Serial_Printer"));
		    }
			// The device list is refilled for the new type before the device is selected, and
			// actionDeviceChanged then copies its line settings and decides whether the sorting
			// fields show.
			actionDeviceTypeChanged();
			cmbDevice.setSelectedItem(cc.getSerialDevice());
			actionDeviceChanged();
        }
        else {
        	// Without a device, Barcode_Reader is the default type and the sorting fields are
        	// hidden and reset.
        	cmbDeviceType.setSelectedItem(res.getString("Barcode_Reader"));
        	displayPaterNosterComponents(false);
        }
        // Both branches end here, so the device list always matches whichever type is finally
        // selected and the stored device is reselected in it.
        cmbDevice.refresh(cmbDeviceType.getSelectedItem().toString());
        cmbDevice.setSelectedItem(cc.getSerialDevice());
        deviceID = cc.getSerialDevice() == null ? -1 : cc.getSerialDevice().getID();
        
        // The sorting values are set last because the earlier calls may reach
        // displayPaterNosterComponents(false), which resets them to 0, 1 and 0; setting them
        // afterwards keeps the stored values.
        txtNumberOfRows.setValue(cc.getSortRows());
        txtNumberOfBoxesPerRow.setValue(cc.getSortBoxesPerRow());
        txtDeviceNumber.setValue(cc.getSortDeviceNumber());
    }

    protected void mapScreenToObject( PersistentObject po ){
        ComportConfiguration cc = (ComportConfiguration)po;
        cc.setWorkstation((Workstation)getParentObject());
        cc.setComport(sfComport.getIntValue());
        // Only the selected device is stored; the device type exists on screen only to filter the
        // device list.
        cc.setSerialDevice((SerialDevice)cmbDevice.getSelectedItem());
        cc.setWorkstation((Workstation)getParentObject());
        // Field values are narrowed to int; hidden fields contribute their reset values 0, 1 and
        // 0.
        cc.setSortRows((int)txtNumberOfRows.getValue());
        cc.setSortBoxesPerRow((int)txtNumberOfBoxesPerRow.getValue());
        cc.setSortDeviceNumber((int)txtDeviceNumber.getValue());
    }

	public void setEnabled( boolean enabled )
	{
		// The base enable/disable runs only at access level 1; at other levels the panel's general
		// state is left unchanged, while the four line-setting fields are disabled in every case,
		// even when enabled is true.
		if (getAccessLevel() == 1) {
	        super.setEnabled(enabled);
		}
		txtBaudRate.setEnabled(false);
		txtParity.setEnabled(false);
		txtDatabits.setEnabled(false);
		txtStopbits.setEnabled(false);			    
    }
	
    public PersistentObject load( long oID ) throws Exception {
        return ProxyAppServer.getInstance().getConfigurationMgr().getComportConfiguration(oID);
    }

    public void store() throws Exception {               
        ProxyAppServer.getInstance().getConfigurationMgr().updateComportConfiguration((ComportConfiguration)getCurrentObject());
    }      
    
    public void create() throws Exception{
    	ComportConfiguration po = (ComportConfiguration)getCurrentObject();
        // The server returns the new record's ID, which is written back onto the current object so
        // later store calls address that record.
        po.setID( ProxyAppServer.getInstance().getConfigurationMgr().addComportConfiguration((ComportConfiguration)po));
        
    }

    public void remove() throws Exception{

    }

    protected void jbInit(){
        
        // Listeners are created first and attached once the combos exist: al follows device-type
        // changes, al2 follows device changes.
        final ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionDeviceTypeChanged(); 
            }
        };
        final ActionListener al2 = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionDeviceChanged(); 
            }
        };
    	res = ABSResourceBundle.getBundle( "Workstation_Res");
    	
    	hasPWBSort = false;
		try
		{
			// The module is looked up by the plant code of the current business unit; a failure is
			// passed to ExceptionHandler and leaves hasPWBSort false.
			hasPWBSort = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "PWBSORT");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		
		if (hasPWBSort)
		{
			try
			{
				String parameter = "";
				// An empty value leaves pwbSortModuleValue at 0; non-numeric text makes parseInt
				// throw, which is caught and handled, leaving the value unchanged.
				parameter =	ProxyAppServer.getInstance().getModuleValue(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(),"PWBSORT");
				if (!parameter.equals(""))
				{
					this.pwbSortModuleValue = Integer.parseInt(parameter);
				}
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}
		}
    	
		lblWorkstation = new JLabel();
		lblWorkstation.setText(res.getString("lblWorkstation_Text"));
		txtWorkstation = new JABSRedisplayField();
		txtWorkstation.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
		lblWorkstation.setLabelFor(txtWorkstation);
        
		lblComport = new JLabel();
		lblComport.setText(res.getString("lblComport_Text"));
		sfComport = new JABSSpinField();
		sfComport.setNotNull(true);
		// The port number is required and limited to 1 through 255.
		sfComport.setMinMaxValues(1,255);
		lblComport.setLabelFor(sfComport);
		
		
		lblDeviceType = new JLabel();
		lblDeviceType.setText(res.getString("lblDeviceType_Text"));
		cmbDeviceType = new JABSComboBox(new DeviceTypeComboModel());
        cmbDeviceType.setNotNull(true);
        cmbDeviceType.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        lblDeviceType.setLabelFor(cmbDeviceType);
        cmbDeviceType.addActionListener(al);
        
		lblDevice = new JLabel();
		lblDevice.setText(res.getString("lblDevice_Text"));
		cmbDevice = SerialDeviceComboBox.createComboBox();
        cmbDevice.setNotNull(true);
        cmbDevice.setPreferredSize(ABSGridBagPanel.LONG_4_FIELD);
        lblDevice.setLabelFor(cmbDevice);
        cmbDevice.addActionListener(al2);
        
		lblBaudRate = new JLabel();
		lblBaudRate.setText(res.getString("lblBaudRate_Text"));
		txtBaudRate = new JABSNumberTextField();
		txtBaudRate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblBaudRate.setLabelFor(txtBaudRate);
		
		lblParity = new JLabel();
		lblParity.setText(res.getString("lblParity_Text"));
		txtParity = new JABSStringTextField();
		txtParity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblParity.setLabelFor(txtParity);
		
		lblDatabits = new JLabel();
		lblDatabits.setText(res.getString("lblDatabits_Text"));
		txtDatabits = new JABSNumberTextField();
		txtDatabits.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblDatabits.setLabelFor(txtDatabits);
		
		lblStopbits = new JLabel();
		lblStopbits.setText(res.getString("lblStopbits_Text"));
		txtStopbits = new JABSNumberTextField();
		txtStopbits.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblStopbits.setLabelFor(txtStopbits);
		
		//New components to use creating PN device.
		lblNumberOfRows = new JLabel();
		lblNumberOfRows.setText(res.getString("lblNumberOfRows_Text"));
		txtNumberOfRows = new JABSNumberTextField();
		txtNumberOfRows.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblNumberOfRows.setLabelFor(txtNumberOfRows);
		
		lblNumberOfBoxesPerRow = new JLabel();
		lblNumberOfBoxesPerRow.setText(res.getString("lblNumberOfBoxesPerRow_Text"));
		txtNumberOfBoxesPerRow = new JABSNumberTextField();
		// At least one box per row, matching the value 1 used when the fields are hidden.
		txtNumberOfBoxesPerRow.setMinValue(1L);
		txtNumberOfBoxesPerRow.setPreferredSize(ABSGridBagPanel.SHORT_3_FIELD);
		lblNumberOfBoxesPerRow.setLabelFor(txtNumberOfBoxesPerRow);
		
		lblDeviceNumber = new JLabel();
		lblDeviceNumber.setText(res.getString("lblDeviceNumber"));
		txtDeviceNumber = new JABSNumberTextField();
		// Device number is capped at 99.
		txtDeviceNumber.setMaxValue(Long.valueOf(99L));
		txtDeviceNumber.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		lblDeviceNumber.setLabelFor(txtDeviceNumber);
		
		//use creating Device PN.
		displayPaterNosterComponents(false);
		
		// The second number gives the column: columns 1 and 2 hold the port settings, and the
		// three sorting label and field pairs sit in columns 3 and 4 beside the baud rate, parity
		// and data bits rows 5 to 7.
		ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
		gridBagPanel.addComponent(lblWorkstation, 1, 1);
		gridBagPanel.addFilledComponent(txtWorkstation, 1, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblComport, 2, 1);
		gridBagPanel.addComponent(sfComport, 2, 2);
		gridBagPanel.addComponent(lblDeviceType, 3, 1);
		gridBagPanel.addFilledComponent(cmbDeviceType, 3, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblDevice, 4, 1);
		gridBagPanel.addFilledComponent(cmbDevice, 4, 2, 3, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(lblBaudRate, 5, 1);
		gridBagPanel.addComponent(txtBaudRate, 5, 2);
		
		//use creating PN Device
		gridBagPanel.addComponent(lblNumberOfRows, 5, 3);
		gridBagPanel.addComponent(txtNumberOfRows, 5, 4);
		
		gridBagPanel.addComponent(lblParity, 6, 1);
		gridBagPanel.addComponent(txtParity, 6, 2);
		
		//use creating PN Device
		gridBagPanel.addComponent(lblNumberOfBoxesPerRow, 6, 3);
		gridBagPanel.addComponent(txtNumberOfBoxesPerRow, 6, 4);
		
		gridBagPanel.addComponent(lblDatabits, 7, 1);
		gridBagPanel.addComponent(txtDatabits, 7, 2);
		
		//use creating PN Device
		gridBagPanel.addComponent(lblDeviceNumber, 7, 3);
		gridBagPanel.addComponent(txtDeviceNumber, 7, 4);
		
		gridBagPanel.addComponent(lblStopbits, 8, 1);
		gridBagPanel.addComponent(txtStopbits, 8, 2);
		
		//set layout
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.CENTER);

    }

    /**
     * Update details if device type is changed accordingly
     * 
     */

	public void actionDeviceTypeChanged()
    {
    	// The list is refilled by the type's display text; the sorting fields are hidden and reset
    	// until a device is chosen again.
    	this.cmbDevice.refresh(cmbDeviceType.getSelectedItem().toString());  	
    	displayPaterNosterComponents(false);
    }
    
	public void actionDeviceChanged()
    {
    	// With no selection the previous line settings and sorting-field visibility stay as they
    	// are.
    	SerialDevice sd = (SerialDevice)cmbDevice.getSelectedItem();
    	if (sd == null) {
    		return;
    	}
    	txtBaudRate.setValue(sd.getBaudrate());
    	txtParity.setText(sd.getParity());
    	txtDatabits.setValue(sd.getDatabits());
    	txtStopbits.setValue(sd.getStopbits());
    	
    	//Use creating PN Device.
    	if (sd.getBrandtype().equals("PNTechnico")) {
    		    displayPaterNosterComponents(true); 			
    	}else {
    			displayPaterNosterComponents(false);
    	}
    	
    }
    
    
    /**
     * Shows or hides the three sorting label and field pairs together, and makes the fields
     * required only while visible, so hidden fields never block validation.
     */
    public void displayPaterNosterComponents(boolean visible) {
    	
    	lblNumberOfRows.setVisible(visible);
    	txtNumberOfRows.setVisible(visible);
    	txtNumberOfRows.setNotNull(visible);
    	
    	lblNumberOfBoxesPerRow.setVisible(visible);
    	txtNumberOfBoxesPerRow.setVisible(visible);
    	txtNumberOfBoxesPerRow.setNotNull(visible);
    	
    	lblDeviceNumber.setVisible(visible);
    	txtDeviceNumber.setVisible(visible);
    	txtDeviceNumber.setNotNull(visible);
    	
    	// Hidden fields are reset to 0 rows, 1 box per row and device number 0.
    	if (!visible) {
    		txtNumberOfRows.setValue(Long.valueOf(0L));
    		txtNumberOfBoxesPerRow.setValue(Long.valueOf(1L));
    		txtDeviceNumber.setValue(Long.valueOf(0L));
    	}
    	// Repacks the enclosing window so it resizes to the changed set of visible fields; the
    	// cast expects the parent form to be a JFrame.
    	if (getParentDataEntryForm() != null) {
    		((JFrame)getParentDataEntryForm()).pack();
    	}
    	
    }

	protected boolean validateObject() {
		// Base validation runs first; the workstation limit is checked only if it passes.
		if (!super.validateObject()) {
			return false;
		}
		// The limit is enforced only when the module exists and its value is above 0.
		if (hasPWBSort && pwbSortModuleValue > 0) {
			ComportConfiguration cc = (ComportConfiguration)getCurrentObject();
			String paterNoster = "PNTechnico";
			
			if (cc.getSerialDevice().getBrandtype().equalsIgnoreCase(paterNoster)) {
				int noOfWorkstationWithPaterNoster = 0;
				try
				{
					// Counts the workstations of the current plant that have such a device; if the
					// call fails the count stays 0 and the check passes.
					noOfWorkstationWithPaterNoster = ProxyAppServer.getInstance().getConfigurationMgr().getNoOfWorkstationsWithPaterNoster(ABSSettings.getCurrentBusinessUnit().getPlant().getID());
				}
				catch (Exception e)
				{
					ExceptionHandler.handle(e);
				}
				// Example: with a module value of 2 and a count of 2 the limit is reached. In mode
				// 2 the save is refused only when the device differs from deviceID, so a
				// configuration that already had this device passes, while in modes 1, 6 and 4 it
				// is always refused.
				if (noOfWorkstationWithPaterNoster >= pwbSortModuleValue) {
					if (this.getMode() == 2 &&
							deviceID != cc.getSerialDevice().getID()) {
						// Message text is msgPNTechnico1, the limit and msgPNTechnico, separated
						// by spaces.
						String error = res.getString("msgPNTechnico1") +
							SPACE + pwbSortModuleValue +
							SPACE + res.getString("msgPNTechnico");
						JOptionPane.showMessageDialog(this, error, 
								res.getString("msgError"), 
								JOptionPane.ERROR_MESSAGE);
						return false;
					}
					
					else if (this.getMode() == 1 ||
							this.getMode() == 6 ||
							this.getMode() == 4) {
							// Same layout as above but starting with msgPNTechnico2.
							String error = res.getString("msgPNTechnico2") + 
								SPACE + pwbSortModuleValue + 
								SPACE + res.getString("msgPNTechnico");
							JOptionPane.showMessageDialog(this, error, 
									res.getString("msgError"), 
									JOptionPane.ERROR_MESSAGE);
							return false;
						}
					
				}
			} 
		}
		return true;
	}

    /**
     * Single-column model listing the six localized device types in a fixed order; getValueAt
     * returns the same texts by row, 0 for Barcode_Reader through 5 for Serial_Printer, and null
     * for any other row. It reads res, so it can only be built after jbInit has loaded the bundle.
     */
    private class DeviceTypeComboModel extends ABSPOTableModel{
    	
    	public DeviceTypeComboModel(){
    		ArrayList types = new ArrayList();
    		
            types.add(res.getString("Barcode_Reader"));
            types.add(res.getString("Chipcode_Reader"));
            types.add(res.getString("Weighing_Scale"));
            types.add(res.getString("Datamatrix"));
            types.add(res.getString("Sorting_System"));
            types.add(res.getString("Serial_Printer"));

    		setDataArray(types);
        }
        
        public int getColumnCount(){
            return 1;
        }

        public String getColumnName(int col){
            switch( col ){
                case 0:
                    return res.getString("lblDevicetype");
                default:
                    return null;
            }
        }
        
        public Object getValueAt(int row, int col){
            switch( row ){
                case 0:
                    return res.getString("Barcode_Reader");
                case 1:
                    return res.getString("Chipcode_Reader");
                case 2:
                    return res.getString("Weighing_Scale");
                case 3:
                    return res.getString("Datamatrix");
                case 4:
                    return res.getString("Sorting_System");
                case 5:
                    return res.getString("Serial_Printer");
                default:
                    return null;
            }
        }
    }

}
