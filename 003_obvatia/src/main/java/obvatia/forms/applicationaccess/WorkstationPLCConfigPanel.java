package obvatia.forms.applicationaccess;

import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Workstation PLC Config panel
 * 
 */
public class WorkstationPLCConfigPanel extends JPanel
{

	/** ABSResourceBundle instance for access to localized strings */
	transient ABSResourceBundle res;

	// 	plcPanel's title
	protected JABSFaddingLabel titlePLCConfiguration;

	// 	PLC IP address label
	protected JLabel lblPLCIPAddress;

	// 	PLC port label
	protected JLabel lblPLCPort;

	// 	IP address text field
	protected JABSStringTextField txtPLCIPAddress;

	// 	Port number text field
	protected JABSNumberTextField txtPLCPort;

	//	main panel that contains components
	protected ABSGridBagPanel plcPanel;

	/** WorkstationPLCConfig table panel */
	protected WorkstationPLCRelaisTable workstationPLCRelaisTable;
	
	JABSPresentationObject parentDataEntryForm;
	
	/**
	 * The constructor of the WorkstationPLCConfigPanel class constructs the panel
	 * and calls for the construction of the necessary components and their
	 * placement.
	 *
	 */
	public WorkstationPLCConfigPanel(JABSPresentationObject parentDataEntryForm)
	{
		super();
		
		this.parentDataEntryForm = parentDataEntryForm;
		
		/* initialize the components */
		componentsInitialize();

		/* add the components to the dialog */
		addComponents();

	}

	/**
	 * The method componentsInitialize creates the components - initializes them
	 * and sets the necessary characteristics to them.
	 * 
	 */
	private void componentsInitialize()
	{
		// Labels come from the StockroomShipping bundle, the same one the relais table uses.
		res = ABSResourceBundle.getBundle("StockroomShipping_Res");

		titlePLCConfiguration = new JABSFaddingLabel();
		titlePLCConfiguration.setText(res.getString("titlePLCConfiguration"));

		lblPLCIPAddress = new JLabel();
		lblPLCIPAddress.setText(res.getString("lblPLCIPAddress_Text"));
		txtPLCIPAddress = new JABSStringTextField();
		txtPLCIPAddress.setNotNull(false);
		txtPLCIPAddress.setNoOfChars(20);
		// The address is forced to upper case; digits and dots in an IP address are unchanged by
		// this.
		txtPLCIPAddress.setUppercase(true);
		txtPLCIPAddress.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

		lblPLCIPAddress.setLabelFor(txtPLCIPAddress);

		lblPLCPort = new JLabel();
		lblPLCPort.setText(res.getString("lblPLCPort_Text"));
		txtPLCPort = new JABSNumberTextField();
		txtPLCPort.setNotNull(false);
		// Four digits allow ports up to 9999; setPositive rejects negative numbers.
		txtPLCPort.setNoOfChars(4);
		txtPLCPort.setPositive(true);
		txtPLCPort.setPreferredSize(ABSGridBagPanel.TINY_2_FIELD);

		lblPLCPort.setLabelFor(txtPLCPort);

		// parentDataEntryForm must be set before this, as the table reads its access level and
		// uses it as parent.
		workstationPLCRelaisTable = new WorkstationPLCRelaisTable(parentDataEntryForm);
		
		/* the panel will have GridBagLayout manager */
		plcPanel = new ABSGridBagPanel();
	}

	/**
	 * The method addComponents places and adds the components on the panel,
	 * using the GridBag layout manager.
	 * 
	 */
	private void addComponents()
	{
		int idx = 1;

		//adding components to the panel
		plcPanel.addComponent(lblPLCIPAddress, idx, 1);
		plcPanel.addComponent(txtPLCIPAddress, idx, 2);

		plcPanel.addComponent(lblPLCPort, idx, 3);
		// idx++ moves the relais table to the next row after the address and port row.
		plcPanel.addComponent(txtPLCPort, idx++, 4);
		
		// 	PLC relais table
		plcPanel.addFilledComponent(workstationPLCRelaisTable, idx++, 1, 5, 1,
				GridBagConstraints.HORIZONTAL);
	
		//set the layout of this panel
		setLayout(new BorderLayout());

		//add the plc panel
		add(plcPanel, BorderLayout.NORTH);
	}

}
