/*
 * Edits one SorTexxDeviceConfig in a Swing form. mapObjectToScreen fills the fields and the
 * compartments table from the object, and mapScreenToObject writes them back, including the
 * workstation stored under the chosen LED color. Before saving, validateObject asks the
 * application server whether the selected workstation is already used by another configuration.
 * The form also holds one TCPSorTexx connection in tcpSorTexx, which connectToTheDevice replaces
 * after closing the previous one; the two test buttons reopen it with a file logger and show a
 * modal dialog, one for sending raw commands and one that lists sensor events while the device is
 * polled. Some controls drive others: the IP text enables Test, and the sensors check box enables
 * the sensor settings.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.Plant;
import obvatia.comm.ABSSocketException;
import obvatia.comm.ISorTexxSensorListener;
import obvatia.comm.ITCPSorTexxLogger;
import obvatia.comm.TCPSorTexx;
import obvatia.forms.plant.PlantComboBox;
import obvatia.models.applicationaccess.SortexxDeviceConfigurationTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class JSortexxDeviceConfiguration extends JABSPresentationObjectGeneric<SorTexxDeviceConfig>
{
	private transient ABSResourceBundle res;
	/**
	 * Live device connection shared by the mode 2 display path, both test dialogs and sendCommand;
	 * it is replaced only through connectToTheDevice and released through
	 * closeConnectionWithTheDevice.
	 */
	private transient TCPSorTexx tcpSorTexx;

	private JABSButton btnTest;
	private JABSButton btnTestSensors;
	private JLabel lblPlant;
	private PlantComboBox cmbPlant;
	private JLabel lblIpNumber;
	private JABSStringTextField txtIpNumber;
	private JLabel lblPort;
	private JABSSpinField sfPort;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;

	private JABSCheckBox cbSensorsAttached;
	private JLabel lblSensorPollInterval;
	private JABSSpinField sfSensorPollInterval;
	private JLabel lblSensorDelayTime;
	private JComboBox cmbSensorDelayTime;
	/**
	 * Converts between the stored sensor delay value and the option index and text shown in
	 * cmbSensorDelayTime; the combo lists the same options in the same order, so a combo index can
	 * be passed straight to getOptionValue.
	 */
	private transient SortexxDeviceConfigurationTableModel.SensorDelayTimeRBBtnGroup hlpSensorDelayTime;
	private JABSCheckBox cbWarningLightAttached;
	private JLabel lblSimultaneousItems;
	/**
	 * Offers only the strings "1" and "2"; the stored count is the selected index plus one.
	 */
	private JComboBox cmbNoOfSimultaneousItems;
	private JABSCheckBox cbConfirmModeDefOn;
	private JABSCheckBox cbUserMayChangeMode;
	private JABSCheckBox cbDebugMode;

	private JLabel lblWorkstation;
	private WorkstationComboBox cmbWorkstation;
	private JLabel lblLEDColor;
	private JABSOptionsComboBox cmbLEDColor;
	
	/**
	 * Compartment grid, filled from the configuration by populate and read back as the table
	 * model's data array when saving.
	 */
	private SorTexxDevCompartmentTable compartmentsTable;

	public JSortexxDeviceConfiguration()
	{
		// Starts with an empty configuration so the form has a current object before any other is
		// shown.
		setCurrentObject(new SorTexxDeviceConfig());
	}

	/**
	 * Fills every control from the configuration, adjusting the object first according to
	 * getMode(). Order matters: the plant is selected and actionPlantSelected reloads the
	 * workstation list before the workstation is selected, and the sensors check box is set before
	 * actionSensorsAttached decides which sensor controls are enabled.
	 */
	@Override
	protected void mapObjectToScreen(SorTexxDeviceConfig sorTexxDeviceConfig)
	{
		int mode = getMode();
		
		if (mode == 1)
		{
			// In mode 1 the plant comes from the current business unit rather than from the
			// object, so the plant combo starts on that plant.
			sorTexxDeviceConfig.setPlant(ABSSettings.getCurrentBusinessUnit().getPlant());
		}
		
		if (mode == 4)
		{	// the workstations are a unique-per device configuration, so remove them here
			// just leave shell compartments
			sorTexxDeviceConfig.setRedWorkstation(null);
			sorTexxDeviceConfig.setGreenWorkstation(null);
			sorTexxDeviceConfig.setYellowWorkstation(null);

			// Resetting the ID to -1 also means actionPlantSelected below refreshes the
			// workstation list with -1 instead of the source configuration's ID.
			sorTexxDeviceConfig.setID(-1);
		}
		
		cmbPlant.setSelectedItem(sorTexxDeviceConfig.getPlant());
		actionPlantSelected(sorTexxDeviceConfig.getID());
		txtIpNumber.setText(sorTexxDeviceConfig.getIpNumber());
		sfPort.setIntValue(sorTexxDeviceConfig.getPort());
		txtDescription.setText(sorTexxDeviceConfig.getDescription());
		
		cbSensorsAttached.setSelected(sorTexxDeviceConfig.isSensorsAttached());
		actionSensorsAttached();
		sfSensorPollInterval.setIntValue(sorTexxDeviceConfig.getSensorPollInterval());
		// The stored delay value is turned into its option text because cmbSensorDelayTime is a
		// plain combo of strings.
		cmbSensorDelayTime.setSelectedItem(hlpSensorDelayTime.getOptionText(sorTexxDeviceConfig.getSensorDelayTime()));
		cbWarningLightAttached.setSelected(sorTexxDeviceConfig.isWarningLightAttached());
		// The count is selected as text, so 2 selects "2"; a non-editable JComboBox ignores an
		// item that is not in its list, so any other count leaves the previous selection in place.
		cmbNoOfSimultaneousItems.setSelectedItem("" + sorTexxDeviceConfig.getNoOfSimultaneousItems());
		cbConfirmModeDefOn.setSelected(sorTexxDeviceConfig.isConfirmModeDefOn());
		cbUserMayChangeMode.setSelected(sorTexxDeviceConfig.isUserMayChangeMode());
		cbDebugMode.setSelected(sorTexxDeviceConfig.isDebugMode());
		// The color index picks both the LED option and the workstation stored under that color,
		// so the two combos show one matching pair.
		int colorIndex = sorTexxDeviceConfig.getColorIndex();
		cmbWorkstation.setSelectedItem(sorTexxDeviceConfig.getWorkstationForColorIndex(colorIndex));
		cmbLEDColor.setSelectedOption(colorIndex);

		// populate receives the whole configuration, including the mode 4 changes made above.
		compartmentsTable.populate(sorTexxDeviceConfig);
		
		// Only in mode 2 does showing the object reconnect to the device at the stored address and
		// port; a blank address just closes the old connection, and a failed open shows an error
		// dialog.
		if (mode == 2)
		{
			closeConnectionWithTheDevice();
			connectToTheDevice(sorTexxDeviceConfig.getIpNumber(), sorTexxDeviceConfig.getPort());
		}
	}

	/**
	 * Copies the controls back into the configuration. The workstation is stored under the LED
	 * color selected in cmbLEDColor, and the compartments are replaced by the table model's
	 * current rows.
	 */
	@Override
	protected void mapScreenToObject(SorTexxDeviceConfig sorTexxDeviceConfig)
	{
		sorTexxDeviceConfig.setPlant((Plant) cmbPlant.getSelectedItem());
		sorTexxDeviceConfig.setIpNumber(txtIpNumber.getText());
		sorTexxDeviceConfig.setPort(sfPort.getIntValue());
		sorTexxDeviceConfig.setDescription(txtDescription.getText());
		sorTexxDeviceConfig.setSensorsAttached(cbSensorsAttached.isSelected());
		sorTexxDeviceConfig.setSensorPollInterval(sfSensorPollInterval.getIntValue());
		// The selected index is converted back to the stored delay value, e.g. index 0 gives the
		// value of the first option.
		sorTexxDeviceConfig.setSensorDelayTime(hlpSensorDelayTime.getOptionValue(cmbSensorDelayTime.getSelectedIndex()));
		sorTexxDeviceConfig.setWarningLightAttached(cbWarningLightAttached.isSelected());
		// Index 0 gives 1 item and index 1 gives 2 items.
		sorTexxDeviceConfig.setNoOfSimultaneousItems(1 + cmbNoOfSimultaneousItems.getSelectedIndex());
		sorTexxDeviceConfig.setConfirmModeDefOn(cbConfirmModeDefOn.isSelected());
		sorTexxDeviceConfig.setUserMayChangeMode(cbUserMayChangeMode.isSelected());
		sorTexxDeviceConfig.setDebugMode(cbDebugMode.isSelected());
		sorTexxDeviceConfig.setWorkstation((Workstation) cmbWorkstation.getSelectedItem(), 
				cmbLEDColor.getSelectedOption());
		sorTexxDeviceConfig.setCompartments(compartmentsTable.getTableModel().getDataArray());
		
		// In mode 4 the compartment rows were shown from a configuration whose ID was cleared, so
		// each is linked to this object and given DB flag 'I'; a null compartment array skips the
		// loop.
		if (getMode() == 4 && sorTexxDeviceConfig.getCompartments() != null)
		{
			for (SorTexxDevCompartment c: sorTexxDeviceConfig.getCompartments())
			{
				c.setSorTexxDeviceConfig(sorTexxDeviceConfig);
				c.setDbFlag('I');
			}
		}
	}

	/**
	 * Creates every control and its listeners but lays nothing out; jbInit calls it before placing
	 * the controls.
	 */
	protected void initialize()
	{
		res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");

		btnTest = new JABSButton(res.getString("btnTest"));
		btnTest.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnTest.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionTest();
			}
		});
		btnTestSensors = new JABSButton(res.getString("btnTestSensors"));
		btnTestSensors.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		btnTestSensors.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				actionTestSensors();
			}
		});
		lblPlant = new JLabel();
		lblPlant.setText(res.getString("lblPlant"));
		cmbPlant = PlantComboBox.createEmptyComboBox();
		cmbPlant.setNotNull(true);
		cmbPlant.refreshForSystemUser(null);
		cmbPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		// Each plant change reloads the workstations, passing the shown configuration's ID, or -1
		// when there is no object.
		cmbPlant.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				SorTexxDeviceConfig cfg = getObject();
				long poId = (cfg == null ? -1 : cfg.getID());
				actionPlantSelected(poId);
			}
		});
		lblPlant.setLabelFor(cmbPlant);
		lblIpNumber = new JLabel();
		lblIpNumber.setText(res.getString("colIpNumber"));
		txtIpNumber = new JABSStringTextField(40);
		txtIpNumber.setNotNull(true);
		txtIpNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		txtIpNumber.addPropertyChangeListener(new PropertyChangeListener()
		{	// when IP number is changed enable/disable Test button (see below)
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Only changes of the "text" property matter; other property events are ignored.
				if (evt != null && "text".equals(evt.getPropertyName()))
				{
					actionIpNumber();
				}
			}
		});
		lblIpNumber.setLabelFor(txtIpNumber);
		lblPort = new JLabel();
		lblPort.setText(res.getString("colPort"));
		sfPort = new JABSSpinField();
		// The port accepts 0 to 99999; port 0 is still used for a connection, and only the test
		// dialog titles leave it out.
		sfPort.setMinMaxValues(0, 99999);
		sfPort.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		lblPort.setLabelFor(sfPort);
		lblDescription = new JLabel();
		lblDescription.setText(res.getString("colDescription"));
		txtDescription = new JABSStringTextField(40);
		txtDescription.setNotNull(true);
		txtDescription.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblDescription.setLabelFor(txtDescription);

		cbSensorsAttached = new JABSCheckBox(res.getString("colSensorsAttached"));
		cbSensorsAttached.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cbSensorsAttached.addActionListener(new ActionListener()
		{	// when Sensors is checked/unchecked need to enable/disable respective fields
			public void actionPerformed(ActionEvent e)
			{
				actionSensorsAttached();
			}
		});
		lblSensorPollInterval = new JLabel();
		lblSensorPollInterval.setText(res.getString("colSensorPollInterval"));
		sfSensorPollInterval = new JABSSpinField();
		// The poll interval is limited to 50 to 200, shown with an "ms" label by jbInit.
		sfSensorPollInterval.setMinMaxValues(50, 200);
		sfSensorPollInterval.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		lblSensorPollInterval.setLabelFor(sfSensorPollInterval);
		
		lblSensorDelayTime = new JLabel();
		lblSensorDelayTime.setText(res.getString("colSensorDelayTime"));
		hlpSensorDelayTime = new SortexxDeviceConfigurationTableModel.SensorDelayTimeRBBtnGroup();
		// The helper builds an options combo only so its option texts can be read;
		// cmbSensorDelayTime is a plain JComboBox of those texts in the same order, which keeps
		// its indices aligned with getOptionValue.
		JABSOptionsComboBox c = hlpSensorDelayTime.createComboBox();
		int size = c.getModel().getSize(); 
		String[] values = new String[size];
		for (int i= 0; i < size; i++)
		{	// transform to array of strings
			values[i] = ((ABSRBBtnGroupModel.MyOption) c.getModel().getElementAt(i)).getText();
		}
		cmbSensorDelayTime = new JComboBox(values);
		cmbSensorDelayTime.setPreferredSize(ABSGridBagPanel.SPIN_FIELD);
		// Selecting an item marks the form as changed; DESELECTED events are ignored, so one
		// change of selection sets the flag once.
		cmbSensorDelayTime.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					JSortexxDeviceConfiguration.this.setSomethingChanged(true);
			}
		});
		lblSensorDelayTime.setLabelFor(cmbSensorDelayTime);

		cbWarningLightAttached = new JABSCheckBox(res.getString("colWarningLightAttached"));
		lblSimultaneousItems = new JLabel();
		lblSimultaneousItems.setText(res.getString("colSimultaneousItems"));
		// The values array is reused for the item-count choices.
		values = new String[2];
        values[0] = "1";
        values[1] = "2";
		cmbNoOfSimultaneousItems = new JComboBox(values);
		cmbNoOfSimultaneousItems.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
		cmbNoOfSimultaneousItems.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					JSortexxDeviceConfiguration.this.setSomethingChanged(true);
			}
		});
		lblSimultaneousItems.setLabelFor(cmbNoOfSimultaneousItems);
		cbConfirmModeDefOn = new JABSCheckBox(res.getString("colConfirmMode"));
		cbUserMayChangeMode = new JABSCheckBox(res.getString("colConfirmModeOptional"));
		cbDebugMode = new JABSCheckBox(res.getString("colDebugMode"));
		
		lblWorkstation = new JLabel();
		lblWorkstation.setText(res.getString("colWorkstationCode"));
		cmbWorkstation = WorkstationComboBox.createComboBox();
		cmbWorkstation.setOptimiseCombo(true);
		cmbWorkstation.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
		lblWorkstation.setLabelFor(cmbWorkstation);
		lblLEDColor = new JLabel();
		lblLEDColor.setText(res.getString("colLEDColor"));
		// LED color options come from the table model's color group, and the selected option
		// serves as the color index used by getWorkstationForColorIndex and setWorkstation.
		cmbLEDColor = new SortexxDeviceConfigurationTableModel.ColorRBBtnGroup().createComboBox();
		lblLEDColor.setLabelFor(cmbLEDColor);

		compartmentsTable = new SorTexxDevCompartmentTable(this);
		compartmentsTable.setPreferredSize(ABSGridBagPanel.HUGE_5_FIELD);	// bigger than usual
	}

	/**
	 * Lays the form out on an eight-column grid, row by row: plant; address and port; description
	 * with Test; sensors with Test Sensors; the indented sensor settings; workstation and LED
	 * color; then the compartments table spanning all eight columns and ten rows.
	 */
	protected void jbInit()
	{
		initialize();

		ABSGridBagPanel panelMain = new ABSGridBagPanel();

		// store constraints
		int row = 1;
		panelMain.addComponent(lblPlant, row, 1);
		panelMain.addFilledComponent(cmbPlant, row, 2, 7, 1, 2);
		row++;
		panelMain.addComponent(lblIpNumber, row, 1);
		panelMain.addFilledComponent(txtIpNumber, row, 2, 4, 1, 2);
		panelMain.addComponent(lblPort, row, 6);
		panelMain.addComponent(sfPort, row, 7, 2, 1);
		row++;
		panelMain.addComponent(lblDescription, row, 1);
		panelMain.addFilledComponent(txtDescription, row, 2, 4, 1, 2);
		panelMain.addFilledComponent(btnTest, row, 6, 3, 1, 2);
		row++;

		panelMain.addComponent(cbSensorsAttached, row, 2, 4, 1);
		panelMain.addFilledComponent(btnTestSensors, row, 6, 3, 1, 2);
		row++;

		panelMain.addComponent(new JLabel("          "), row, 2, 1, 1);	// intended
		panelMain.addComponent(lblSensorPollInterval, row, 3, 4, 1);
		panelMain.addAnchoredComponent(sfSensorPollInterval, row, 7, 1, 1, GridBagConstraints.EAST);
		panelMain.addAnchoredComponent(new JLabel("ms"), row, 8, 1, 1, GridBagConstraints.WEST);
		row++;
		panelMain.addComponent(lblSensorDelayTime, row, 3, 4, 1);
		panelMain.addAnchoredComponent(cmbSensorDelayTime, row, 7, 1, 1, GridBagConstraints.EAST);
		panelMain.addAnchoredComponent(new JLabel("ms"), row, 8, 1, 1, GridBagConstraints.WEST);
		row++;
		panelMain.addComponent(cbWarningLightAttached, row, 3, 4, 1);
		row++;
		panelMain.addComponent(lblSimultaneousItems, row, 3, 4, 1);
		panelMain.addComponent(cmbNoOfSimultaneousItems, row, 7, 3, 1);
		row++;
		panelMain.addComponent(cbConfirmModeDefOn, row, 3, 4, 1);
		row++;
		panelMain.addComponent(cbUserMayChangeMode, row, 3, 4, 1);
		row++;
		panelMain.addComponent(cbDebugMode, row, 2, 5, 1);
		row++;

		panelMain.addComponent(lblWorkstation, row, 1);
		panelMain.addFilledComponent(cmbWorkstation, row, 2, 3, 1, 2);
		panelMain.addComponent(lblLEDColor, row, 5, 1, 1);
		panelMain.addFilledComponent(cmbLEDColor, row, 6, 3, 1, 2);
		row++;

		// I'd rather hardcode instead of trying to calculate :)
		int GRID_ROWS = 10;
		// The table goes below all field rows; GRID_ROWS only sets its height in grid rows.
		panelMain.addFilledComponent(compartmentsTable, row, 1, 8, GRID_ROWS, 1);
		row += GRID_ROWS;

		this.setLayout(new BorderLayout());
		this.add(panelMain, BorderLayout.CENTER);
	}

	/**
	 * Runs the base checks first and stops at their first failure; then, only when a workstation
	 * is selected, checks on the server whether another configuration uses it. With no workstation
	 * selected the object passes.
	 */
	protected boolean validateObject()
	{
		if (!super.validateObject())
			return false;

		long objId = getObject().getID();

		Workstation w = (Workstation) cmbWorkstation.getSelectedItem();
		if (w != null)
		{
			if (!checkOneWorkstation(objId, w))
				return false;
		}

		return true;
	}

	/**
	 * Checks if the selected workstation is constrained to be unique.
	 * Meaning - can't be used in another device configuration
	 * @return <b>true</b> if there is no constraint violations
	 * and object can be saved
	 */
	private boolean checkOneWorkstation(long objectId, Workstation workstation)
	{
		try
		{
			// The lookup is given the current object's ID and the workstation's ID; a null result
			// is taken as the workstation being free.
			SorTexxDeviceConfig cfg = ProxyAppServer.getInstance().getApplicationAccessMgr().
					getSorTexxDeviceConfigForWorkstation(objectId, workstation.getID(), false);
			if (cfg == null)
				return true;

			String msg = res.getString("msgWkAnotherCfg1") + " "+ workstation.getCode() + " " + res.getString("msgWkAnotherCfg2");

			// Both the conflict message and an exception from the server call end in returning
			// false, so saving is blocked whenever the check cannot confirm the workstation is
			// free.
			JOptionPane.showMessageDialog(this, msg, res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}

		return false;
	}

	/**
	 * Refreshes the workstations for the selected Plant
	 * @param sortexConfigId - the object being displayed 
	 * to include the used Workstations
	 */
	private void actionPlantSelected(long sortexConfigId)
	{
		Plant p = (Plant) cmbPlant.getSelectedItem();
		long plantId = (p == null ? -1 : p.getID());

		// refresh on Plant change
		cmbWorkstation.refreshForSorTexxDeviceConfig(plantId, sortexConfigId);
	}

	/**
	 * The sensor settings are enabled only when sensors are attached, the mode is not 3 and the
	 * access level is 0; a checked box in mode 3, for example, still disables them all. Test
	 * Sensors follows only the check box, so it stays usable where the settings are read-only.
	 */
	private void actionSensorsAttached()
	{
		boolean enabled = false;

		if (cbSensorsAttached.isSelected())
		{
			enabled = (getMode() != 3) && (getAccessLevel() == 0);
		}

		sfSensorPollInterval.setEnabled(enabled);
		cmbSensorDelayTime.setEnabled(enabled);
		cbWarningLightAttached.setEnabled(enabled);
		cmbNoOfSimultaneousItems.setEnabled(enabled);
		cbConfirmModeDefOn.setEnabled(enabled);
		cbUserMayChangeMode.setEnabled(enabled);
		btnTestSensors.setEnabled(cbSensorsAttached.isSelected());
	}

	/**
	 * Enables Test only when the IP text is not blank; a value of only spaces disables it.
	 */
	private void actionIpNumber()
	{
		boolean enable = false;
		String txt = txtIpNumber.getText();
		if (txt != null && !"".equals(txt.trim()))
			enable = true;

		btnTest.setEnabled(enable);
	}

	/**
	 * Closes and drops the current connection, if any. A failing close is logged and reported in
	 * an error dialog with the exception message on its own line; the field is cleared only when
	 * close returns normally.
	 */
	public void closeConnectionWithTheDevice()
	{
		try
		{
			if (tcpSorTexx != null)
			{
				tcpSorTexx.close();
				tcpSorTexx = null;
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, "");
			String msg = e.getMessage();
			if (msg != null)
				msg = "\n" + msg;
			else
				msg = "";

			JOptionPane.showMessageDialog(this, res.getString("msgErrorClosingConnection") + msg,
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens a socket-IO reader connection to the device
	 * @param ipAddress - network address
	 * @param port - the port
	 * @return <b>true</b> if the connection succeeds (then <i><b>TCPSorTexx</b></i> is not <b>null</b>)
	 */
	private boolean connectToTheDevice(String ipAddress, int port)
	{
		// Opens the connection without a logger.
		return connectToTheDevice(ipAddress, port, null);
	}
	
	/**
	 * Opens a socket-IO reader connection to the device, logging all transactions between the 
	 * testing computer and the device
	 * @param ipAddress - network address
	 * @param port - the port
	 * @param logger - where to log what the PC and the device send to each other 
	 * @return <b>true</b> if the connection succeeds (then <i><b>TCPSorTexx</b></i> is not <b>null</b>)
	 */
	private boolean connectToTheDevice(String ipAddress, int port, ITCPSorTexxLogger logger)
	{
		// The previous connection is closed before the field is replaced by a new one.
		closeConnectionWithTheDevice();

		boolean ok = false;
		// A null or blank address returns false without opening anything or showing a message.
		if (ipAddress != null && !"".equals(ipAddress.trim()))
		{

			try
			{
				tcpSorTexx = new TCPSorTexx();
				tcpSorTexx.openReader(ipAddress, port, logger);
				ok = true;
			}
			catch (Exception e)
			{
				// A failed open is logged and shown to the user with the exception message
				// appended on its own line, and false is returned.
				ExceptionHandler.handleWithLogOnly(e, "");
				String msg = e.getMessage();
				if (msg != null)
					msg = "\n" + msg;
				else
					msg = "";
				JOptionPane.showMessageDialog(this, res.getString("msgDeviceIsNotConnected") + msg,
						res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			}

			return ok;
		}

		return ok;
	}
	
	/**
	 * Opens dialog window with textboxes to send and receive data to/from 
	 * the device, listens for <b>ActionEvents</b> to close the dialog or send data   
	 */
	private void actionTest()
	{
		// Reads the address from the current object and the port from the spin field. A blank
		// address disables Test and stops here.
		SorTexxDeviceConfig sorTexxDeviceConfig = getCurrentObject();
		
		String ipNumber = sorTexxDeviceConfig.getIpNumber();
		if (ipNumber == null || "".equals(ipNumber.trim()))
		{
			btnTest.setEnabled(false);
			return;
		}
		
		int port = sfPort.getIntValue();
		String title = res.getString("titleTestSorTexxDeviceDlg") + " " + ipNumber;
		// The title ends with the address alone when the port is 0, and with address:port
		// otherwise.
		if (port != 0)
			title += ":" + port;

		// An open connection is closed, and a 100 ms pause is taken before reconnecting with a
		// file logger named for this test.
		if (tcpSorTexx != null)
		{
			closeConnectionWithTheDevice();
			tcpSorTexx = null;
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// If the connection cannot be opened, the error has already been shown, so no dialog
		// opens.
		if (!connectToTheDevice(ipNumber, port, new TCPSorTexx.FileLogger("TestSorTexxDevice")))
			return;

		TestSorTexxDeviceDlg dlg = new TestSorTexxDeviceDlg(getParentFrame(), title);
		// The dialog is application-modal, so setVisible(true) blocks until it is closed;
		// afterwards it is disposed, while the connection stays open in tcpSorTexx.
		dlg.setVisible(true);
		if (dlg != null)
		{
			dlg.dispose();
			dlg = null;
		}
	}

	/**
	 * Opens dialog window which shows the sensors triggered on the device
	 * while polling them
	 */
	private void actionTestSensors()
	{
		// Follows the same connection steps as actionTest with its own logger name, then
		// configures the connection from the current object, sets the sensor delay and polls the
		// sensors while the modal dialog is open.
		SorTexxDeviceConfig sorTexxDeviceConfig = getCurrentObject();
		
		String ipNumber = sorTexxDeviceConfig.getIpNumber();
		if (ipNumber == null || "".equals(ipNumber.trim()))
		{
			btnTestSensors.setEnabled(false);
			return;
		}
		
		int port = sfPort.getIntValue();
		String title = res.getString("titleTestSorTexxSensorsDlg") + " " + ipNumber;
		if (port != 0)
			title += ":" + port;

		if (tcpSorTexx != null)
		{
			closeConnectionWithTheDevice();
			tcpSorTexx = null;
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (!connectToTheDevice(ipNumber, port, new TCPSorTexx.FileLogger("TestSorTexxSensors")))
			return;

		// The poll interval is taken from the current object rather than from the spin field.
		int pollInterval = sorTexxDeviceConfig.getSensorPollInterval();
		TestSorTexxSensorsDlg dlg = new TestSorTexxSensorsDlg(getParentFrame(), title, pollInterval);
		// the dialog is the only listener while testing
		tcpSorTexx.removeSensorListener(tcpSorTexx);
		tcpSorTexx.addSensorListener(dlg);
		// The configuration is applied to the connection before polling starts; the second
		// argument is null.
		tcpSorTexx.configure(sorTexxDeviceConfig, null);
		try
		{
			tcpSorTexx.sendSetSensorDelayTime(sorTexxDeviceConfig.getSensorDelayTime());
		}
		catch (ABSSocketException e)
		{	// ignored, polling is started anyway
		}
		// Polling starts before the modal dialog is shown; because setVisible blocks until the
		// dialog closes, stopPollingSensors and the listener removal below run only after the user
		// closes it.
		tcpSorTexx.startPollingSensors(pollInterval);
		dlg.setVisible(true);
		if (dlg != null)
		{
			tcpSorTexx.stopPollingSensors();
			tcpSorTexx.removeSensorListener(dlg);
			dlg.dispose();
			dlg = null;
		}
	}
	
	/**
	 * Is in <i>sleep mode</i> until
	 * a sensor is triggered - see {@link #sensorTriggerred(TCPSorTexx.SensorEvent)} 
	 */
	private class TestSorTexxSensorsDlg extends JDialog implements ActionListener, ISorTexxSensorListener
	{
		/**
		 * Each dialog loads its own resource bundle in jbInit.
		 */
		private transient ABSResourceBundle res;
		
		private JLabel lblPollInterval;
		private JABSRedisplayField txtPollInterval;
		private JLabel lblSensorsActivated;
		private JABSTextArea txtSensorsActivated;
		private JABSButton btnClose;

		/**
		 * Creates dialog which is in <i>sleep mode</i> until
		 * a sensor is triggered - see {@link #sensorTriggerred(TCPSorTexx.SensorEvent)}
		 * @param parentFrame - parent
		 * @param title - window title 
		 * @param pollInterval - how frequently the device is checked for active sensors
		 */
		protected TestSorTexxSensorsDlg(Window parentFrame, String title, int pollInterval)
		{
			// Builds the controls, shows the poll interval as text (100 becomes "100 ms."), sizes
			// the window and centers it on the parent. An exception from jbInit is handled, and
			// construction continues.
			super(parentFrame, title, Dialog.ModalityType.APPLICATION_MODAL);

			try
			{
				jbInit();
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}

			txtPollInterval.setText("" + pollInterval + " ms.");
			pack();
			setLocationRelativeTo(parentFrame);
		}

		private void jbInit()
		{
			res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");		

			lblPollInterval = new JLabel(res.getString("colSensorPollInterval"));
			txtPollInterval = new JABSRedisplayField();
			txtPollInterval.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			lblSensorsActivated = new JLabel(res.getString("lblSensorsActivated"));
			txtSensorsActivated = new JABSTextArea(3, 60);
			txtSensorsActivated.setEditable(false);
			JScrollPane scrollPane = new JScrollPane(txtSensorsActivated);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setPreferredSize(ABSGridBagPanel.HUGE_10_FIELD);
			
			btnClose = new JABSButton(res.getString("btnClose"));
			btnClose.addActionListener(this);
			ABSGridBagPanel mainPanel = new ABSGridBagPanel();

			// store constraints
			int row = 1;
			mainPanel.addComponent(lblPollInterval, row, 1);
			mainPanel.addComponent(txtPollInterval, row, 2, 3, 1);
			row++;
			int ROWS = 3;
			mainPanel.addComponent(lblSensorsActivated, row, 1);
			mainPanel.addFilledComponent(scrollPane, row, 2, 4, ROWS, 1);
			row += ROWS;

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			JPanel southPanel = new JPanel();
			southPanel.add(btnClose);
			getContentPane().add(southPanel, BorderLayout.SOUTH);
		}

		/**
		 * Listens for a click on the "Close" button
		 */
		public void actionPerformed(ActionEvent e)
		{
			// Close only hides and disposes the dialog; polling is stopped and the listener
			// removed by actionTestSensors once setVisible returns.
			if (e.getSource() == btnClose)
			{	// discard HW connection in the calling code
				setVisible(false);
				dispose();
				return;
			}
		}

		/**
		 * Will be fired by the parent - the HW device connection 
		 * object {@link TCPSorTexx}
		 */
		public void sensorTriggerred(TCPSorTexx.SensorEvent evt)
		{
			// Appends one line per event with its rack and compartment numbers, with a newline
			// before it only when the area already has text, then moves the caret to the end so
			// the newest line is visible. A null event is ignored.
			if (evt != null)
			{
				String txt = "";
				if (txtSensorsActivated.isFilled())
					txt = "\n";	// not the first detection
				txtSensorsActivated.append(txt + res.getString("colRackNumber") + ": " + evt.getRack() + " " +
						res.getString("colCompartmentNumber") + ": " + evt.getCompartment());
				txtSensorsActivated.setCaretPosition(txtSensorsActivated.getDocument().getLength());
			}
		}
	}

	/**
	 * Lets the user type a raw command, send it over tcpSorTexx and see what was sent and what
	 * came back, using the connection opened by actionTest.
	 */
	private class TestSorTexxDeviceDlg extends JDialog implements ActionListener
	{
		private transient ABSResourceBundle res;
		
		private JLabel lblCommand;
		private JABSStringTextField txtCommand;
		private JLabel lblSent;
		private JABSTextArea txtSent;
		private JLabel lblReceived;
		private JABSTextArea txtReceived;
		private JABSButton btnSend;
		private JABSButton btnClose;
		
		/**
		 * Application-modal, so actionTest waits in setVisible until this dialog closes.
		 */
		protected TestSorTexxDeviceDlg(Window parentFrame, String title)
		{
			super(parentFrame, title, Dialog.ModalityType.APPLICATION_MODAL);

			try
			{
				jbInit();
			}
			catch (Exception e)
			{
				ExceptionHandler.handle(e);
			}

			pack();
			setLocationRelativeTo(parentFrame);
		}

		private void jbInit()
		{
			res = ABSResourceBundle.getBundle("SortexxDeviceConfiguration_Res");		
			
			lblCommand = new JLabel(res.getString("lblCommand"));
			txtCommand = new JABSStringTextField();
			txtCommand.addPropertyChangeListener(new PropertyChangeListener()
			{	// when command is changed enable/disable Send button (see below)
				public void propertyChange(PropertyChangeEvent evt)
				{
					// btnSend is checked for null because this listener is attached before btnSend
					// is created further down in jbInit.
					if (evt != null && "text".equals(evt.getPropertyName()) && btnSend != null)
					{
						String cmd = txtCommand.getText();
						if (cmd != null && !"".equals(cmd.trim()))	// mean send command is active
							btnSend.setEnabled(true);
						else
							btnSend.setEnabled(false);
					}
				}
			});
			
			lblSent = new JLabel(res.getString("lblSent"));
			txtSent = new JABSTextArea(3, 60);
			txtSent.setEditable(false);
			lblReceived = new JLabel(res.getString("lblReceived"));
			txtReceived = new JABSTextArea(3, 60);
			txtReceived.setEditable(false);
			
			btnSend = new JABSButton(res.getString("btnSend"));
			btnSend.addActionListener(this);
			btnClose = new JABSButton(res.getString("btnClose"));
			btnClose.addActionListener(this);
			ABSGridBagPanel mainPanel = new ABSGridBagPanel();

			// store constraints
			int row = 1;
			mainPanel.addComponent(lblCommand, row, 1);
			mainPanel.addFilledComponent(txtCommand, row, 2, 3, 1, 2);
			mainPanel.addComponent(btnSend, row, 5, 1, 1);
			row++;
			int ROWS = 3;
			mainPanel.addComponent(lblSent, row, 1);
			mainPanel.addFilledComponent(txtSent, row, 2, 4, ROWS, 1);
			row += ROWS;
			mainPanel.addComponent(lblReceived, row, 1);
			mainPanel.addFilledComponent(txtReceived, row, 2, 4, ROWS, 1);
			row += ROWS;

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			JPanel southPanel = new JPanel();
			southPanel.add(btnClose);
			getContentPane().add(southPanel, BorderLayout.SOUTH);
		}

		/**
		 * Close hides and disposes the dialog; Send runs sendCommand; other sources are ignored.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (e.getSource() == btnClose)
			{	// discard HW connection in the calling code
				setVisible(false);
				dispose();
				return;
			}
			if (e.getSource() == btnSend)
			{
				sendCommand();
				return;
			}
		}

		/**
		 * Sends the trimmed command and shows the reply. It runs on the event thread from the
		 * button action, so the dialog waits until simpleSendAndReceive returns. Both areas are
		 * cleared first so they hold only the latest exchange; on InterruptedException or
		 * IOException the received area shows the error text with the exception message.
		 */
		private void sendCommand()
		{
			String cmd = txtCommand.getText();
			if (cmd == null || "".equals(cmd.trim()))
			{	// should never happen!
				btnSend.setEnabled(false);
				return;
			}
			
			cmd = cmd.trim();
			txtSent.clearField();
			txtReceived.clearField();
			
			try
			{
				txtSent.setText(cmd);
				String s = tcpSorTexx.simpleSendAndReceive(cmd);
				txtReceived.setText(s);
			}
			catch (InterruptedException | IOException e)
			{
				txtReceived.setText(res.getString("msgError")+": "+e.getMessage());
				ExceptionHandler.handle(e);
			}			
		}
	}
}
