/*
 * Collects a date range and from/to ranges for customers, departments, wearers, products, reason
 * codes and rag reasons, plus display options, then produces the ragged-items report from them.
 * initializeMainPanel builds every widget, wires each "All" checkbox to the matching
 * enable/disable method, lays the rows out and finally calls fillDefaults. Department and wearer
 * ranges can only be narrowed when the from and to customer are the same; checkCustomerSelection
 * re-applies that rule whenever either customer field fires an action. actionOk validates the
 * ranges in a fixed order and stops at the first error. It then substitutes fixed bounds for every
 * range left on "All", resolves a language code and starts a daemon MyThread that fills the report
 * parameters and prints or previews.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.RagReason;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.product.JABSProductSearchField;
import obvatia.forms.scan.RagReasonComboBox;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSRedisplayDate;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * This class is used to configure and start the ragged items from circulation report
 *
 */
public class ReportRaggedItemsFromCircForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned in initializeMainPanel; every label text and error message in the dialog is read
	 * from this bundle.
	 */
	ABSResourceBundle res;
	JABSFaddingLabel lblCustomerSelection;
	JABSFaddingLabel lblProductSelection;
	JABSFaddingLabel lblMiscellaneousSelection;

	private JLabel lblFromDate;
	private JLabel lblToDate;
	private JABSDateField dfFromDate;
	private JABSDateField dfToDate;
	private JABSRedisplayDate rdFromDate;
	private JABSRedisplayDate rdToDate;
	private JLabel lblFromCustomer;
	private JLabel lblToCustomer;
	private JABSCustomerSearchField srfFromCustomer;
	private JABSCustomerSearchField srfToCustomer;
	private JABSCheckBox cbAllCustomers;
	private JLabel lblFromDepartment;
	private JLabel lblToDepartment;
	private DepartmentComboBox cmbFromDepartment;
	private DepartmentComboBox cmbToDepartment;
	private JABSCheckBox cbAllDepartments;
	private JLabel lblFromWearer;
	private JLabel lblToWearer;
	private JABSWearerEmploymentSearchField srfFromWearer;
	private JABSWearerEmploymentSearchField srfToWearer;
	private JABSCheckBox cbAllWearers;
	private JLabel lblFromProduct;
	private JLabel lblToProduct;
	private JABSProductSearchField srfFromProduct;
	private JABSProductSearchField srfToProduct;
	private JABSCheckBox cbAllProducts;
	private JLabel lblFromReason;
	private JLabel lblToReason;
	private ReasonCodeComboBox cmbFromReason;
	private ReasonCodeComboBox cmbToReason;
	private JABSCheckBox cbAllReasons;
	private JLabel lblFromRagReason;
	private JLabel lblToRagReason;
	private RagReasonComboBox cmbFromRagReason;
	private RagReasonComboBox cmbToRagReason;
	private JABSCheckBox cbAllRagReasons;
	private JABSCheckBox cbShowDepartmentLevel;
	private JABSCheckBox cbShowWearerLevel;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Lowest and highest customer, fetched once in fillDefaults. setCustomerSelectionEnabled puts
	 * them back into the range fields each time "All customers" is unchecked. Either one stays
	 * null if the fetch fails.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;
	
	
	/**
	 * The title comes from the same resource bundle as the field labels.
	 */
	public ReportRaggedItemsFromCircForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleReport"));
	}

	/**
	 * Sets the dialog's starting state. The customer range is explicit (All unchecked) and
	 * prefilled with the lowest and highest customer. Department and wearer are on All, and their
	 * toggles are unlocked only when the lowest and highest customer are equal, for example when
	 * exactly one customer is returned. Products, reasons and rag reasons default to All, and the
	 * selections and preview options default to on. If the remote fetch throws, the remaining
	 * customer, department and wearer steps are skipped, but the defaults after the catch are
	 * still applied.
	 */
	private void fillDefaults() {
		this.cbAllCustomers.setSelected(false);
		try {
			this.minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0, false, null);
			this.maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0, false, null);
			this.srfFromCustomer.setPersistentObject(this.minCustomer);
			this.srfToCustomer.setPersistentObject(this.maxCustomer);
			this.cbAllDepartments.setSelected(true);
			this.cbAllWearers.setSelected(true);
			// Departments and wearers are picked within one customer, so these toggles only make
			// sense when the customer range covers a single customer.
			this.cbAllDepartments.setEnabled(this.minCustomer != null && this.maxCustomer != null && this.minCustomer.equals(this.maxCustomer));
			this.cbAllWearers.setEnabled(this.minCustomer != null && this.maxCustomer != null && this.minCustomer.equals(this.maxCustomer));
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		} catch (Exception e) {
			// The error is reported through the handler, and the department and wearer toggles
			// keep whatever state construction left them in.
			ExceptionHandler.handle(e);
		}
		this.cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);
		this.cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);
		this.cbAllRagReasons.setSelected(true);
		setRagReasonSelectionEnabled(false);
		this.cbSelections.setSelected(true);
		this.cbPreview.setSelected(true);
	}

	/**
	 * Enabling preselects the whole list: the first entry in "from" and the last entry in "to".
	 * With five codes that is index 0 and index 4. Disabling clears both boxes, so no stale code
	 * remains visible while All is in force.
	 */
	private void setReasonSelectionEnabled(boolean enabled) {
		this.cmbFromReason.setEnabled(enabled);
		this.cmbToReason.setEnabled(enabled);

		if (!enabled) {
			this.cmbFromReason.clearField();
			this.cmbToReason.clearField();
		}
		if (enabled) {
			this.cmbFromReason.setSelectedIndex(0);
			this.cmbToReason.setSelectedIndex(this.cmbToReason.getModel().getSize() - 1);
		}
	}
	
	/**
	 * Same behaviour as setReasonSelectionEnabled, applied to the rag-reason boxes. Enabling spans
	 * the list from its first entry to its last; disabling clears both boxes.
	 */
	private void setRagReasonSelectionEnabled(boolean enabled) {
		this.cmbFromRagReason.setEnabled(enabled);
		this.cmbToRagReason.setEnabled(enabled);

		if (!enabled) {
			this.cmbFromRagReason.clearField();
			this.cmbToRagReason.clearField();
		}
		if (enabled) {
			this.cmbFromRagReason.setSelectedIndex(0);
			this.cmbToRagReason.setSelectedIndex(this.cmbToRagReason.getModel().getSize() - 1);
		}
	}

	/**
	 * Called with the inverse of the "All customers" checkbox. Disabling clears both customer
	 * fields and forces departments and wearers back to All with their toggles locked, because a
	 * range over all customers has no single customer to list them for. Enabling refills the
	 * fields from minCustomer/maxCustomer instead of leaving them empty. It does not unlock the
	 * department and wearer toggles itself; that is left to checkCustomerSelection.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			this.srfFromCustomer.clearField();
			this.srfToCustomer.clearField();
			this.cbAllDepartments.setSelected(true);
			this.cbAllWearers.setSelected(true);
			this.cbAllDepartments.setEnabled(false);
			this.cbAllWearers.setEnabled(false);
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		}
		this.srfFromCustomer.setEnabled(enabled);
		this.srfToCustomer.setEnabled(enabled);
		if (enabled) {
			this.srfFromCustomer.setPersistentObject(this.minCustomer);
			this.srfToCustomer.setPersistentObject(this.maxCustomer);
		}
	}

	/**
	 * Enabling needs both customer fields filled. If either is empty, the fields are enabled but
	 * get no customer filter, because of the early return. Both wearer fields are filtered by the
	 * from customer. The All-wearers toggle is only unlocked while the from and to customer are
	 * equal, so that customer also stands for the to side.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			this.srfFromWearer.clearField();
			this.srfToWearer.clearField();
		}
		this.srfFromWearer.setEnabled(enabled);
		this.srfToWearer.setEnabled(enabled);
		if (enabled) {
			if (this.srfFromCustomer.getSelectedCustomer() == null || this.srfToCustomer.getSelectedCustomer() == null)
				return;
			this.srfFromWearer.setCustomerToFilterFor(this.srfFromCustomer.getSelectedCustomer());
			this.srfToWearer.setCustomerToFilterFor(this.srfFromCustomer.getSelectedCustomer());
		}
	}

	/**
	 * Enabling reloads both boxes with the departments of the from customer and spans the whole
	 * list: the first entry in "from" and the last entry in "to". The "to" index is taken from the
	 * "from" box's model, since both boxes were just refreshed for the same customer ID. If a
	 * customer field is empty, the boxes are enabled but not loaded.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			this.cmbFromDepartment.clearField();
			this.cmbToDepartment.clearField();
		}
		this.cmbFromDepartment.setEnabled(enabled);
		this.cmbToDepartment.setEnabled(enabled);
		if (enabled) {
			if (this.srfFromCustomer.getSelectedCustomer() == null || this.srfToCustomer.getSelectedCustomer() == null)
				return;
			this.cmbFromDepartment.refresh(this.srfFromCustomer.getSelectedCustomer().getID(), true);
			this.cmbToDepartment.refresh(this.srfFromCustomer.getSelectedCustomer().getID(), true);
			this.cmbFromDepartment.setSelectedIndex(0);
			this.cmbToDepartment.setSelectedIndex(this.cmbFromDepartment.getModel().getSize() - 1);
		}
	}

	/**
	 * Both product fields are emptied whether the range is being enabled or disabled. Unchecking
	 * "All products" therefore always starts from an empty range that the user must fill.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		this.srfFromProduct.setEnabled(enabled);
		this.srfToProduct.setEnabled(enabled);
		this.srfFromProduct.setPersistentObject(null);
		this.srfToProduct.setPersistentObject(null);
	}

	/**
	 * Triggered by action events on either customer field, and does nothing until both fields hold
	 * a customer. It then resets departments and wearers to All with their lists disabled. The All
	 * toggles are unlocked only for a single customer. For example, from A to A lets the user
	 * uncheck "All departments" and pick A's departments, while from A to B keeps the toggles
	 * greyed out so the report covers every department.
	 */
	public void checkCustomerSelection() {
		if (this.srfFromCustomer.getSelectedCustomer() == null || this.srfToCustomer.getSelectedCustomer() == null)
			return;

		this.cbAllDepartments.setSelected(true);
		this.cbAllWearers.setSelected(true);

		if (this.srfFromCustomer.getSelectedCustomer().equals(this.srfToCustomer.getSelectedCustomer())) {
			this.cbAllDepartments.setEnabled(true);
			this.cbAllWearers.setEnabled(true);
		} else {
			this.cbAllDepartments.setEnabled(false);
			this.cbAllWearers.setEnabled(false);
		}

		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Must be loaded before anything else here, because every setText and message below reads
		// from it.
		res = ABSResourceBundle.getBundle("ReportRaggedItemsFromCircForm_Res");

		this.lblCustomerSelection = new JABSFaddingLabel();
		this.lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		this.lblFromDate = new javax.swing.JLabel();
		this.lblFromDate.setText(res.getString("lblFromDate_Text"));
		this.dfFromDate = new JABSDateField();
		this.dfFromDate.setNotNull(true);
		this.rdFromDate = new JABSRedisplayDate();
		this.rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		// Pairs the redisplay widget with its date field; the same pairing is done for the "to"
		// date below.
		this.rdFromDate.setRedisplayFor(this.dfFromDate);
		this.lblToDate = new javax.swing.JLabel();
		this.lblToDate.setText(res.getString("lblTo"));
		this.dfToDate = new JABSDateField();
		this.dfToDate.setNotNull(true);
		this.rdToDate = new JABSRedisplayDate();
		this.rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		this.rdToDate.setRedisplayFor(this.dfToDate);
		this.lblFromCustomer = new javax.swing.JLabel();
		this.lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		this.srfFromCustomer = new JABSCustomerSearchField();
		this.srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfFromCustomer.setNotNull(true);
		this.srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		// Changing either customer re-evaluates whether department and wearer ranges may be
		// narrowed.
		this.srfFromCustomer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.checkCustomerSelection();
			}
		});
		this.lblToCustomer = new javax.swing.JLabel();
		this.lblToCustomer.setText(res.getString("lblTo"));
		this.srfToCustomer = new JABSCustomerSearchField();
		this.srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		this.srfToCustomer.setNotNull(true);
		this.srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfToCustomer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.checkCustomerSelection();
			}
		});
		linkFromToField(this.srfFromCustomer, this.srfToCustomer);
		this.cbAllCustomers = new JABSCheckBox();
		this.cbAllCustomers.setText(res.getString("cbAll"));
		// Checking "All" disables the customer range; unchecking restores the stored lowest and
		// highest customer.
		this.cbAllCustomers.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.setCustomerSelectionEnabled(!ReportRaggedItemsFromCircForm.this.cbAllCustomers.isSelected());
			}
		});
		this.lblFromDepartment = new javax.swing.JLabel();
		this.lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		this.cmbFromDepartment = DepartmentComboBox.createComboBox();
		this.cmbFromDepartment.setNotNull(true);
		this.cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblToDepartment = new javax.swing.JLabel();
		this.lblToDepartment.setText(res.getString("lblTo"));
		this.cmbToDepartment = DepartmentComboBox.createComboBox();
		this.cmbToDepartment.setNotNull(true);
		this.cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(this.cmbFromDepartment, this.cmbToDepartment);
		this.cbAllDepartments = new JABSCheckBox();
		this.cbAllDepartments.setText(res.getString("cbAll"));
		// Only reachable by the user while the toggle is unlocked, that is while the from and to
		// customer match.
		this.cbAllDepartments.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.setDepartmentSelectionEnabled(!ReportRaggedItemsFromCircForm.this.cbAllDepartments.isSelected());
			}
		});
		this.lblFromWearer = new javax.swing.JLabel();
		this.lblFromWearer.setText(res.getString("lblFromWearer_Text"));
		this.srfFromWearer = new JABSWearerEmploymentSearchField();
		this.srfFromWearer.setNotNull(true);
		this.srfFromWearer.setFilterForActive(false);
		this.srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblToWearer = new javax.swing.JLabel();
		this.lblToWearer.setText(res.getString("lblTo"));
		this.srfToWearer = new JABSWearerEmploymentSearchField();
		this.srfToWearer.setNotNull(true);
		this.srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.srfToWearer.setFilterForActive(false);
		linkFromToField(this.srfFromWearer, this.srfToWearer);
		this.cbAllWearers = new JABSCheckBox();
		this.cbAllWearers.setText(res.getString("cbAll"));
		// Same pattern as the department toggle: unchecking enables the wearer fields filtered by
		// the chosen customer.
		this.cbAllWearers.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.setWearerSelectionEnabled(!ReportRaggedItemsFromCircForm.this.cbAllWearers.isSelected());
			}
		});
		this.lblProductSelection = new JABSFaddingLabel();
		this.lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		this.lblFromProduct = new javax.swing.JLabel();
		this.lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		this.srfFromProduct = new JABSProductSearchField();
		this.srfFromProduct.setNotNull(true);
		this.srfFromProduct.setType('B');
		this.srfFromProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		this.srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.lblToProduct = new javax.swing.JLabel();
		this.lblToProduct.setText(res.getString("lblTo"));
		this.srfToProduct = new JABSProductSearchField();
		this.srfToProduct.setNotNull(true);
		this.srfToProduct.setType('B');
		this.srfToProduct.setAllowedTypesOfMerchandize(1, 2, 4, 3);
		this.srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(this.srfFromProduct, this.srfToProduct);
		this.cbAllProducts = new JABSCheckBox();
		this.cbAllProducts.setText(res.getString("cbAll"));
		// Checking or unchecking empties both product fields, as setProductSelectionEnabled always
		// does.
		this.cbAllProducts.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.setProductSelectionEnabled(!ReportRaggedItemsFromCircForm.this.cbAllProducts.isSelected());
			}
		});
		this.lblFromReason = new javax.swing.JLabel();
		this.lblFromReason.setText(res.getString("lblFromReason_Text"));
		this.cmbFromReason = ReasonCodeComboBox.createComboBox();
		this.cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbFromReason.setNotNull(true);
		this.lblToReason = new javax.swing.JLabel();
		this.lblToReason.setText(res.getString("lblTo"));
		this.cmbToReason = ReasonCodeComboBox.createComboBox();
		this.cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbToReason.setNotNull(true);
		linkFromToField(this.cmbFromReason, this.cmbToReason);
		this.cbAllReasons = new JABSCheckBox();
		this.cbAllReasons.setText(res.getString("cbAll"));
		// Unchecking preselects the full reason list, from its first entry to its last.
		this.cbAllReasons.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.setReasonSelectionEnabled(!ReportRaggedItemsFromCircForm.this.cbAllReasons.isSelected());
			}
		});
		this.lblFromRagReason = new javax.swing.JLabel();
		this.lblFromRagReason.setText(res.getString("lblFromRagReason_Text"));
		this.cmbFromRagReason = RagReasonComboBox.createComboBox();
		this.cmbFromRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbFromRagReason.setNotNull(true);
		this.lblToRagReason = new javax.swing.JLabel();
		this.lblToRagReason.setText(res.getString("lblTo"));
		this.cmbToRagReason = RagReasonComboBox.createComboBox();
		this.cmbToRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		this.cmbToRagReason.setNotNull(true);
		linkFromToField(this.cmbFromRagReason, this.cmbToRagReason);
		this.cbAllRagReasons = new JABSCheckBox();
		this.cbAllRagReasons.setText(res.getString("cbAll"));
		// Unchecking preselects the full rag-reason list, from its first entry to its last.
		this.cbAllRagReasons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ReportRaggedItemsFromCircForm.this.setRagReasonSelectionEnabled(!ReportRaggedItemsFromCircForm.this.cbAllRagReasons.isSelected());
			}
		});
		this.lblMiscellaneousSelection = new JABSFaddingLabel();
		this.lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));
		// These four options are not validated; actionOk reads them unchanged into report
		// parameters.
		this.cbShowDepartmentLevel = new JABSCheckBox();
		this.cbShowDepartmentLevel.setText(res.getString("cbShowDepartmentLevel_Text"));
		this.cbShowWearerLevel = new JABSCheckBox();
		this.cbShowWearerLevel.setText(res.getString("cbShowWearerLevel_Text"));
		this.cbSelections = new JABSCheckBox();
		this.cbSelections.setText(res.getString("cbSelections_Text"));
		this.cbPreview = new JABSCheckBox();
		this.cbPreview.setText(res.getString("cbPreview_Text"));

		// Each filter takes one row, in the same order: from label, from field, to label, to field
		// and the All toggle. Section headings are added with horizontal fill across the panel.
		this.mainPanel = new ABSGridBagPanel();
		this.mainPanel.addFilledComponent(this.lblCustomerSelection, 1, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		this.mainPanel.addComponent(this.lblFromDate, 2, 1);
		this.mainPanel.addComponent(this.dfFromDate, 2, 2, 1, 1);
		this.mainPanel.addComponent(this.rdFromDate, 2, 3, 2, 1);
		this.mainPanel.addComponent(this.lblToDate, 2, 5);
		this.mainPanel.addComponent(this.dfToDate, 2, 6, 1, 1);
		this.mainPanel.addComponent(this.rdToDate, 2, 7, 2, 1);
		this.mainPanel.addComponent(this.lblFromCustomer, 3, 1);
		this.mainPanel.addComponent(this.srfFromCustomer, 3, 2, 3, 1);
		this.mainPanel.addComponent(this.lblToCustomer, 3, 5);
		this.mainPanel.addComponent(this.srfToCustomer, 3, 6, 3, 1);
		this.mainPanel.addComponent(this.cbAllCustomers, 3, 9, 1, 1);
		this.mainPanel.addComponent(this.lblFromDepartment, 4, 1);
		this.mainPanel.addComponent(this.cmbFromDepartment, 4, 2, 3, 1);
		this.mainPanel.addComponent(this.lblToDepartment, 4, 5);
		this.mainPanel.addComponent(this.cmbToDepartment, 4, 6, 3, 1);
		this.mainPanel.addComponent(this.cbAllDepartments, 4, 9, 1, 1);
		this.mainPanel.addComponent(this.lblFromWearer, 5, 1);
		this.mainPanel.addComponent(this.srfFromWearer, 5, 2, 3, 1);
		this.mainPanel.addComponent(this.lblToWearer, 5, 5);
		this.mainPanel.addComponent(this.srfToWearer, 5, 6, 3, 1);
		this.mainPanel.addComponent(this.cbAllWearers, 5, 9, 1, 1);
		this.mainPanel.addFilledComponent(this.lblProductSelection, 6, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		this.mainPanel.addComponent(this.lblFromProduct, 7, 1);
		this.mainPanel.addComponent(this.srfFromProduct, 7, 2, 3, 1);
		this.mainPanel.addComponent(this.lblToProduct, 7, 5);
		this.mainPanel.addComponent(this.srfToProduct, 7, 6, 3, 1);
		this.mainPanel.addComponent(this.cbAllProducts, 7, 9, 1, 1);
		this.mainPanel.addComponent(this.lblFromReason, 8, 1);
		this.mainPanel.addComponent(this.cmbFromReason, 8, 2, 3, 1);
		this.mainPanel.addComponent(this.lblToReason, 8, 5);
		this.mainPanel.addComponent(this.cmbToReason, 8, 6, 3, 1);
		this.mainPanel.addComponent(this.cbAllReasons, 8, 9, 1, 1);
		this.mainPanel.addComponent(this.lblFromRagReason, 9, 1);
		this.mainPanel.addComponent(this.cmbFromRagReason, 9, 2, 3, 1);
		this.mainPanel.addComponent(this.lblToRagReason, 9, 5);
		this.mainPanel.addComponent(this.cmbToRagReason, 9, 6, 3, 1);
		this.mainPanel.addComponent(this.cbAllRagReasons, 9, 9, 1, 1);
		this.mainPanel.addFilledComponent(this.lblMiscellaneousSelection, 10, 1, 9, 1, GridBagConstraints.HORIZONTAL);
		this.mainPanel.addComponent(this.cbShowDepartmentLevel, 11, 2, 3, 1);
		this.mainPanel.addComponent(this.cbSelections, 11, 6, 3, 1);
		this.mainPanel.addComponent(this.cbShowWearerLevel, 12, 2, 3, 1);
		this.mainPanel.addComponent(this.cbPreview, 12, 6, 3, 1);

		// Must come last, because fillDefaults touches every widget created above, and any that
		// did not exist yet would still be null.
		this.fillDefaults();
	}

	/**
	 * Returns false after showing an error, so the user can correct the input. Returns true once
	 * the report thread has started. Checks run in this order: dates, customers, departments,
	 * wearers, products, reasons, rag reasons. The first failing check ends the method.
	 */
	@Override
	public boolean actionOk() {

	// check for valid entries
	if (this.dfFromDate.getDate() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_date"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	// The SQL form of the date is what is later passed to the report.
	Date minDate = this.dfFromDate.getSQLDate();

	if (this.dfToDate.getDate() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_date"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	Date maxDate = this.dfToDate.getSQLDate();

	// Equal dates are accepted; only a from date after the to date is rejected.
	if (minDate.compareTo(maxDate) > 0) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_date1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}


	long minCustomerNo;
	long maxCustomerNo;

	// Customer numbers are compared numerically; from 1200 to 1100 is rejected, from 1100 to 1100
	// is accepted.
	if (!this.cbAllCustomers.isSelected()) {
	if (this.srfFromCustomer.getSelectedCustomer() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMinCustomer"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	minCustomerNo = this.srfFromCustomer.getSelectedCustomer().getNumber();

	if (this.srfToCustomer.getSelectedCustomer() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaxCustomer"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	maxCustomerNo = this.srfToCustomer.getSelectedCustomer().getNumber();

	if (maxCustomerNo < minCustomerNo) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaxCustomer1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	} else {
	// With "All customers" checked, these fixed bounds are passed instead of chosen numbers.
	minCustomerNo = 0;
	maxCustomerNo = 999999999999L;
	}

	long minDepartmentCode;
	long maxDepartmentCode;

	// "All departments" is forced on whenever the from and to customer differ, so a department
	// range is only read when a single customer is selected.
	if (!this.cbAllDepartments.isSelected()) {

	if (this.cmbFromDepartment.getSelectedItem() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMinDepartment"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	// The bound is the department's number taken from the selected Department object, not its list
	// position.
	minDepartmentCode = ((Department) this.cmbFromDepartment.getSelectedItem()).getNumber();

	if (this.cmbToDepartment.getSelectedItem() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaxDepartment"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	maxDepartmentCode = ((Department) this.cmbToDepartment.getSelectedItem()).getNumber();

	if (maxDepartmentCode < minDepartmentCode) {

	JOptionPane.showMessageDialog(this, this.res.getString("msgMaxDepartment1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	} else {
	// Fixed bounds passed when all departments are selected.
	minDepartmentCode = 0;
	maxDepartmentCode = 999999;
	}

	long minWearerNo;
	long maxWearerNo;

	if (!this.cbAllWearers.isSelected()) {

	if (this.srfFromWearer.getPersistentObject() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMinWearer"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	// The bound is the wearer number of the employment's wearer, not an employment identifier.
	minWearerNo = ((WearerEmployment) this.srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

	if (this.srfToWearer.getPersistentObject() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaxWearer"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	maxWearerNo = ((WearerEmployment) this.srfToWearer.getPersistentObject()).getWearer().getWearerNumber();

	if (maxWearerNo < minWearerNo) {

	JOptionPane.showMessageDialog(this, this.res.getString("msgMaxWearer1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	} else {
	// Fixed bounds passed when all wearers are selected.
	minWearerNo = 0;
	maxWearerNo = 999999999999L;
	}

	String minProduct;
	String maxProduct;

	if (!this.cbAllProducts.isSelected()) {
	if (this.srfFromProduct.getSelectedProduct() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMinimum_Product"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	minProduct = this.srfFromProduct.getSelectedProduct().getCode();

	if (this.srfToProduct.getSelectedProduct() == null) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Product"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}

	maxProduct = this.srfToProduct.getSelectedProduct().getCode();

	// Product codes are compared as strings, so ordering is character by character. From "B9" to
	// "B10" is rejected, because "B9".compareTo("B10") is positive ('9' sorts after '1').
	if (minProduct.compareTo(maxProduct) > 0) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaximum_Product1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	} else {
	// Fixed string bounds passed when all products are selected.
	minProduct = " ";
	maxProduct = "ZZZZZZZZZZZZ";
	}
	
	// This block validates the reason range into the locals minRe and maxRe. The minReason and
	// maxReason values handed to the report are assigned in the block that follows.
	String minReason, maxReason;

	if (!this.cbAllReasons.isSelected()) {

	if (this.cmbFromReason.getSelectedItem() == null) {
		JOptionPane.showMessageDialog(this, this.res.getString("msgMinimumReason"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

		String minRe = ((ReasonCode) this.cmbFromReason.getSelectedItem()).getCode();
	
	
	if (this.cmbToReason.getSelectedItem() == null) {
		JOptionPane.showMessageDialog(this, this.res.getString("msgMaximumReason"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}	
		String maxRe = ((ReasonCode) this.cmbToReason.getSelectedItem()).getCode();
	
	// Reason codes are compared as strings, with the same character-by-character ordering as
	// product codes.
	if (minRe.compareTo(maxRe) > 0) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaximumReason1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	} else {
	minReason = " ";
	maxReason = "ZZZZZZ";
	}


	
	
// Repeats the reason checks and assigns the minReason/maxReason values the report thread receives.
// With All checked, the fixed bounds below are used.
if (!this.cbAllReasons.isSelected()) {
		if (this.cmbFromReason.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, this.res.getString("msgMinimumReason"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}	
		minReason = ((ReasonCode) this.cmbFromReason.getSelectedItem()).getCode();

		if (this.cmbToReason.getSelectedItem() == null) {
			JOptionPane.showMessageDialog(this, this.res.getString("msgMaximumReason"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		return false;
		}	
		maxReason = ((ReasonCode) this.cmbToReason.getSelectedItem()).getCode();
		
		if (minReason.compareTo(maxReason) > 0) {
			JOptionPane.showMessageDialog(this, this.res.getString("msgMaximumReason1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
	} else {
		minReason = " ";
		maxReason = "ZZZZZZ";
	}
 

	String minRagReason, maxRagReason;
	

	// Rag-reason codes follow the same pattern as reasons. A null selection in either box stops
	// with its own message, and a reversed pair is rejected by string comparison.
	if (!this.cbAllRagReasons.isSelected()) {

	if (this.cmbFromRagReason.getSelectedItem() == null) {
		JOptionPane.showMessageDialog(this, this.res.getString("msgMinimumRagReason"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

		minRagReason = ((RagReason) this.cmbFromRagReason.getSelectedItem()).getCode();
	
	
	if (this.cmbToRagReason.getSelectedItem() == null) {
		JOptionPane.showMessageDialog(this, this.res.getString("msgMaximumRagReason"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}	
		maxRagReason = ((RagReason) this.cmbToRagReason.getSelectedItem()).getCode();
	
	if (minRagReason.compareTo(maxRagReason) > 0) {
	JOptionPane.showMessageDialog(this, this.res.getString("msgMaximumRagReason1"), this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
	return false;
	}
	} else {
	// Fixed string bounds passed when all rag reasons are selected.
	minRagReason = " ";
	maxRagReason = "ZZZZZZ";
	}

	boolean showDepartmentLevel = this.cbShowDepartmentLevel.isSelected();
	boolean showWearerLevel = this.cbShowWearerLevel.isSelected();
	boolean selections = this.cbSelections.isSelected();
	boolean preview = this.cbPreview.isSelected();

	// Uses the user's current language if it is flagged to translate descriptions. Otherwise it
	// uses the language of the current business unit's plant.
	Language language = null; 
	if (ABSSettings.getCurrentLanguage().isTranslateDescription())
		language = ABSSettings.getCurrentLanguage();
	 else
		language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
	
	try {
	// Reloads the language by ID through the customer manager. If that fails, the error is handled
	// and the code of the language object chosen above is used unchanged.
	language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
	} catch (Exception ex) {
	ExceptionHandler.handle(ex);
	}

	String languageCode = language.getCode();


	try {
	// The report runs on its own thread, so actionOk returns without waiting for the report to be
	// built or printed.
	new MyThread(minDate,maxDate,minCustomerNo,maxCustomerNo,minDepartmentCode,maxDepartmentCode,
	minWearerNo,maxWearerNo, minProduct, maxProduct, minReason, maxReason, minRagReason, 
	maxRagReason,showDepartmentLevel,showWearerLevel, selections, preview, languageCode).start();
	return true;
	} catch (Exception e) {
	ExceptionHandler.handle(e);
	return false;
	}
	}

	
	/**
	 * Holds a copy of the validated selection and turns it into report parameters. Daemon mode
	 * means a running report does not keep the JVM alive on shutdown.
	 */
	private class MyThread extends Thread {
		
		Date minDate ;
		Date maxDate;
		long minCustomerNo;
		long maxCustomerNo;
		long minDepartmentCode;
		long maxDepartmentCode;
		long minWearerNo;
		long maxWearerNo;
		String minProduct;
		String maxProduct;
		String minReason;
		String maxReason;
		String minRagReason;
		String maxRagReason;
		boolean showDepartmentLevel;
		boolean showWearerLevel;
		boolean selections;
		boolean preview;
		String languageCode;
		
		MyThread(Date minDate, Date maxDate, long minCustomerNo, long maxCustomerNo, long minDepartmentCode,long maxDepartmentCode, long minWearerNo,long maxWearerNo, String minProduct, String maxProduct, String minReason, String maxReason, String minRagReason, String maxRagReason,boolean showDepartmentLevel, boolean showWearerLevel, boolean selections, boolean preview, String languageCode) throws RemoteException {
			// Must be set before start; Java rejects changing daemon status on a thread that is
			// already running.
			setDaemon(true);
			this.minDate =minDate ;
			this.maxDate = maxDate;
			this.minCustomerNo = minCustomerNo;
			this.maxCustomerNo = maxCustomerNo;
			this.minDepartmentCode = minDepartmentCode;
			this.maxDepartmentCode = maxDepartmentCode;
			this.minWearerNo =  minWearerNo;
			this.maxWearerNo = maxWearerNo;
			this.minProduct = minProduct;
			this.maxProduct = maxProduct;
			this.minReason = minReason;
			this.maxReason = maxReason;
			this.minRagReason = minRagReason;
			this.maxRagReason = maxRagReason;
			this.showDepartmentLevel = showDepartmentLevel;
			this.showWearerLevel = showWearerLevel;
			this.selections = selections;
			this.preview = preview;
			this.languageCode = languageCode;
		}
		
		/**
		 * Every value is passed as a string via String.valueOf. Booleans become "true" or "false",
		 * and java.sql.Date values use the yyyy-mm-dd form. The plant name and business unit ID
		 * are read from ABSSettings when the thread runs, not captured when OK is pressed.
		 */
		@Override
		public void run() {
			try {
				ReportEngineNew ren = new ReportEngineNew("RaggedItemsFromCirculation.rpt");
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				ren.setParameter("{?PARAM_MIN_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_MAX_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_MIN_CUSTOMER}", String.valueOf(this.minCustomerNo));
				ren.setParameter("{?PARAM_MAX_CUSTOMER}", String.valueOf(this.maxCustomerNo));
				ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(this.minDepartmentCode));
				ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(this.maxDepartmentCode));
				ren.setParameter("{?PARAM_MIN_WEARER}", String.valueOf(this.minWearerNo));
				ren.setParameter("{?PARAM_MAX_WEARER}", String.valueOf(this.maxWearerNo));
				ren.setParameter("{?PARAM_MIN_PRODUCT}", String.valueOf(this.minProduct));
				ren.setParameter("{?PARAM_MAX_PRODUCT}", String.valueOf(this.maxProduct));
				ren.setParameter("{?PARAM_MIN_REASON}", String.valueOf(this.minReason));
				ren.setParameter("{?PARAM_MAX_REASON}", String.valueOf(this.maxReason));
				ren.setParameter("{?PARAM_MIN_RAGREASON}", String.valueOf(this.minRagReason));
				ren.setParameter("{?PARAM_MAX_RAGREASON}", String.valueOf(this.maxRagReason));
				
				ren.setParameter("{?PARAM_SHOW_DEP_LEVEL}", String.valueOf(this.showDepartmentLevel));
				ren.setParameter("{?PARAM_SHOW_WEARER_LEVEL}", String.valueOf(this.showWearerLevel));
				ren.setParameter("{?PARAM_SHOW_SELECTION}", String.valueOf(this.selections));
				ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getID()));	

				// With preview off the report goes straight to printing; otherwise a preview is
				// shown.
				if (!this.preview) {
				    PrintingEngineManager.getInstance().print(ren);
				} else {
				    PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				// Errors are handled here because the thread has no caller to propagate them to.
				ExceptionHandler.handle(e);
			}
		}
	}
}
