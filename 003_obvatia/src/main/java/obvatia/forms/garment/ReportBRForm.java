/*
 * Collects range filters for a report on ragged items: a date range plus from/to bounds for chain,
 * customer, department, wearer, product, reason and rag reason, with report-layout options.
 * initializeMainPanel builds every widget, wires each "All" checkbox to a set…SelectionEnabled
 * helper, lays out the grid and then calls fillDefaults, so those helpers only run on widgets that
 * already exist. Department and wearer ranges depend on the customer range; checkCustomerSelection
 * and setCustomerSelectionEnabled keep them on "All" unless a single customer is chosen. actionOk
 * validates every range in turn, replaces unticked-"All" ranges with wide default bounds, and
 * hands a snapshot of the values to MyThread, which fills the report parameters and prints or
 * previews it.
 */
package obvatia.forms.garment;

import obvatia.bl.customer.Chain;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.RagReason;
import obvatia.forms.ABSReportFormSelectionDialog;
import obvatia.forms.customer.ChainComboBox;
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
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Each filter row pairs a from field and a to field with an "All" checkbox; ticking "All" clears
 * and disables the pair, and actionOk then substitutes fixed bounds for that dimension.
 */
public class ReportBRForm extends ABSReportFormSelectionDialog {

	/**
	 * Assigned only in initializeMainPanel, so every lookup of label or message text depends on
	 * that method having run first.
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

	private JLabel lblFromChain;
	private JLabel lblToChain;
	private ChainComboBox cmbFromChain;
	private ChainComboBox cmbToChain;
	private JABSCheckBox cbAllChains;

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
	private JABSCheckBox cbShowCustLevel;
	private JABSCheckBox cbShowDetails;
	private JABSCheckBox cbSelections;
	private JABSCheckBox cbPreview;

	/**
	 * Lowest and highest customer overall, loaded once in fillDefaults. They prefill the customer
	 * range when "All" is unticked and decide whether department and wearer filtering is offered.
	 * Both stay null if loading fails.
	 */
	private Customer minCustomer;
	private Customer maxCustomer;

	/**
	 * setTitle reads res, which is set only by initializeMainPanel; if that method has not run by
	 * this point, res is null here.
	 */
	public ReportBRForm(Frame f) throws Exception {
		super(f);
		setTitle(res.getString("titleReport"));
	}

	/**
	 * Puts every dimension on "All" and every report option except the department level on. It
	 * must run after all widgets are created, because each step calls methods on them.
	 */
	private void fillDefaults() {
		cbAllChains.setSelected(true);
		setChainSelectionEnabled(false);

		cbAllCustomers.setSelected(true);
		// This call also ticks and locks the department and wearer "All" boxes; the try block
		// below may unlock them again, so the order of these two steps matters.
		setCustomerSelectionEnabled(false);

		try {
			// The same argument set is passed to both calls, so the two ends come from one query
			// shape. Any failure goes to ExceptionHandler, leaves both customers null and keeps
			// department and wearer locked on "All".
			minCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMinCustomer(false, false, 0L, false, null);
			maxCustomer = (Customer) ProxyAppServer.getInstance().getCustomerMgr().getMaxCustomer(false, false, 0L, false, null);
			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			// Department and wearer ranges only make sense for one customer. They are unlocked at
			// startup only when the lowest and highest customer are the same, which means exactly
			// one customer exists.
			cbAllDepartments.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
			cbAllWearers.setEnabled(minCustomer != null && maxCustomer != null && minCustomer.equals(maxCustomer));
			
			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}

		Calendar cal = Calendar.getInstance();

		// Only the from date gets a default, six months before today; the to date is left for the
		// user. actionOk rejects an empty to date.
		dfFromDate.setDate(ABSUtil.getDatePlusMonths(new Date(cal.getTime().getTime()), -6));

		cbAllProducts.setSelected(true);
		setProductSelectionEnabled(false);

		cbAllReasons.setSelected(true);
		setReasonSelectionEnabled(false);

		cbAllRagReasons.setSelected(true);
		setRagReasonSelectionEnabled(false);
		
		cbShowCustLevel.setSelected(true);
		cbShowDetails.setSelected(true);
		cbSelections.setSelected(true);
		cbPreview.setSelected(true);
	}

