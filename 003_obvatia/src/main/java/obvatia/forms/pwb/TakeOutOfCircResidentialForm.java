/*
 * Collects customer, department, client, product, size, status and flag ranges and starts a server
 * job through takeOutOfCirculationResidential, either as a test run or as a definitive run.
 * initializeMainPanel builds and lays out the widgets, then calls fillDefaults. The listeners then
 * keep the ranges consistent: departments and clients can only be narrowed once both customer
 * fields hold the same customer, and sizes only once both product fields hold the same product.
 * actionOk checks each range in a fixed order, stops at the first problem with an error dialog,
 * and asks for confirmation before a definitive run. It then hands the bounds to MyThread, which
 * turns them into SelectionCriteria and calls the PWB manager while a progress window follows the
 * job. minCustomer and maxCustomer are fetched once in fillDefaults and reused whenever the
 * customer range is enabled again.
 */
package obvatia.forms.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.Flag;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.Client;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.FlagComboBox;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.product.SizeDefinitionComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class TakeOutOfCircResidentialForm extends ABSSelectionDialog {
	/**
	 * Resource bundle for all labels and messages. It is assigned at the start of
	 * initializeMainPanel, so the constructor body and every message lookup in actionOk need that
	 * method to have run first.
	 */
	ABSResourceBundle res;

	// Section headers
	private JABSFaddingLabel lblCustomerSelection;
	private JABSFaddingLabel lblProductSelections;
	private JABSFaddingLabel lblMiscellaneousSelection;

	/* Action radio buttons */

	private javax.swing.JLabel lblAction;
	/**
	 * Test or definitive choice built from ActionRBBtnGroup. actionOk treats any selected value
	 * other than TESTRUN as a definitive run and asks for confirmation before starting it.
	 */
	private ABSRBBtnGroup btnGroupAction;

	/* Customer selection */
	private javax.swing.JLabel lblFromCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private javax.swing.JLabel lblToCustomer;
	private JABSCustomerSearchField srfToCustomer;
	/**
	 * When checked, actionOk skips the customer fields and sends the customer range 0 to
	 * 999999999. Both its own listener and MyActionListener react to it.
	 */
	private JABSCheckBox cbAllCustomers;
	private javax.swing.JLabel lblFromDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private javax.swing.JLabel lblToDepartment;
	private DepartmentComboBox cmbToDepartment;
	/**
	 * Only enabled in this class when both customer fields hold the same customer. When checked,
	 * actionOk sends the department range 0 to 999999.
	 */
	private JABSCheckBox cbAllDepartments;

	private javax.swing.JLabel lblFromClient;
	private JABSClientSearchField srfFromClient;
	private javax.swing.JLabel lblToClient;
	private JABSClientSearchField srfToClient;
	/**
	 * Enabled under the same single-customer condition as the department box. When checked,
	 * actionOk sends the client range 0 to 999999.
	 */
	private JABSCheckBox cbAllClients;

	private javax.swing.JLabel lblFromProduct;
	private javax.swing.JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	/**
	 * When checked, both product bounds become null and MyThread adds no product_code condition at
	 * all. This differs from the numeric ranges, which are always sent.
	 */
	private JABSCheckBox cbAllProducts;

	private javax.swing.JLabel lblFromSizeDefinition;
	private javax.swing.JLabel lblToSizeDefinition;
	private SizeDefinitionComboBox cmbFromSizeDefinition;
	private SizeDefinitionComboBox cmbToSizeDefinition;
	/**
	 * Only enabled when both product fields hold the same product. When checked, no size_code
	 * condition is sent.
	 */
	private JABSCheckBox cbAllSizeDefinitions;

	private javax.swing.JLabel lblStatus;
	/**
	 * Together with cbInCirculation, this decides whether Ok is enabled: MyActionListener disables
	 * Ok while neither box is checked.
	 */
	private JABSCheckBox cbUnassigned;
	private JABSCheckBox cbInCirculation;
	/**
	 * Toggles the flag combo and both date fields; actionOk only validates flag and dates while
	 * this is checked.
	 */
	private JABSCheckBox cbFilterOnFlag;
	private javax.swing.JLabel lblStarting;
	private javax.swing.JLabel lblToFlagDate;
	private FlagComboBox cmbFlag;
	private JABSDateField dfFromFlagStartDate;
	private JABSDateField dfToFlagStartDate;

	/**
	 * Lowest and highest customer fetched from the server in fillDefaults;
	 * setCustomerSelectionEnabled(true) puts them back into the fields.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;

	/**
	 * Opens on the application's main frame and passes false for showDialog.
	 */
	public TakeOutOfCircResidentialForm() throws Exception {
		this(MainFrame.getInstance(), false);
	}

	/**
	 * Same as the three-argument constructor with showDialog set to true.
	 */
	public TakeOutOfCircResidentialForm(Frame f) throws Exception {
		this(f, true);
	}

	public TakeOutOfCircResidentialForm(Frame f, boolean showDialog)
			throws Exception {
		// The lines below use res and the widget fields, which are only assigned in
		// initializeMainPanel, so they must already be set when super returns.
		super(f, showDialog, false, "");
		this.btnOk.setText(res.getString("btnRun"));

		// set action listeners
		MyActionListener myActionListener = new MyActionListener();
		this.srfFromCustomer.addActionListener(myActionListener);
		this.srfToCustomer.addActionListener(myActionListener);

		this.cbAllCustomers.addActionListener(myActionListener);
		this.cbAllDepartments.addActionListener(myActionListener);
		this.cbAllClients.addActionListener(myActionListener);
		this.srfFromProduct.addActionListener(myActionListener);
		this.srfToProduct.addActionListener(myActionListener);
		cbAllProducts.addActionListener(myActionListener);
		cbAllSizeDefinitions.addActionListener(myActionListener);
		this.cbUnassigned.addActionListener(myActionListener);
		this.cbInCirculation.addActionListener(myActionListener);
	}

	/**
	 * Puts the dialog into its starting state: customer range enabled and preset to the full
	 * server range, every other range set to All, test run chosen, and Ok disabled.
	 */
	private void fillDefaults() {
		this.cbAllCustomers.setSelected(false);
		enableCustomerSelections();
		try {
			// This must come after enableCustomerSelections, because that call clears both
			// customer fields. Set earlier, the fetched customers would be wiped out.
			minCustomer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr()
					.getMinCustomer(false, false, 0, false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance()
					.getCustomerMgr()
					.getMaxCustomer(false, false, 0, false, null);
			this.srfFromCustomer.setPersistentObject(minCustomer);
			this.srfToCustomer.setPersistentObject(maxCustomer);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		// Default to a test run so that pressing Run right away never changes data without the
		// confirmation step.
		btnGroupAction.setSelectedValue(ActionRBBtnGroup.TESTRUN);
		this.cbAllDepartments.setSelected(true);
		this.cbAllClients.setSelected(true);
		this.cbAllProducts.setSelected(true);
		this.cbAllProducts.setEnabled(true);
		this.srfFromProduct.setEnabled(false);
		this.srfToProduct.setEnabled(false);
		this.cbAllSizeDefinitions.setSelected(true);
		// Locked because no single product is chosen yet; MyActionListener unlocks it once both
		// product fields hold the same product.
		this.cbAllSizeDefinitions.setEnabled(false);
		this.cmbFromSizeDefinition.setEnabled(false);
		this.cmbToSizeDefinition.setEnabled(false);
		this.cbFilterOnFlag.setSelected(false);
		this.cmbFlag.setEnabled(false);
		this.dfFromFlagStartDate.setEnabled(false);
		this.dfToFlagStartDate.setEnabled(false);
		// Both status boxes start unchecked, so Ok stays off until MyActionListener sees one of
		// them checked.
		this.btnOk.setEnabled(false);
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Loaded first because every setText below reads from it.
		res = ABSResourceBundle
				.getBundle("TakeOutOfCircResidentialForm_Res");
		lblAction = new javax.swing.JLabel();
		lblAction.setText(res.getString("lblAction"));

		btnGroupAction = new ActionRBBtnGroup().createABSRBBtnGroup();

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res
				.getString("lblCustomerSelection_Text"));

		// from customer input
		lblFromCustomer = new javax.swing.JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));

		srfFromCustomer = new JABSCustomerSearchField();
		// Both customer fields require a value and are filtered by business unit and PWB; inactive
		// customers are not filtered out.
		srfFromCustomer.setNotNull(true);
		srfFromCustomer.setSearchForNotExisting(true);
		srfFromCustomer.setFilterForActive(false);
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		srfFromCustomer.setFilterForBusinessUnit(true);
		srfFromCustomer.setFilterForPWB(true);
		srfFromCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});

		// to customer input
		lblToCustomer = new javax.swing.JLabel();
		lblToCustomer.setText(res.getString("lblTo"));

		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setNotNull(true);
		srfToCustomer.setSearchForNotExisting(true);
		srfToCustomer.setFilterForActive(false);
		srfToCustomer.setFilterForBusinessUnit(true);
		srfToCustomer.setFilterForPWB(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		srfToCustomer.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);

		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(this.res.getString("lblAll"));
		cbAllCustomers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Unchecking All enables the fields again and refills them with the fetched lowest
				// and highest customer. Checking it clears the fields and forces departments back
				// to All.
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});

		// from department input
		lblFromDepartment = new javax.swing.JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.DIMENSION_250);

		// to department
		lblToDepartment = new javax.swing.JLabel();
		lblToDepartment.setText(res.getString("lblTo"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.DIMENSION_250);

		linkFromToField(cmbFromDepartment, cmbToDepartment);

		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("lblAll"));
		cbAllDepartments.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Passes the negated state, so unchecking All enables the department combos and
				// fills them for the selected customer.
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});

		// from client service input
		lblFromClient = new javax.swing.JLabel();
		lblFromClient.setText(res.getString("lblFromClient"));
		srfFromClient = new JABSClientSearchField();
		srfFromClient.setFilterForBusinessUnit(true);
		srfFromClient.setFilterForActive(false);
		srfFromClient.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		srfFromClient.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkClientSelection();
			}
		});

		// to client service input
		lblToClient = new javax.swing.JLabel();
		lblToClient.setText("to");
		srfToClient = new JABSClientSearchField();
		srfToClient.setFilterForBusinessUnit(true);
		srfToClient.setFilterForActive(false);
		srfToClient.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		srfToClient.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				checkClientSelection();
			}
		});
		linkFromToField(srfFromClient, srfToClient);
		cbAllClients = new JABSCheckBox();
		cbAllClients.setText(this.res.getString("lblAll"));
		cbAllClients.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Unchecking All enables the two client fields; checking it disables and clears
				// them.
				setClientSelectionEnabled(!cbAllClients.isSelected());
			}
		});

		/* Product selection */
		lblProductSelections = new JABSFaddingLabel();
		lblProductSelections.setText(res
				.getString("lblProductSelections_Text"));

		// from product input
		lblFromProduct = new javax.swing.JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(5);
		srfFromProduct.setFilterForActive(false);
		srfFromProduct.setPreferredSize(ABSGridBagPanel.DIMENSION_250);

		// to product
		lblToProduct = new javax.swing.JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setType('B');
		srfToProduct.setNotNull(true);
		srfToProduct.setAllowedTypesOfMerchandize(5);
		srfToProduct.setFilterForActive(false);
		srfToProduct.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(srfFromProduct, srfToProduct);

		// No listener of its own here; its clicks are handled only by MyActionListener, which
		// resets products and sizes.
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("lblAll"));

		lblFromSizeDefinition = new javax.swing.JLabel();
		lblFromSizeDefinition.setText(res
				.getString("lblFromSizeDefinition_Text"));
		cmbFromSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbFromSizeDefinition.setNotNull(true);
		cmbFromSizeDefinition.setPreferredSize(ABSGridBagPanel.DIMENSION_250);

		lblToSizeDefinition = new javax.swing.JLabel();
		lblToSizeDefinition.setText(res.getString("lblTo"));
		cmbToSizeDefinition = SizeDefinitionComboBox.createComboBox();
		cmbToSizeDefinition.setNotNull(true);
		cmbToSizeDefinition.setPreferredSize(ABSGridBagPanel.DIMENSION_250);
		linkFromToField(cmbFromSizeDefinition, cmbToSizeDefinition);

		// Like cbAllProducts, this box is handled only by MyActionListener.
		cbAllSizeDefinitions = new JABSCheckBox();
		cbAllSizeDefinitions.setText(res.getString("lblAll"));

		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res
				.getString("lblMiscellaneousSelection_Text"));

		lblStatus = new JLabel();
		lblStatus.setText(res.getString("lblStatus"));
		cbUnassigned = new JABSCheckBox();
		cbUnassigned.setText(res.getString("cbUnassigned"));
		cbInCirculation = new JABSCheckBox();
		cbInCirculation.setText(res.getString("cbInCirculation"));
		cbFilterOnFlag = new JABSCheckBox();
		cbFilterOnFlag.setText(res.getString("cbFilterOnFlag"));
		cbFilterOnFlag
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent e) {
						// select for a flag
						if (cbFilterOnFlag.isSelected()) {
							cmbFlag.setEnabled(true);
							dfFromFlagStartDate.setEnabled(true);
							dfToFlagStartDate.setEnabled(true);
						} else {
							cmbFlag.setEnabled(false);
							cmbFlag.setSelectedItem(null); // we need to
							// unset the value to be sure
							dfFromFlagStartDate.setEnabled(false);
							dfToFlagStartDate.setEnabled(false);
						}
					}
				});
		cmbFlag = FlagComboBox.createComboBox();
		cmbFlag.refresh(4);
		cmbFlag.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

		lblStarting = new javax.swing.JLabel();
		lblStarting.setText(res.getString("lblStarting"));
		dfFromFlagStartDate = new JABSDateField();
		dfFromFlagStartDate.setNotNull(true);
		lblToFlagDate = new javax.swing.JLabel();
		lblToFlagDate.setText(res.getString("lblTo"));
		dfToFlagStartDate = new JABSDateField();
		dfToFlagStartDate.setNotNull(true);
		// From and to dates are both required while the flag filter is active; actionOk rejects a
		// from date later than the to date.
		linkFromToField(dfFromFlagStartDate, dfToFlagStartDate);

		// Grid of nine columns. Labels sit in columns 1 and 2, from fields span columns 3 to 5,
		// the "to" label is in column 6, to fields span 7 and 8, and the All boxes are in column
		// 9.
		mainPanel = new ABSGridBagPanel();

		// Each row's last component is added with line++, which moves the next row down; section
		// headers use line++ directly and take a row of their own.
		int line = 1;
		mainPanel.addComponent(lblAction, line, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(1), line, 3, 3, 1);
		mainPanel.addComponent(btnGroupAction.getRBButton(2), line++, 7, 2, 1);

		// Section headers fill all nine columns starting at column 1.
		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
		// Customer
		mainPanel.addComponent(lblFromCustomer, line, 1, 2, 1);
		mainPanel.addComponent(srfFromCustomer, line, 3, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToCustomer, line, 6);
		mainPanel.addComponent(srfToCustomer, line, 7, 2, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllCustomers, line++, 9, 1, 1);
		// Department
		mainPanel.addComponent(lblFromDepartment, line, 1, 2, 1);
		mainPanel.addComponent(cmbFromDepartment, line, 3, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToDepartment, line, 6);
		mainPanel.addComponent(cmbToDepartment, line, 7, 2, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllDepartments, line++, 9, 1, 1);
		// Client
		mainPanel.addComponent(lblFromClient, line, 1, 2, 1);
		mainPanel.addComponent(srfFromClient, line, 3, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToClient, line, 6);
		mainPanel.addComponent(srfToClient, line, 7, 2, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllClients, line++, 9, 1, 1);

		// ------------------------------------------------
		mainPanel.addFilledComponent(lblProductSelections, line++, 1, 9, 1, 2);
		mainPanel.addComponent(lblFromProduct, line, 1);
		mainPanel.addComponent(srfFromProduct, line, 3, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToProduct, line, 6);
		mainPanel.addComponent(srfToProduct, line, 7, 2, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllProducts, line++, 9, 1, 1);
		// ---------------------------------------------------
		mainPanel.addComponent(lblFromSizeDefinition, line, 1);
		mainPanel.addComponent(cmbFromSizeDefinition, line, 3, 3, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(lblToSizeDefinition, line, 6);
		mainPanel.addComponent(cmbToSizeDefinition, line, 7, 2, 1,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 0.5, 1.0);
		mainPanel.addComponent(cbAllSizeDefinitions, line++, 9, 1, 1);
		// Misc info ----------------------------------------------------
		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9,
				1, 2);
		mainPanel.addComponent(lblStatus, line, 1);
		mainPanel.addComponent(cbUnassigned, line, 3, 3, 1);
		mainPanel.addComponent(cbInCirculation, line++, 7, 2, 1);
		// Flag row: flag combo in column 3, "starting" label in 4, from date in 5, and to date
		// spanning 7 and 8, which matches the widths of the rows above.
		mainPanel.addComponent(cbFilterOnFlag, line, 1, 2, 1);
		mainPanel.addComponent(cmbFlag, line, 3, 1, 1);
		mainPanel.addAnchoredComponent(lblStarting, line, 4,
				GridBagConstraints.EAST);
		mainPanel.addAnchoredComponent(dfFromFlagStartDate, line, 5,
				GridBagConstraints.EAST);
		mainPanel.addComponent(lblToFlagDate, line, 6);
		mainPanel.addComponent(dfToFlagStartDate, line++, 7, 2, 1);
		// Called last because it touches widgets created above and shows the fetched customers in
		// the fields.
		fillDefaults();
	}

	/**
	 * Runs when Run is pressed. It returns false, starting nothing, on the first failed check or a
	 * declined confirmation, and true once MyThread has been started.
	 */
	public boolean actionOk() {
		// Blocks one very broad combination. Example: All customers, All products and In
		// circulation checked with the flag filter off is refused, even if Unassigned is checked
		// as well. Turning the flag filter on or narrowing customers or products lets the run
		// pass.
		if (cbAllCustomers.isSelected() && cbAllProducts.isSelected()
				&& cbInCirculation.isSelected() && !cbFilterOnFlag.isSelected()) {
			JOptionPane.showMessageDialog(this,
					res.getString("msgNotAllowed"),
					res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// flags
		Date minFlagDate;
		Date maxFlagDate;
		// With the filter on, a flag and both dates are required. Equal dates pass the compareTo
		// check, so a single-day window is allowed.
		if (cbFilterOnFlag.isSelected()) {
			if (cmbFlag.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgFlagNull"),
						res.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (dfFromFlagStartDate.getDate() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimumFlag_date"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minFlagDate = dfFromFlagStartDate.getSQLDate();
			if (dfToFlagStartDate.getDate() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximumFlag_date"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxFlagDate = dfToFlagStartDate.getSQLDate();
			if (minFlagDate.compareTo(maxFlagDate) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimumFlag_date1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minFlagDate = null;
			maxFlagDate = null;
		}

		// customers
		long minCustomerNo;
		long maxCustomerNo;
		// Customer bounds are the selected customers' numbers, compared as numbers. Example: from
		// 120 to 80 is refused with msgMaximum_customer1, while from 80 to 120 passes.
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_customer"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minCustomerNo = srfFromCustomer.getSelectedCustomer()
						.getNumber();
			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_customer"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxCustomerNo = srfToCustomer.getSelectedCustomer()
						.getNumber();
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_customer1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// The All-customers range that MyThread sends as customernumber bounds.
			minCustomerNo = 0;
			maxCustomerNo = 999999999L;
		}

		// department
		long minDepartmentNo;
		long maxDepartmentNo;
		// The department check follows the same pattern, using the Department objects held by the
		// combos.
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_department"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minDepartmentNo = ((Department) cmbFromDepartment
						.getSelectedItem()).getNumber();
			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_department"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxDepartmentNo = ((Department) cmbToDepartment
						.getSelectedItem()).getNumber();
			if (maxDepartmentNo < minDepartmentNo) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_department1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minDepartmentNo = 0;
			maxDepartmentNo = 999999L;
		}

		// client
		long minClientNr;
		long maxClientNr;
		// Client bounds come from the persistent objects in the client search fields, cast to
		// Client.
		if (!cbAllClients.isSelected()) {
			if (srfFromClient.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_client"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minClientNr = ((Client) srfFromClient
						.getPersistentObject()).getClientNumber();
			if (srfToClient.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_client"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxClientNr = ((Client) srfToClient
						.getPersistentObject()).getClientNumber();
			if (maxClientNr < minClientNr) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_client1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minClientNr = 0;
			maxClientNr = 999999L;
		}

		// products
		String minProductCode;
		String maxProductCode;
		// Product codes are strings compared with String.compareTo, which is lexicographic.
		// Example: "P9" to "P10" is refused because "P9" sorts after "P10".
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_product"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minProductCode = srfFromProduct.getSelectedProduct()
						.getCode();

			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_product"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxProductCode = srfToProduct.getSelectedProduct()
						.getCode();
			if (minProductCode.compareTo(maxProductCode) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_product1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			// Null bounds mean "no product condition"; MyThread checks each bound for null
			// separately.
			minProductCode = null;
			maxProductCode = null;
		}
		String minSizeCode;
		String maxSizeCode;
		// Size codes are validated the same way as product codes, also compared lexicographically.
		if (!cbAllSizeDefinitions.isSelected()) {
			if (cmbFromSizeDefinition.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMinimum_sizedefinition"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				minSizeCode = ((SizeDefinition) cmbFromSizeDefinition
						.getSelectedItem()).getCode();

			if (cmbToSizeDefinition.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_sizedefinition"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			} else
				maxSizeCode = ((SizeDefinition) cmbToSizeDefinition
						.getSelectedItem()).getCode();
			if (minSizeCode.compareTo(maxSizeCode) > 0) {
				JOptionPane.showMessageDialog(this,
						res.getString("msgMaximum_sizedefinition1"), res
								.getString("msgError"),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			minSizeCode = null;
			maxSizeCode = null;
		}

		boolean testRun = btnGroupAction.getSelectedValue() == ActionRBBtnGroup.TESTRUN;
		if (!testRun) {
			// Only a definitive run needs confirmation. Any answer other than Yes, including
			// closing the dialog, cancels the run.
			if (JOptionPane.showConfirmDialog(this, res
					.getString("msgSure"), res.getString("msgWarning"),
					JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		try {
			// The flag dates are passed straight from the date fields whether or not the flag
			// filter is on; MyThread only uses them when the flag is non-null. The MyThread
			// constructor opens the progress window and may throw, which leads to the false return
			// below.
			new MyThread(testRun, minCustomerNo, maxCustomerNo,
					minDepartmentNo, maxDepartmentNo, minClientNr,
					maxClientNr, minProductCode, maxProductCode,
					minSizeCode, maxSizeCode,
					cbUnassigned.isSelected(),
					cbInCirculation.isSelected(),
					(Flag) cmbFlag.getSelectedItem(),
					dfFromFlagStartDate.getSQLDate(),
					dfToFlagStartDate.getSQLDate()).start();

			// The job keeps running in the background after this returns.
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}

	/**
	 * Shared listener for the range widgets. It first updates the widgets tied to the event
	 * source, then recomputes whether Ok is enabled.
	 */
	private class MyActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Clears and re-enables or disables both customer fields and locks departments and
			// clients at All.
			if (e.getSource() == cbAllCustomers) {
				enableCustomerSelections();
			} else if (e.getSource() == srfToCustomer
					|| e.getSource() == srfFromCustomer) {
				// True only when both customer fields are filled and equal; comparison uses equals
				// on the persistent objects.
				boolean oneCustomerSelected = srfFromCustomer
						.getPersistentObject() != null
						&& srfToCustomer.getPersistentObject() != null
						&& srfFromCustomer.getPersistentObject().equals(
								srfToCustomer.getPersistentObject());
				if (oneCustomerSelected) {
					Customer cust = srfToCustomer.getSelectedCustomer();
					cbAllDepartments.setEnabled(true);
					cbAllDepartments.setSelected(true);
					// Departments are reloaded for that customer's ID, and both client searches
					// are restricted to the same customer, so the client range can only name that
					// customer's clients.
					cmbFromDepartment.refresh(cust.getID());
					cmbToDepartment.refresh(cust.getID());
					cbAllClients.setEnabled(true);
					cbAllClients.setSelected(true);
					srfFromClient.setCustomerToFilterFor(cust);
					srfToClient.setCustomerToFilterFor(cust);
				} else {
					// Without a single customer, departments and clients are forced to All,
					// emptied and disabled.
					cbAllDepartments.setEnabled(false);
					cbAllDepartments.setSelected(true);
					cmbFromDepartment.setSelectedItem(null);
					cmbToDepartment.setSelectedItem(null);
					cmbFromDepartment.setEnabled(false);
					cmbToDepartment.setEnabled(false);
					cbAllClients.setEnabled(false);
					cbAllClients.setSelected(true);
					srfFromClient.setEnabled(false);
					srfFromClient.setPersistentObject(null);
					srfToClient.setEnabled(false);
					srfToClient.setPersistentObject(null);
				}

			} else if (e.getSource() == cbAllDepartments) {
				setDepartmentSelectionEnabled(cbAllDepartments.isSelected());
			} else if (e.getSource() == cbAllClients) {
				setClientSelectionEnabled(!cbAllClients.isSelected());
			} else if (e.getSource() == srfToProduct
					|| e.getSource() == srfFromProduct) {
				// Same single-value rule for products, which gates the size range.
				if (srfToProduct.getPersistentObject() != null
						&& srfFromProduct.getPersistentObject() != null
						&& srfToProduct.getPersistentObject().equals(
								srfFromProduct.getPersistentObject())) {
					Product prod = (Product) srfToProduct
							.getPersistentObject();
					// Only the All box is enabled here; the size combos stay disabled until it is
					// unchecked.
					cbAllSizeDefinitions.setEnabled(true);
				} else {
					cbAllSizeDefinitions.setSelected(true);
					cbAllSizeDefinitions.setEnabled(false);
					cmbFromSizeDefinition.clearField();
					cmbToSizeDefinition.clearField();
					cmbFromSizeDefinition.setEnabled(false);
					cmbToSizeDefinition.setEnabled(false);
				}
			} else if (e.getSource() == cbAllProducts) {
				setProductSelectionEnabled(cbAllProducts.isSelected());
			} else if (e.getSource() == cbAllSizeDefinitions) {
				setSizeDefinitionSelectionEnabled(cbAllSizeDefinitions
						.isSelected());
			}
			// Runs after every event whatever its source, so Ok follows the status boxes even when
			// the event came from another widget.
			if ((!cbUnassigned.isSelected())
					&& (!cbInCirculation.isSelected())) {
				btnOk.setEnabled(false);
			} else
				btnOk.setEnabled(true);
		}
	}

	/**
	 * Radio group model for test and definitive runs; actionOk compares the selected value with
	 * TESTRUN.
	 */
	private class ActionRBBtnGroup extends ABSRBBtnGroupModel {
		/**
		 * This field shadows the dialog's res, so the two option texts come from the
		 * RagInBatchForm_Res bundle.
		 */
		ABSResourceBundle res = ABSResourceBundle
				.getBundle("RagInBatchForm_Res");

		final static int TESTRUN = 1;
		final static int DEFINITIVERUN = 2;

		/**
		 * Default constructor
		 */
		ActionRBBtnGroup() {
			super();
			// Parallel arrays: index 0 holds TESTRUN and its text, and index 1 holds DEFINITIVERUN
			// and its text.
			optionValues = new int[2];
			optionText = new String[2];
			optionValues[0] = TESTRUN;
			optionText[0] = res.getString("rbTestRun");
			optionValues[1] = DEFINITIVERUN;
			optionText[1] = res.getString("rbDefinitiveRun");
		}
	}

	/**
	 * Enables the customer range unless all customers are wanted and resets
	 * the dependent department and client selections
	 */
	protected void enableCustomerSelections() {
		// Both fields are cleared even when they are being enabled. Departments and clients are
		// locked at All because no single customer is chosen at this point.
		boolean allCustomersWanted = cbAllCustomers.isSelected();
		srfFromCustomer.setEnabled(!allCustomersWanted);
		srfToCustomer.setEnabled(!allCustomersWanted);
		srfFromCustomer.setPersistentObject(null);
		srfToCustomer.setPersistentObject(null);
		cbAllDepartments.setSelected(true);
		cbAllDepartments.setEnabled(false);
		cmbFromDepartment.setEnabled(false);
		cmbToDepartment.setEnabled(false);
		cbAllClients.setSelected(true);
		cbAllClients.setEnabled(false);
		srfFromClient.setEnabled(false);
		srfToClient.setEnabled(false);
	}

	/**
	 * With false, clears the customer fields and forces departments to All. With true, refills
	 * them with minCustomer and maxCustomer and re-evaluates the dependent ranges.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
			// Example: if the server's lowest and highest customer are the same customer, the
			// department and client All boxes become enabled.
			checkCustomerSelection();
		}
	}

	/**
	 * Checks the selected customers and enables or disables the next selection criteria
	 */
	public void checkCustomerSelection() {
		// Leaves everything unchanged while either field is empty.
		if (srfFromCustomer.getSelectedCustomer() == null
				|| srfToCustomer.getSelectedCustomer() == null) {
			return;
		}
		// Both branches reset departments and clients to All with their fields disabled. The only
		// difference is whether the two All boxes can be unchecked, which is allowed only for a
		// single customer.
		if (srfFromCustomer.getSelectedCustomer().equals(
				srfToCustomer.getSelectedCustomer())) {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(true);
			setDepartmentSelectionEnabled(false);
			cbAllClients.setSelected(true);
			cbAllClients.setEnabled(true);
			srfFromClient.setEnabled(false);
			srfToClient.setEnabled(false);
		} else {
			cbAllDepartments.setSelected(true);
			cbAllDepartments.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			cbAllClients.setSelected(true);
			cbAllClients.setEnabled(false);
			srfFromClient.setEnabled(false);
			srfToClient.setEnabled(false);
		}
	}

	/**
	 * Same pattern one level down: a single department lets the client All box be unchecked, while
	 * any other pair locks it at All.
	 */
	public void checkDepartmentSelection() {
		if (cmbFromDepartment.getSelectedItem() == null
				|| cmbToDepartment.getSelectedItem() == null) {
			return;
		}
		if (cmbFromDepartment.getSelectedItem().equals(
				cmbToDepartment.getSelectedItem())) {
			cbAllClients.setEnabled(true);
			cbAllClients.setSelected(true);
			srfFromClient.setEnabled(false);
			srfToClient.setEnabled(false);
		} else {
			cbAllClients.setEnabled(false);
			cbAllClients.setSelected(true);
			srfFromClient.setEnabled(false);
			srfToClient.setEnabled(false);
		}
	}

	/**
	 * With false, clears and disables both department combos. With true, enables them and fills
	 * them for the chosen customer.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.setSelectedItem(null);
			cmbToDepartment.setSelectedItem(null);
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			// The combos stay enabled but unfilled if either customer field is empty.
			if (srfFromCustomer.getSelectedCustomer() == null
					|| srfToCustomer.getSelectedCustomer() == null)
				return;
			// Both lists are loaded for the from customer, which equals the to customer whenever
			// this range is reachable. Selecting the first and the last entry makes the default
			// range cover every department of that customer.
			cmbFromDepartment.refresh(srfFromCustomer
					.getSelectedCustomer().getID(), false, true);
			cmbFromDepartment.setSelectedIndex(0);
			cmbToDepartment.refresh(srfFromCustomer
					.getSelectedCustomer().getID(), false, true);
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel()
					.getSize() - 1);
		}
	}

	public void checkClientSelection() {
		if (srfFromClient.getCustomerToFilterFor() == null
				|| srfToClient.getCustomerToFilterFor() == null) {
			return;
		}
	}

	/**
	 * True enables both client fields; false disables them and clears their values.
	 */
	protected void setClientSelectionEnabled(boolean allClients) {
		srfFromClient.setEnabled(allClients);
		srfToClient.setEnabled(allClients);
		if (!allClients) {
			srfFromClient.setPersistentObject(null);
			srfToClient.setPersistentObject(null);
		}
	}

	/**
	 * Always clears both product fields and resets sizes to All, then enables the product fields
	 * only when the argument is false.
	 */
	protected void setProductSelectionEnabled(boolean allProductsWanted) {
		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
		cbAllSizeDefinitions.setSelected(true);
		cbAllSizeDefinitions.setEnabled(false);
		cmbFromSizeDefinition.setEnabled(false);
		cmbFromSizeDefinition.setSelectedItem(null);
		cmbToSizeDefinition.setEnabled(false);
		cmbToSizeDefinition.setSelectedItem(null);
		srfFromProduct.setEnabled(!allProductsWanted);
		srfToProduct.setEnabled(!allProductsWanted);
		// Unassigned status can only be combined with All products. Narrowing products disables
		// and unchecks it, which may also turn Ok off at the end of the listener.
		if (cbAllProducts.isSelected()) {
			cbUnassigned.setEnabled(true);
		} else {
			cbUnassigned.setEnabled(false);
			cbUnassigned.setSelected(false);
		}
	}

	/**
	 * With true, disables and clears both size combos. With false, enables them and loads the
	 * sizes of the selected product.
	 */
	protected void setSizeDefinitionSelectionEnabled(
			boolean allSizesWanted) {
		cmbFromSizeDefinition.setEnabled(!allSizesWanted);
		cmbToSizeDefinition.setEnabled(!allSizesWanted);
		if (allSizesWanted) {
			cmbFromSizeDefinition.setSelectedItem(null);
			cmbToSizeDefinition.setSelectedItem(null);
		} else {
			// Needs a product in the from field; sizes are loaded for that product, which equals
			// the to product whenever the All box is enabled. Preselecting the first and last
			// entry covers every size.
			cmbFromSizeDefinition.refresh(srfFromProduct
					.getSelectedProduct().getID());
			cmbToSizeDefinition.refresh(srfFromProduct
					.getSelectedProduct().getID());
			cmbFromSizeDefinition.setSelectedIndex(0);
			cmbToSizeDefinition.setSelectedIndex(cmbToSizeDefinition
					.getModel().getSize() - 1);
		}
	}

	/**
	 * Background job that turns the validated bounds into SelectionCriteria and runs the server
	 * call while a progress window shows callbacks.
	 */
	private class MyThread extends Thread {
		/**
		 * Progress window created in the constructor; its callback object is passed to the server
		 * so that progress can be reported.
		 */
		JGenerationProgress progress;
		boolean testRun;
		long minCustomerNr;
		long maxCustomerNr;
		long minDepartmentNo;
		long maxDepartmentNo;
		long minClientNr;
		long maxClientNr;
		String minProductCode;
		String maxProductCode;
		String minSizeCode;
		String maxSizeCode;
		Flag flag;
		Date flagStartDate;
		Date flagEndDate;
		/**
		 * Runs on the caller's thread inside actionOk, before start. It copies the bounds and sets
		 * up the progress window and the callback listener.
		 */
		MyThread(boolean testRun, long minCustomerNr, long maxCustomerNr, long minDepartmentNo,
				long maxDepartmentNo, long minClientNr, long maxClientNr, String minProductCode,
				String maxProductCode, String minSizeCode, String maxSizeCode,
				boolean unassigned, boolean inCirculation, Flag flag,
				Date flagStartDate, Date flagEndDate)
				throws RemoteException {
			this.testRun = testRun;
			this.minCustomerNr = minCustomerNr;
			this.maxCustomerNr = maxCustomerNr;
			this.minDepartmentNo = minDepartmentNo;
			this.maxDepartmentNo = maxDepartmentNo;
			this.minClientNr = minClientNr;
			this.maxClientNr = maxClientNr;
			this.minProductCode = minProductCode;
			this.maxProductCode = maxProductCode;
			this.minSizeCode = minSizeCode;
			this.maxSizeCode = maxSizeCode;

			this.flag = flag;
			this.flagStartDate = flagStartDate;
			this.flagEndDate = flagEndDate;

			// Marked as a daemon thread, so an unfinished job does not keep the JVM alive.
			this.setDaemon(true);
			progress = new JGenerationProgress(res.getString("titleItemsOutOfCircForm"), true);
			// Each job gets its own callback object, named from this thread's hash code. The
			// callback thread is started before the job, so it is already listening when the
			// server begins reporting.
			CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
			progress.setCallbackObject(callbackObj);
			CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
			callbackThread.start();
		}

		/**
		 * Builds the criteria in a fixed order and makes one server call; any failure is shown in
		 * an error dialog.
		 */
		public void run() {
			try {
				SelectionCriteria sc = new SelectionCriteria();
				// Customer, department and client bounds are always sent; when All was chosen they
				// carry the wide ranges set in actionOk. Lower bounds use code 4 and upper bounds
				// code 5.
				sc.addCondition("customernumber", 4, Long.valueOf(
						minCustomerNr), 9);
				sc.addCondition("customernumber", 5, Long.valueOf(
						maxCustomerNr), 9);
				sc.addCondition("departmentnumber", 4, Long.valueOf(
						minDepartmentNo), 9);
				sc.addCondition("departmentnumber", 5, Long.valueOf(
						maxDepartmentNo), 9);
				sc.addCondition("clientNumber", 4, Long.valueOf(
						minClientNr), 9);
				sc.addCondition("clientNumber", 5, Long.valueOf(
						maxClientNr), 9);

				// Product and size bounds are added only when non-null, so All means no condition
				// instead of a wide range.
				if (minProductCode != null)
					sc.addCondition("product_code",
							4, minProductCode,
							9);
				if (maxProductCode != null)
					sc.addCondition("product_code",
							5, maxProductCode,
							9);
				if (minSizeCode != null)
					sc.addCondition("size_code",
							4, minSizeCode,
							9);
				if (maxSizeCode != null)
					sc.addCondition("size_code",
							5, maxSizeCode,
							9);
				
				// Reads the two status boxes as they are when the job runs. Both checked adds the
				// combined unassigned_and_incirculation condition; Unassigned alone adds
				// status_code 20; any other case adds status_code 10.
				if (cbUnassigned.isSelected() && cbInCirculation.isSelected() ) {
					sc.addCondition("unassigned_and_incirculation", 1, "", 9);	
				} else if (cbUnassigned.isSelected()){
					sc.addCondition("status_code", 1, "20", 9);	
				} else {
					sc.addCondition("status_code", 1, "10", 9);	
				}

				// Flag and start-date window are sent only when a flag was chosen. The dates were
				// checked in actionOk only while the filter box was on.
				if (flag != null) {
					sc.addCondition("flag_id", 1,
							Long.valueOf(flag.getID()), 9);
					sc.addCondition("startDate", 4,
							flagStartDate, 9);
					sc.addCondition("startDate", 5,
							flagEndDate, 9);
				}
				// testRun is forwarded unchanged, so the server receives the same criteria for
				// test and definitive runs.
				ProxyAppServer.getInstance().getPWBMgr()
						.takeOutOfCirculationResidential(progress.getCallbackObject(), sc, testRun);
			} catch (Exception e) {
				ExceptionHandler.handleWithDialog(e, "Error");
			}
		}
	}
}
