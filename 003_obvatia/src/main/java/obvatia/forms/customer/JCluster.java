/*
 * Edits a customer cluster: its code, description, invoice frequency and active flag, plus a
 * financial-cluster flag and a year-start number when the plant has the INVOICEPERACTIVITY module.
 * jbInit asks the app server for that module first, because initialize and the layout build the
 * financial widgets only when the flag is set, and later methods guard on the same flag. Loading
 * fills the fields and a table of the customers that use the cluster. Once that table has rows,
 * the frequency and financial fields are locked, and validateObject refuses to make the cluster
 * inactive. Saving and creating go through the customer manager's generic calls.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.forms.billing.InvoiceFrequencyComboBox;
import obvatia.models.customer.InUseByCustomerTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSSpinField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JCluster extends JABSPresentationObject implements ActionListener
{
	ABSResourceBundle res = ABSResourceBundle.getBundle("Cluster_Res");

	private JLabel lblCode;
	private JABSStringTextField txtCode;
	private JLabel lblDescription;
	private JABSStringTextField txtDescription;
	private JLabel lblInvoiceFrequency;
	private InvoiceFrequencyComboBox cmbInvoiceFrequency;
	private JLabel lblActive;
	private JABSCheckBox cbActive;
	private JABSCheckBox cbFinanacialCluster;
	private JLabel lblFinancialYearStartsIn;
	private JABSSpinField sfFinancialYearStartsIn;
	/**
	 * Set once in jbInit, before initialize runs. When it is false, the financial checkbox, its
	 * label and the spin field stay null, so every access to them is guarded by this flag.
	 */
	private boolean hasModuleINVOICEPERACTIVITY;

	private MyCustomerTable customerTable;

	public JCluster(){
		setCurrentObject(new Cluster());
	}

	protected void mapObjectToScreen(PersistentObject po){
		Cluster cluster = (Cluster) po;
		txtCode.setText(cluster.getCode());
		txtDescription.setText(cluster.getDescription());
		cmbInvoiceFrequency.setSelectedItem(cluster.getInvoiceFrequency());
		cbActive.setSelected(cluster.isActive());
		// This call comes before the module block. In mode 1, putDefaultValues therefore has the
		// last word on the spin field's enabled state, after populateCustomerTable has set it from
		// the row count.
		populateCustomerTable(cluster);
		if (hasModuleINVOICEPERACTIVITY)
		{
			cbFinanacialCluster.setSelected(cluster.isFinancialCluster());
			sfFinancialYearStartsIn.setIntValue(cluster.getFinancialYearStart());
			if(getMode() == 1){
				putDefaultValues();
			}
		}
	}

	/**
	 * Unchecks the financial flag and disables the year-start field, but leaves the spin field's
	 * value as it was copied from the cluster.
	 */
	private void putDefaultValues() {
		cbFinanacialCluster.setSelected(false);
		sfFinancialYearStartsIn.setEnabled(false);
	}

	protected void mapScreenToObject(PersistentObject po){
		Cluster cluster = (Cluster) po;
		cluster.setCode(txtCode.getText());
		cluster.setDescription(txtDescription.getText());
		// The combo box holds InvoiceFrequency items. An empty selection casts to null and is
		// stored as null.
		cluster.setInvoiceFrequency((InvoiceFrequency) cmbInvoiceFrequency.getSelectedItem());
		cluster.setActive(cbActive.isSelected());
		if (hasModuleINVOICEPERACTIVITY)
		{
			cluster.setFinancialCluster(cbFinanacialCluster.isSelected());
			cluster.setFinancialYearStart(sfFinancialYearStartsIn.getIntValue());
		}
	}

	public PersistentObject load(long oID) throws Exception{
		return ProxyAppServer.getInstance().getCustomerMgr().genericLoad(oID, Cluster.class);
	}

	public void store() throws Exception{
		Cluster cluster = (Cluster) getCurrentObject();
		ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(cluster);
	}

	public void create() throws Exception{
		Cluster cluster = (Cluster) getCurrentObject();
		// genericCreate returns the new ID, which is written back so the object on screen
		// identifies the stored row.
		cluster.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(cluster));;
	}

	public void remove(){

	}

	protected void initialize(){
		// The frequency listener below captures this local bundle, not the field, for its label
		// texts.
		ABSResourceBundle res = ABSResourceBundle.getBundle("Cluster_Res");
		lblCode = new JLabel();
		lblCode.setText(res.getString("lblCode_Text"));
		txtCode = new JABSStringTextField();
		txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		txtCode.setNotNull(true);
		txtCode.setNoOfChars(6);
		txtCode.setUppercase(true);
		lblCode.setLabelFor(txtCode);

		lblDescription = new JLabel();
		lblDescription.setText(res.getString("lblDescription_Text"));
		txtDescription = new JABSStringTextField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtDescription.setNotNull(true);
		txtDescription.setNoOfChars(30);
		lblDescription.setLabelFor(txtDescription);

		lblInvoiceFrequency = new JLabel();
		lblInvoiceFrequency.setText(res.getString("lblInvoiceFrequency_Text"));
		cmbInvoiceFrequency = InvoiceFrequencyComboBox.createComboBoxForCluster();
		cmbInvoiceFrequency.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		cmbInvoiceFrequency.setNotNull(true);
		lblInvoiceFrequency.setLabelFor(cmbInvoiceFrequency);
		
		cmbInvoiceFrequency.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				// A null selection is skipped. With the module off, the financial label and spin
				// field do not exist.
				if (hasModuleINVOICEPERACTIVITY && cmbInvoiceFrequency.getSelectedItem() != null)
				{
					// Example: frequency number 40 falls in 10..80, so the label switches to weeks
					// and the spin range becomes 1 to 52. Number 120 falls in 105..170, giving
					// months and 1 to 12. A number in neither range, such as 95, leaves the label
					// and range unchanged.
					long baseFrequencyNumber = ((InvoiceFrequency)cmbInvoiceFrequency.getSelectedItem()).getInvoiceFrequencyNumber();
				
					// weekly based frequencies
					if (baseFrequencyNumber>=10L && baseFrequencyNumber<=80L)
					{
						lblFinancialYearStartsIn.setText(res.getString("lblFinancialYearStartsInWeek_Text"));
						sfFinancialYearStartsIn.setMinMaxValues(1,52);
					}
					// monthly based frequencies
					if (baseFrequencyNumber>=105L && baseFrequencyNumber<=170L)
					{
						lblFinancialYearStartsIn.setText(res.getString("lblFinancialYearStartsInMonth_Text"));
						sfFinancialYearStartsIn.setMinMaxValues(1,12);
					}
				}
				
			}
			
		});

		cbActive = new JABSCheckBox();
		cbActive.setText(res.getString("cbActive_Text"));

		if (hasModuleINVOICEPERACTIVITY)
		{
			cbFinanacialCluster = new JABSCheckBox();
			cbFinanacialCluster.setText(res.getString("cbFinanacialCluster_Text"));
			cbFinanacialCluster.addActionListener(new ActionListener()
			{

				public void actionPerformed(ActionEvent e)
				{
					// Unchecking resets the year start to 1 and disables the field, so a
					// non-financial cluster is saved with start 1. Checking only re-enables the
					// field.
					if (!cbFinanacialCluster.isSelected())
					{
						sfFinancialYearStartsIn.setIntValue(1);
						sfFinancialYearStartsIn.setEnabled(false);
					}else {
						sfFinancialYearStartsIn.setEnabled(true);
					}
					
				}
				
			});
			lblFinancialYearStartsIn = new JLabel();
			lblFinancialYearStartsIn.setText(res.getString("lblFinancialYearStartsIn_Text"));
			sfFinancialYearStartsIn = new JABSSpinField();
			sfFinancialYearStartsIn.setNotNull(true);
			sfFinancialYearStartsIn.setSpinStep(1);
		}

		customerTable = new MyCustomerTable(this);
		customerTable.setPreferredSize(new Dimension(400, 300));
	}

	protected void jbInit(){
		// Starts as false, so a failed module lookup, which is only logged, leaves the form
		// without the financial fields instead of stopping construction.
		hasModuleINVOICEPERACTIVITY = false;
		try
		{
			hasModuleINVOICEPERACTIVITY = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INVOICEPERACTIVITY");
		}
		catch (Exception e)
		{
			ExceptionHandler.handleWithLogOnly(e, e.getMessage());
		}
		// Must run after the module check, because initialize uses the flag to decide whether to
		// create the financial components that the layout below adds.
		initialize();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(lblCode, 1, 1);
		panel.addComponent(txtCode, 1, 2);
		panel.addComponent(lblDescription, 2, 1);
		panel.addComponent(txtDescription, 2, 2, 3, 1);
		panel.addComponent(lblInvoiceFrequency, 3, 1);
		panel.addComponent(cmbInvoiceFrequency, 3, 2, 3, 1);
		panel.addComponent(cbActive, 4, 2, 1, 1);
		// Row 5 holds the financial checkbox, its label and the spin field side by side, and is
		// filled only when they were created.
		if (hasModuleINVOICEPERACTIVITY)
		{
			panel.addComponent(cbFinanacialCluster, 5, 2, 1, 1);
			panel.addComponent(lblFinancialYearStartsIn, 5, 3, 1, 1);
			panel.addComponent(sfFinancialYearStartsIn, 5, 4, 1, 1);
		}
		JPanel northPanel = new JPanel(new BorderLayout());
		northPanel.add(panel, BorderLayout.WEST);
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(customerTable, BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e){

	}

	protected void populateCustomerTable(Cluster c){
		// A null cluster, mode 1 or mode 4 clears the table instead of querying. Otherwise the
		// criteria select customers whose customercluster equals this cluster's ID.
		if (c != null && getMode() != 1 && getMode() != 4)
		{
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customercluster", 1, Long.valueOf(c.getID()), 9);
			customerTable.populate(sc);
		}else{
			customerTable.getTableModel().removeAllRows();
		}
		// Evaluated after the table is filled or cleared. A cluster with any customer keeps its
		// invoice frequency, and with the module its financial settings, read-only; with no rows
		// they become editable again.
		cmbInvoiceFrequency.setEnabled(customerTable.getTableModel().getRowCount() == 0); // if customers in list, then can't edit
		if (hasModuleINVOICEPERACTIVITY){
			cbFinanacialCluster.setEnabled(customerTable.getTableModel().getRowCount() == 0); // if customers in list, then can't edit
			sfFinancialYearStartsIn.setEnabled(customerTable.getTableModel().getRowCount() == 0); // if customers in list, then can't edit
		}
	}

	/**
	 * Table of the customers that use this cluster
	 */
	private class MyCustomerTable extends CustomerTable
	{
		ABSResourceBundle res = ABSResourceBundle.getBundle("Cluster_Res");
		public MyCustomerTable(JCluster clusterPres){
			super(96);
			setTitle(res.getString("titleTitle"));
			refreshLoadAllBtn();
			setParentPresentationObject(clusterPres);
		}

		/**
		 * Called after the table's columns are shown; reloads the rows for whichever cluster the
		 * parent form currently holds.
		 */
		public void actionsAfterShowColumns(){
			JCluster parent = (JCluster) getParentPresentationObject();
			parent.populateCustomerTable((Cluster) parent.getCurrentObject());
		}

		protected TableColumnModel initTableColumnModel(){
			TableColumnModel tcm = new DefaultTableColumnModel();
			// Displays model columns 0 and 2 at widths 120 and 260; model column 1 is not shown.
			tcm.addColumn(new TableColumn(0, 120));
			tcm.addColumn(new TableColumn(2, 260));
			return tcm;
		}

		protected void createAddToolPanel(){
			// Only builds the checkbox that getCollection reads, without adding it to any panel. A
			// new JCheckBox starts unselected, so the active_YN condition is added only if
			// something selects it.
			cbOnlyShowActive = new JCheckBox("DUMMY");
		}

		protected IABSTableModel initTableModel(){
			return new InUseByCustomerTableModel();
		}

		public Collection getCollection(SelectionCriteria sc) throws Exception{
			// Null criteria start as an empty set. The query is then always limited to the current
			// business unit before the customer manager is asked for the cluster's customers.
			if (sc == null)
			{
				sc = new SelectionCriteria();
			}
			sc.addCondition("businessunit_id", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getID()), 9);
			if (cbOnlyShowActive.isSelected())
			{
				sc.addCondition("active_YN", 1, "Y", 9);
			}
			return ProxyAppServer.getInstance().getCustomerMgr().getCustomersForInvoiceCluster(sc);
		}
	}
	
	protected boolean validateObject()
	{
		// Base validation runs first, and a failure there returns false before the customer check
		// is made.
		boolean ret = super.validateObject();
		if (ret==false)
		{
			return (false);
		}
		// A cluster still listed as used by at least one customer cannot be made inactive; the
		// error dialog is shown and the save is refused.
		if (!cbActive.isSelected() && customerTable.getTableModel().getRowCount()>0)
		{
			JOptionPane.showMessageDialog(this, res.getString("msgYou_cannot_put_on"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return (false);
		}
		return(true);
	}
}