	/**
	 * When enabled, the range is widened to the first and last entry of each list. With five
	 * reason codes, for example, that is index 0 in the from box and index 4 in the to box, so the
	 * default still covers every code.
	 */
	private void setReasonSelectionEnabled(boolean enabled) {
		cmbFromReason.setEnabled(enabled);
		cmbToReason.setEnabled(enabled);
		if (!enabled) {
			cmbFromReason.clearField();
			cmbToReason.clearField();
		}
		if (enabled) {
			cmbFromReason.setSelectedIndex(0);
			cmbToReason.setSelectedIndex(cmbToReason.getModel().getSize() - 1);
		}
	}

	private void setRagReasonSelectionEnabled(boolean enabled) {
		cmbFromRagReason.setEnabled(enabled);
		cmbToRagReason.setEnabled(enabled);
		if (!enabled) {
			cmbFromRagReason.clearField();
			cmbToRagReason.clearField();
		}
		if (enabled) {
			cmbFromRagReason.setSelectedIndex(0);
			cmbToRagReason.setSelectedIndex(cmbToRagReason.getModel().getSize() - 1);
		}
	}

	/**
	 * Clears before disabling, unlike the reason helpers, which disable first. The enabled path
	 * selects the first and last chain in the same way as for reasons.
	 */
	private void setChainSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromChain.clearField();
			cmbToChain.clearField();
		}
		cmbFromChain.setEnabled(enabled);
		cmbToChain.setEnabled(enabled);

		if (enabled) {
			cmbFromChain.setSelectedIndex(0);
			cmbToChain.setSelectedIndex(cmbToChain.getModel().getSize() - 1);
		}
	}

	/**
	 * Turning the customer range off forces department and wearer back to "All" and locks those
	 * boxes, since both ranges filter within a single customer. Turning it on prefills the full
	 * min-to-max customer span, or null values if fillDefaults could not load them.
	 */
	private void setCustomerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromCustomer.clearField();
			srfToCustomer.clearField();

			cbAllDepartments.setSelected(true);
			cbAllWearers.setSelected(true);
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);

			setDepartmentSelectionEnabled(false);
			setWearerSelectionEnabled(false);
		}
		srfFromCustomer.setEnabled(enabled);
		srfToCustomer.setEnabled(enabled);

		// The department and wearer "All" boxes are not unlocked here; that only happens in
		// checkCustomerSelection once both customer fields hold the same customer.
		if (enabled) {
			srfFromCustomer.setPersistentObject(minCustomer);
			srfToCustomer.setPersistentObject(maxCustomer);
		}
	}

	/**
	 * Both wearer fields are filtered by the from customer. This matches the to customer whenever
	 * wearer selection is reachable, because checkCustomerSelection only unlocks it when the two
	 * are equal.
	 */
	private void setWearerSelectionEnabled(boolean enabled) {
		if (!enabled) {
			srfFromWearer.clearField();
			srfToWearer.clearField();
		}
		srfFromWearer.setEnabled(enabled);
		srfToWearer.setEnabled(enabled);

		// If either customer field is empty, for example right after startup with "All" customers
		// ticked, the fields end up enabled but get no customer filter.
		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			if (srfToCustomer.getSelectedCustomer() == null) {
				return;
			}
			srfFromWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
			srfToWearer.setCustomerToFilterFor(srfFromCustomer.getSelectedCustomer());
		}
	}

	/**
	 * Loads both department lists for the from customer and then selects the first and last
	 * department as the default range. As with wearers, it returns early with the boxes enabled
	 * but unloaded if either customer field is empty.
	 */
	private void setDepartmentSelectionEnabled(boolean enabled) {
		if (!enabled) {
			cmbFromDepartment.clearField();
			cmbToDepartment.clearField();
		}
		cmbFromDepartment.setEnabled(enabled);
		cmbToDepartment.setEnabled(enabled);

		if (enabled) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				return;
			}
			if (srfToCustomer.getSelectedCustomer() == null) {
				return;
			}
			cmbFromDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);
			cmbToDepartment.refresh(srfFromCustomer.getSelectedCustomer().getID(), true);

			cmbFromDepartment.setSelectedIndex(0);
			// The to index is computed from the from box's list size. This relies on both lists
			// having been loaded with the same customer ID just above.
			cmbToDepartment.setSelectedIndex(cmbFromDepartment.getModel().getSize() - 1);
		}
	}

	/**
	 * Both product fields are emptied whether the range is switched on or off. Unlike the other
	 * dimensions, no default span is filled in, so the user must pick both ends before actionOk
	 * accepts them.
	 */
	private void setProductSelectionEnabled(boolean enabled) {
		srfFromProduct.setEnabled(enabled);
		srfToProduct.setEnabled(enabled);

		srfFromProduct.setPersistentObject(null);
		srfToProduct.setPersistentObject(null);
	}

	/**
	 * Triggered by either customer field's action listener. It does nothing until both ends are
	 * filled. Each change then resets department and wearer to "All". Their boxes unlock only for
	 * a single customer: from 100 to 100 unlocks them, while from 100 to 200 keeps them locked.
	 */
	public void checkCustomerSelection() {
		if (srfFromCustomer.getSelectedCustomer() == null) {
			return;
		}
		if (srfToCustomer.getSelectedCustomer() == null) {
			return;
		}
		cbAllDepartments.setSelected(true);
		cbAllWearers.setSelected(true);
		if (srfFromCustomer.getSelectedCustomer().equals(srfToCustomer.getSelectedCustomer())) {
			cbAllDepartments.setEnabled(true);
			cbAllWearers.setEnabled(true);
		} else {
			cbAllDepartments.setEnabled(false);
			cbAllWearers.setEnabled(false);
		}
		setDepartmentSelectionEnabled(false);
		setWearerSelectionEnabled(false);
	}

	@Override
	public void initializeMainPanel() throws Exception {
		// Must come first, because every label and checkbox text below is read from this bundle.
		res = ABSResourceBundle.getBundle("ReportBRForm_Res");

		lblCustomerSelection = new JABSFaddingLabel();
		lblCustomerSelection.setText(res.getString("lblCustomerSelection_Text"));
		lblFromDate = new JLabel();
		lblFromDate.setText(res.getString("lblFromDate_Text"));
		dfFromDate = new JABSDateField();
		dfFromDate.setNotNull(true);
		rdFromDate = new JABSRedisplayDate();
		rdFromDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdFromDate.setRedisplayFor(dfFromDate);
		lblToDate = new JLabel();
		lblToDate.setText(res.getString("lblTo"));
		dfToDate = new JABSDateField();
		dfToDate.setNotNull(true);
		rdToDate = new JABSRedisplayDate();
		rdToDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		rdToDate.setRedisplayFor(dfToDate);
				
		lblFromChain = new JLabel();
		lblFromChain.setText(res.getString("lblFromChain"));
		cmbFromChain = ChainComboBox.createComboBox();
		cmbFromChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromChain.setNotNull(true);
		lblToChain = new JLabel();
		lblToChain.setText(res.getString("lblTo"));
		cmbToChain = ChainComboBox.createComboBox();
		cmbToChain.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToChain.setNotNull(true);
		// Couples the from and to fields through the inherited helper; the same call is made for
		// each range pair below.
		linkFromToField(cmbFromChain, cmbToChain);
		cbAllChains = new JABSCheckBox();
		cbAllChains.setText(res.getString("cbAll"));
		cbAllChains.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setChainSelectionEnabled(!cbAllChains.isSelected());
			}
		});

		lblFromCustomer = new JLabel();
		lblFromCustomer.setText(res.getString("lblFromCustomer_Text"));
		srfFromCustomer = new JABSCustomerSearchField();
		srfFromCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfFromCustomer.setNotNull(true);
		// Both customer search fields use the same business-unit filter setting, so either end can
		// reach the same set of customers.
		srfFromCustomer.setFilterForProcessedOrDefaultBU(true);
		srfFromCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		lblToCustomer = new JLabel();
		lblToCustomer.setText(res.getString("lblTo"));
		srfToCustomer = new JABSCustomerSearchField();
		srfToCustomer.setFilterForProcessedOrDefaultBU(true);
		srfToCustomer.setNotNull(true);
		srfToCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToCustomer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkCustomerSelection();
			}
		});
		linkFromToField(srfFromCustomer, srfToCustomer);
		cbAllCustomers = new JABSCheckBox();
		cbAllCustomers.setText(res.getString("cbAll"));
		cbAllCustomers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCustomerSelectionEnabled(!cbAllCustomers.isSelected());
			}
		});
		
		lblFromDepartment = new JLabel();
		lblFromDepartment.setText(res.getString("lblFromDepartment_Text"));
		cmbFromDepartment = DepartmentComboBox.createComboBox();
		cmbFromDepartment.setNotNull(true);
		cmbFromDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToDepartment = new JLabel();
		lblToDepartment.setText(res.getString("lblTo"));
		cmbToDepartment = DepartmentComboBox.createComboBox();
		cmbToDepartment.setNotNull(true);
		cmbToDepartment.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(cmbFromDepartment, cmbToDepartment);
		cbAllDepartments = new JABSCheckBox();
		cbAllDepartments.setText(res.getString("cbAll"));
		cbAllDepartments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setDepartmentSelectionEnabled(!cbAllDepartments.isSelected());
			}
		});
		
		lblFromWearer = new JLabel();
		lblFromWearer.setText(res.getString("lblFromWearer_Text"));
		srfFromWearer = new JABSWearerEmploymentSearchField();
		srfFromWearer.setNotNull(true);
		// Inactive employments stay searchable at both ends, so the wearer range can include
		// wearers who are no longer active.
		srfFromWearer.setFilterForActive(false);
		srfFromWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToWearer = new JLabel();
		lblToWearer.setText(res.getString("lblTo"));
		srfToWearer = new JABSWearerEmploymentSearchField();
		srfToWearer.setNotNull(true);
		srfToWearer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		srfToWearer.setFilterForActive(false);
		linkFromToField(srfFromWearer, srfToWearer);		
		cbAllWearers = new JABSCheckBox();
		cbAllWearers.setText(res.getString("cbAll"));
		cbAllWearers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setWearerSelectionEnabled(!cbAllWearers.isSelected());
			}
		});

		lblProductSelection = new JABSFaddingLabel();
		lblProductSelection.setText(res.getString("lblProductSelection_Text"));
		lblFromProduct = new JLabel();
		lblFromProduct.setText(res.getString("lblFromProduct_Text"));
		srfFromProduct = new JABSProductSearchField();
		srfFromProduct.setNotNull(true);
		srfFromProduct.setType('B');
		srfFromProduct.setAllowedTypesOfMerchandize(new int[] { 1, 2, 4, 3 });
		srfFromProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblToProduct = new JLabel();
		lblToProduct.setText(res.getString("lblTo"));
		srfToProduct = new JABSProductSearchField();
		srfToProduct.setNotNull(true);
		srfToProduct.setType('B');
		srfToProduct.setAllowedTypesOfMerchandize(new int[] { 1, 2, 4, 3 });
		srfToProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		linkFromToField(srfFromProduct, srfToProduct);
		cbAllProducts = new JABSCheckBox();
		cbAllProducts.setText(res.getString("cbAll"));
		cbAllProducts.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setProductSelectionEnabled(!cbAllProducts.isSelected());
			}
		});
		
		lblFromReason = new JLabel();
		lblFromReason.setText(res.getString("lblFromReason_Text"));
		cmbFromReason = ReasonCodeComboBox.createComboBox();
		cmbFromReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromReason.setNotNull(true);
		lblToReason = new JLabel();
		lblToReason.setText(res.getString("lblTo"));
		cmbToReason = ReasonCodeComboBox.createComboBox();
		cmbToReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToReason.setNotNull(true);
		linkFromToField(cmbFromReason, cmbToReason);
		cbAllReasons = new JABSCheckBox();
		cbAllReasons.setText(res.getString("cbAll"));
		cbAllReasons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setReasonSelectionEnabled(!cbAllReasons.isSelected());
			}
		});
		
		lblFromRagReason = new JLabel();
		lblFromRagReason.setText(res.getString("lblFromRagReason_Text"));
		cmbFromRagReason = RagReasonComboBox.createComboBox();
		cmbFromRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbFromRagReason.setNotNull(true);
		lblToRagReason = new JLabel();
		lblToRagReason.setText(res.getString("lblTo"));
		cmbToRagReason = RagReasonComboBox.createComboBox();
		cmbToRagReason.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		cmbToRagReason.setNotNull(true);
		linkFromToField(cmbFromRagReason, cmbToRagReason);
		cbAllRagReasons = new JABSCheckBox();
		cbAllRagReasons.setText(res.getString("cbAll"));
		cbAllRagReasons.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setRagReasonSelectionEnabled(!cbAllRagReasons.isSelected());
			}
		});
		
		
		lblMiscellaneousSelection = new JABSFaddingLabel();
		lblMiscellaneousSelection.setText(res.getString("lblMiscellaneousSelection_Text"));

		cbShowDepartmentLevel = new JABSCheckBox();
		cbShowDepartmentLevel.setText(res.getString("cbShowDepartmentLevel_Text"));

		cbShowCustLevel = new JABSCheckBox();
		cbShowCustLevel.setText(res.getString("cbShowCustLevel_Text"));

		cbShowDetails = new JABSCheckBox();
		cbShowDetails.setText(res.getString("cbShowDetails_Text"));
		
		cbSelections = new JABSCheckBox();
		cbSelections.setText(res.getString("cbSelections_Text"));

		cbPreview = new JABSCheckBox();
		cbPreview.setText(res.getString("cbPreview_Text"));

		// Grid of nine columns. Section headers span all nine. Within each filter row, labels sit
		// at columns 1 and 5, the from and to fields start at 2 and 6 and are three wide, and the
		// "All" box sits at 9.
		mainPanel = new ABSGridBagPanel();
		// Row counter. Each row's last component uses line++, so the next row starts on the
		// following index.
		int line = 1;

		mainPanel.addFilledComponent(lblCustomerSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent( lblFromDate, line, 1);
		mainPanel.addComponent( dfFromDate, line, 2, 1, 1);
		mainPanel.addComponent( rdFromDate, line, 3, 2, 1);
		mainPanel.addComponent( lblToDate, line, 5);
		mainPanel.addComponent( dfToDate, line, 6, 1, 1);
		mainPanel.addComponent( rdToDate, line++, 7, 2, 1);	
		mainPanel.addComponent( lblFromChain, line, 1);
		mainPanel.addComponent( cmbFromChain, line, 2, 3, 1);
		mainPanel.addComponent( lblToChain, line, 5);
		mainPanel.addComponent( cmbToChain, line, 6, 3, 1);
		mainPanel.addComponent( cbAllChains, line++, 9, 1, 1);				
		mainPanel.addComponent( lblFromCustomer, line, 1);
		mainPanel.addComponent( srfFromCustomer, line, 2, 3, 1);
		mainPanel.addComponent( lblToCustomer, line, 5);
		mainPanel.addComponent( srfToCustomer, line, 6, 3, 1);
		mainPanel.addComponent( cbAllCustomers, line++, 9, 1, 1);		
		mainPanel.addComponent( lblFromDepartment, line, 1);
		mainPanel.addComponent( cmbFromDepartment, line, 2, 3, 1);
		mainPanel.addComponent( lblToDepartment, line, 5);
		mainPanel.addComponent( cmbToDepartment, line, 6, 3, 1);
		mainPanel.addComponent( cbAllDepartments, line++, 9, 1, 1);	
		mainPanel.addComponent( lblFromWearer, line, 1);
		mainPanel.addComponent( srfFromWearer, line, 2, 3, 1);
		mainPanel.addComponent( lblToWearer, line, 5);
		mainPanel.addComponent( srfToWearer, line, 6, 3, 1);
		mainPanel.addComponent( cbAllWearers, line++, 9, 1, 1);
		
		mainPanel.addFilledComponent(lblProductSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent( lblFromProduct, line, 1);
		mainPanel.addComponent( srfFromProduct, line, 2, 3, 1);
		mainPanel.addComponent( lblToProduct, line, 5);
		mainPanel.addComponent( srfToProduct, line, 6, 3, 1);
		mainPanel.addComponent( cbAllProducts, line++, 9, 1, 1);
		mainPanel.addComponent( lblFromReason, line, 1);
		mainPanel.addComponent( cmbFromReason, line, 2, 3, 1);
		mainPanel.addComponent( lblToReason, line, 5);
		mainPanel.addComponent( cmbToReason, line, 6, 3, 1);
		mainPanel.addComponent( cbAllReasons, line++, 9, 1, 1);
		mainPanel.addComponent( lblFromRagReason, line, 1);
		mainPanel.addComponent( cmbFromRagReason, line, 2, 3, 1);
		mainPanel.addComponent( lblToRagReason, line, 5);
		mainPanel.addComponent( cmbToRagReason, line, 6, 3, 1);
		mainPanel.addComponent( cbAllRagReasons, line++, 9, 1, 1);

		mainPanel.addFilledComponent(lblMiscellaneousSelection, line++, 1, 9, 1, 2);
		mainPanel.addComponent(cbShowDetails, line, 2, 3, 1);
		mainPanel.addComponent(cbShowCustLevel, line++, 6, 3, 1);
		mainPanel.addComponent(cbShowDepartmentLevel, line, 2, 3, 1);
		mainPanel.addComponent(cbSelections, line++, 6, 3, 1);
		mainPanel.addComponent(cbPreview, line++, 6, 3, 1);

		// Called last so that every widget referenced by the defaults and the selection helpers
		// already exists.
		fillDefaults();

	}

	/**
	 * Validates in a fixed order: dates, chain, customer, department, wearer, product, reason, rag
	 * reason. The first failure shows a localized error and returns false without starting the
	 * report. On success it returns true as soon as the report thread starts, before the report is
	 * produced.
	 */
	@Override
	public boolean actionOk() {
		if (dfFromDate.getDate() == null) {
			JOptionPane.showMessageDialog(this, res.getString("msgMinimum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date minDate = dfFromDate.getSQLDate();
		if (dfToDate.getDate() == null ) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Date maxDate = dfToDate.getSQLDate();
		// Equal dates pass, so a single-day range is allowed; only a from date after the to date
		// is rejected.
		if (minDate.compareTo(maxDate) > 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgMaximum_date1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// Default bounds used while "All" is ticked: a single space sorts before letters and
		// digits, and the Z-string sorts after codes of up to that length. Chosen codes are
		// compared as strings, so "A10" counts as lower than "A9".
		String minChainCode = " ";
		String maxChainCode = "ZZZZZZ";
		if (!cbAllChains.isSelected()) {
			if (cmbFromChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minChainCode = ((Chain) cmbFromChain.getSelectedItem()).getCode();

			if (cmbToChain.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumChain"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxChainCode = ((Chain) cmbToChain.getSelectedItem()).getCode();
			if (minChainCode.compareTo(maxChainCode) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumChain1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Customer numbers are compared numerically. With "All" ticked, the span 0 to 999999999999
		// is sent instead of real numbers.
		long minCustomerNo = 0;
		long maxCustomerNo = 999999999999L;
		if (!cbAllCustomers.isSelected()) {
			if (srfFromCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minCustomerNo = srfFromCustomer.getSelectedCustomer().getNumber();

			if (srfToCustomer.getSelectedCustomer() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxCustomerNo = srfToCustomer.getSelectedCustomer().getNumber();
			if (maxCustomerNo < minCustomerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxCustomer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Department numbers are read from the chosen Department objects and compared as numbers,
		// with 0 to 999999 sent as the span when "All" is ticked.
		long minDepartmentCode = 0;
		long maxDepartmentCode = 999999;
		if (!cbAllDepartments.isSelected()) {
			if (cmbFromDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minDepartmentCode = ((Department) cmbFromDepartment.getSelectedItem()).getNumber();

			if (cmbToDepartment.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxDepartmentCode = ((Department) cmbToDepartment.getSelectedItem()).getNumber();
			if (maxDepartmentCode < minDepartmentCode) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxDepartment1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		long minWearerNo = 0;
		long maxWearerNo = 999999999999L;
		// The wearer number is taken from the employment's wearer, not from the employment itself,
		// and the two ends are compared numerically.
		if (!cbAllWearers.isSelected()) {
			if (srfFromWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minWearerNo = ((WearerEmployment) srfFromWearer.getPersistentObject()).getWearer().getWearerNumber();

			if (srfToWearer.getPersistentObject() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxWearerNo = ((WearerEmployment) srfToWearer.getPersistentObject()).getWearer().getWearerNumber();
			if (maxWearerNo < minWearerNo) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaxWearer1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Product codes use a twelve-character Z upper bound and a string comparison, like chains.
		String minProduct = " ";
		String maxProduct = "ZZZZZZZZZZZZ";
		if (!cbAllProducts.isSelected()) {
			if (srfFromProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minProduct = srfFromProduct.getSelectedProduct().getCode();
			if (srfToProduct.getSelectedProduct() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxProduct = srfToProduct.getSelectedProduct().getCode();
			if (minProduct.compareTo(maxProduct) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximum_Product1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// This first reason block validates the selection into local variables only; the block
		// after it repeats the checks and is the one that sets minReason and maxReason for the
		// report.
		String minReason = " ";
		String maxReason = "ZZZZZZ";
		if (!cbAllReasons.isSelected()) {
			if (cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String checkedMinReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();

			if (cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			String checkedMaxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if (checkedMinReason.compareTo(checkedMaxReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		if (!cbAllReasons.isSelected()) {
			if (cmbFromReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minReason = ((ReasonCode) cmbFromReason.getSelectedItem()).getCode();

			if (cmbToReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxReason = ((ReasonCode) cmbToReason.getSelectedItem()).getCode();
			if (minReason.compareTo(maxReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		// Rag reason codes follow the chain pattern: space and Z-string defaults, with a string
		// comparison when a range is chosen.
		String minRagReason = " ";
		String maxRagReason = "ZZZZZZ";
		if (!cbAllRagReasons.isSelected()) {
			if (cmbFromRagReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMinimumRagReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			minRagReason = ((RagReason) cmbFromRagReason.getSelectedItem()).getCode();

			if (cmbToRagReason.getSelectedItem() == null) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumRagReason"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			maxRagReason = ((RagReason) cmbToRagReason.getSelectedItem()).getCode();
			if (minRagReason.compareTo(maxRagReason) > 0) {
				JOptionPane.showMessageDialog(this, res.getString("msgMaximumRagReason1"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}

		// Option values are read here, on the dialog's thread, so the report thread never reads
		// the checkboxes itself.
		boolean showDepartmentLevel = cbShowDepartmentLevel.isSelected();
		boolean showCustLevel = cbShowCustLevel.isSelected();
		boolean showDetails = cbShowDetails.isSelected();
		boolean selections = cbSelections.isSelected();
		boolean preview = cbPreview.isSelected();
		Language language = null;
		// Uses the current language if it translates descriptions, otherwise the language of the
		// current business unit's plant.
		if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
			language = ABSSettings.getCurrentLanguage();
		}
		else {
			language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		}
		// Reloads the language by ID. If this fails, the error is handled and the code falls
		// through with the object picked above, so its code is still used.
		try {
			language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		String languageCode = language.getCode();
		try {
			// Every bound is passed by value. Preview is the only option that is not sent to the
			// report; it decides between printing and previewing. The catch below covers the
			// RemoteException declared by the thread's constructor.
			new MyThread(	minDate, maxDate, 
							minChainCode, maxChainCode,
							minCustomerNo, maxCustomerNo, 
							minDepartmentCode, maxDepartmentCode, 
							minWearerNo, maxWearerNo, 
							minProduct, maxProduct, 
							minReason, maxReason, 
							minRagReason, maxRagReason, 
							showDepartmentLevel, showCustLevel, showDetails, selections, preview, languageCode).start();
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		return false;
	}

	/**
	 * Holds an immutable snapshot of the validated selection, so the report is built off the
	 * dialog's thread without reading any widget.
	 */
	private class MyThread extends Thread {
		Date minDate, maxDate;
		String minChainCode, maxChainCode;
		long minCustomerNo, maxCustomerNo;
		long minDepartmentCode, maxDepartmentCode;
		long minWearerNo, maxWearerNo;
		String minProduct, maxProduct;
		String minReason, maxReason;
		String minRagReason, maxRagReason;
		boolean showDepartmentLevel;
		boolean showCustLevel; 
		boolean showDetails;
		boolean selections;
		boolean preview;
		String languageCode;
		MyThread(	Date minDate, Date maxDate, 
					String minChainCode, String maxChainCode,
					long minCustomerNo, long maxCustomerNo, 
					long minDepartmentCode, long maxDepartmentCode, 
					long minWearerNo, long maxWearerNo, 
					String minProduct, String maxProduct, 
					String minReason, String maxReason, 
					String minRagReason, String maxRagReason, 
					boolean showDepartmentLevel, boolean showCustLevel, 
					boolean showDetails, boolean selections, boolean preview, 
					String languageCode)throws RemoteException {
			// As a daemon thread, an unfinished report does not keep the JVM running on exit.
			setDaemon(true);
			this.minDate=minDate;
			this.maxDate=maxDate; 
			this.minChainCode=minChainCode;
			this.maxChainCode=maxChainCode;
			this.minCustomerNo=minCustomerNo;
			this.maxCustomerNo=maxCustomerNo;
			this.minDepartmentCode=minDepartmentCode;
			this.maxDepartmentCode=maxDepartmentCode;
			this.minWearerNo=minWearerNo;
			this.maxWearerNo=maxWearerNo;
			this.minProduct=minProduct; 
			this.maxProduct=maxProduct;
			this.minReason=minReason; 
			this.maxReason=maxReason; 
			this.minRagReason=minRagReason; 
			this.maxRagReason=maxRagReason; 
			this.showDepartmentLevel=showDepartmentLevel;
			this.showCustLevel=showCustLevel; 
			this.showDetails=showDetails;
			this.selections=selections;
			this.preview=preview;
			this.languageCode=languageCode;
		}

		@Override
		public void run() {
			try {
				// Parameters are passed to the named report template by name, each converted to a
				// string with String.valueOf.
				ReportEngineNew ren = new ReportEngineNew("RaggedItemsFromCirc.rpt");
				// The plant name and the business unit code below are read from ABSSettings when
				// the thread runs, not when the selection was captured.
				ren.setParameter("{?PARAM_PLANT}", ABSSettings.getCurrentBusinessUnit().getPlant().getName());
				// java.sql.Date.toString renders the date as yyyy-mm-dd, so the report receives
				// ISO-style date strings.
				ren.setParameter("{?PARAM_FROM_DATE}", String.valueOf(minDate));
				ren.setParameter("{?PARAM_TO_DATE}", String.valueOf(maxDate));
				ren.setParameter("{?PARAM_CHAIN_FROM}", String.valueOf(minChainCode));
				ren.setParameter("{?PARAM_CHAIN_TO}", String.valueOf(maxChainCode));
				ren.setParameter("{?PARAM_CUSTOMER_FROM}", String.valueOf(minCustomerNo));
				ren.setParameter("{?PARAM_CUSTOMER_TO}", String.valueOf(maxCustomerNo));
				ren.setParameter("{?PARAM_DEPT_FROM}", String.valueOf(minDepartmentCode));
				ren.setParameter("{?PARAM_DEPT_TO}", String.valueOf(maxDepartmentCode));
				ren.setParameter("{?PARAM_WEARER_FROM}", String.valueOf(minWearerNo));
				ren.setParameter("{?PARAM_WEARER_TO}", String.valueOf(maxWearerNo));
				ren.setParameter("{?PARAM_PRODUCT_FROM}", String.valueOf(minProduct));
				ren.setParameter("{?PARAM_PRODUCT_TO}", String.valueOf(maxProduct));
				ren.setParameter("{?PARAM_REASON_FROM}", String.valueOf(minReason));
				ren.setParameter("{?PARAM_REASON_TO}", String.valueOf(maxReason));
				ren.setParameter("{?PARAM_RAGREASON_FROM}", String.valueOf(minRagReason));
				ren.setParameter("{?PARAM_RAGREASON_TO}", String.valueOf(maxRagReason));
				// Booleans become "true" or "false" strings. Department and customer break flags
				// and the details and selection flags reach the report this way.
				ren.setParameter("{?PARAM_BREAK_DEPT}", String.valueOf(showDepartmentLevel));
				ren.setParameter("{?PARAM_BREAK_CUST}", String.valueOf(showCustLevel));
				ren.setParameter("{?PARAM_SHOW_DETAILS}", String.valueOf(showDetails));
				ren.setParameter("{?PARAM_PRINT_SELECTIONS}", String.valueOf(selections));
				ren.setParameter("{?PARAM_LANGUAGE_CODE}", String.valueOf(languageCode));
				ren.setParameter("{?PARAM_BUSINESSUNIT_CODE}", String.valueOf(ABSSettings.getCurrentBusinessUnit().getCode()));
		
				// An unticked preview box sends the report straight to printing; a ticked one, the
				// default, opens a preview instead.
				if(!preview) {
					PrintingEngineManager.getInstance().print(ren);
				} 
				else {
					PrintingEngineManager.getInstance().printPreview(ren);
				}
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}
	}
}
