/*
 * Builds a work order issue form in a fixed order: jbInit reads two module flags and one setting
 * from the application server, calls the create hooks for header, details, ID code panel and
 * table, and then the layout hooks, with the header's last line number passed on to the details.
 * Selecting a table row goes through valueChanged to mapObjectToItemDetails, which sets
 * crtWorkOrderLine and resets the issued size and required grade. The ID code panel hands its
 * quantity check, code check and assign back to the form's do* hooks, which read crtWorkOrderLine
 * and maxQtyAllowed. The pick list fields pll, pickListLineOriginID and maxQtyAllowed are shared
 * by setIssuedSize, getDefaultQuantity and checkPickedQuantity.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Modification;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineOrigin;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.garment.QualityGradeComboBox;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JABSTextArea;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSThreeDotsRemarkButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base of the forms that issue the lines of a work order: a header (customer, remark), the
 * details of the selected line, an ID code panel and the table of lines. Subclasses build their
 * own header, details and table through the create and layout hooks and do the issue itself in
 * doProcessAssign.
 */
public class JIssueGarments extends JABSPresentationObject implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	/* Fields set while jbInit runs (from the superclass constructor) carry no initializer. */
	protected ABSResourceBundle resIG;
	protected ABSGridBagPanel gridBagPanel;

	protected JLabel lblCustomer;
	public JABSCustomerSearchField srfCustomer;
	protected JLabel lblRemark;
	protected JABSTextArea txtRemark;
	/** opens the work order's remark to change it */
	protected JABSThreeDotsRemarkButton btnRemark;
	protected JScrollPane scrollPane;
	protected JPanel panelRedisplayWearer;
	protected JLabel lblWorkOrderReferenceNumber;
	protected JABSRedisplayField txtWorkOrderReferenceNumber;
	public JABSDateField dfDeliveryDate;

	protected JABSFaddingLabel titleDetails;
	protected JLabel lblProductSize;
	protected JABSRedisplayField txtProduct;
	protected JABSRedisplayField txtSizeDefinition;
	protected JLabel lblReasonCode;
	protected ReasonCodeComboBox cmbReasonCode;
	protected JABSRedisplayField txtEndDateDescription;
	protected JLabel lblQualityGrade;
	protected QualityGradeComboBox cmbQualityGrade;
	protected JShowEmblemsButton btnShowEmblems;
	protected JInfoButton btnInfo;
	protected JABSRedisplayField[] txtNoRequiredEmblems;
	protected JABSRedisplayField[] txtRequiredEmblems;
	protected ABSRBBtnGroup btnGroupFromStock;
	protected ABSRBBtnGroup btnGroupDeliveryType;
	protected JABSCheckBox cbCustomerRelated;
	protected JABSButton btnSubstitute;
	protected JABSOptionsComboBox cmbStartRent;
	protected JABSDateField dfStartDateRent;

	public MyAssignIDCodesPanel panelAssignIDCode;
	protected JABSTablePanel tablePanel;

	/**
	 * These four are set in jbInit from the server; if a call throws, that call and the ones after
	 * it are skipped, and the fields keep false or 0 because the exception is only logged.
	 */
	protected boolean moduleFixedWoReference;
	protected boolean hasADVANCEDPICKING;
	protected boolean autoFlagMissingEmblemDefined;
	protected int confirmPickNoScan;

	protected boolean showWearer;
	protected boolean direct;
	protected boolean stockDelivery;
	/**
	 * Field initializers run only after super() returns, which is after jbInit, so a value given
	 * here replaces anything jbInit stored in the field.
	 */
	boolean isWorderActive = true;
	protected Customer customer;
	protected WorkOrderLine crtWorkOrderLine;
	protected UniqueItem ui;
	protected ProductListPerCustomer productListPerCustomer;
	protected QualityGrade requiredGrade;
	protected int reference;
	protected SizeDefinition issuedSize;
	protected ArrayList emblemTemplateLines;
	/**
	 * Three slots; fillModifications swaps in a fresh array for each line, and
	 * oneModificationExist and displayModifications read all three.
	 */
	protected Modification[] allModifications = new Modification[3];
	protected ChangeIDCode changeIDCodeform;
	protected PickListLine pll;
	/**
	 * -1 means no pick list line origin; setIssuedSize takes the reserved stock size only when
	 * this is above 0.
	 */
	public long pickListLineOriginID = -1;
	/**
	 * -1 means no upper limit in checkPickedQuantity; getDefaultQuantity puts it back to -1 before
	 * each origin lookup.
	 */
	protected int maxQtyAllowed = -1;

	public JIssueGarments() {
		this(false);
	}

	public JIssueGarments(boolean showWearer) {
		super();
		// showWearer can only be stored once super() has already run jbInit, so the wearer panel
		// exists by now and its visibility is applied here; the null check covers a
		// createHeaderPanel that builds no such panel.
		this.showWearer = showWearer;
		if (panelRedisplayWearer != null) {
			panelRedisplayWearer.setVisible(showWearer);
		}
	}

	@Override
	protected void jbInit() {
		resIG = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");
		// A failing server call is logged and the form is still built, with the flags and setting
		// left at their defaults.
		try {
			moduleFixedWoReference = ProxyAppServer.getInstance().hasModule(
					obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "FIXEDWOREFERENCE");
			hasADVANCEDPICKING = ProxyAppServer.getInstance().hasModule(
					obvatia.swing.ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ADVANCEDPICKING");
			confirmPickNoScan = ProxyAppServer.getInstance().getIntegerSettingValue("CONFIRMPICKNOSCAN");
		} catch (Exception e) {
			ExceptionHandler.handleWithLogOnly(e, "");
		}
		// The order matters: resIG must be loaded before the hooks run, the ID code panel must
		// exist before layoutDetailsPanel adds it, and the detail controls must exist before
		// enableItemDetails is called at the end.
		createHeaderPanel();
		createDetailsPanel();
		initializePanelAssignIDCode();
		createTablePanel();

		gridBagPanel = new ABSGridBagPanel();
		// The header layout returns the last line it used, and the details layout starts on the
		// line after it.
		int lineNo = layoutHeaderPanel(gridBagPanel);
		layoutDetailsPanel(gridBagPanel, lineNo);
		setLayout(new BorderLayout());
		add(gridBagPanel, BorderLayout.NORTH);
		// A subclass may build no table; the form then has no selection listener and shows no
		// lines.
		if (tablePanel != null) {
			tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
			add(tablePanel, BorderLayout.CENTER);
		}
		// The details start disabled; the emblems button stays disabled here because no emblem
		// template lines are loaded yet.
		enableItemDetails(false);
	}

	/////////////////////////////////////
	// Panels: created and laid out by the hooks, which subclasses extend
	/////////////////////////////////////

	protected void createHeaderPanel() {
		lblCustomer = new JLabel(resIG.getString("lblCustomer_Text"));
		srfCustomer = new JABSCustomerSearchField();
		srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		lblCustomer.setLabelFor(srfCustomer);
		lblRemark = new JLabel(resIG.getString("lblRemark_Text"));
		txtRemark = new JABSTextArea(3, 30);
		txtRemark.setLineWrap(true);
		btnRemark = new JABSThreeDotsRemarkButton(obvatia.forms.MainFrame.getInstance(), this);
		btnRemark.addActionListener(e -> actionRemark());
		panelRedisplayWearer = new JPanel(new BorderLayout());
		lblWorkOrderReferenceNumber = new JLabel(resIG.getString("lblWorkOrderReferenceNumber_Text"));
		txtWorkOrderReferenceNumber = new JABSRedisplayField();
		txtWorkOrderReferenceNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		dfDeliveryDate = new JABSDateField();
	}

	protected int layoutHeaderPanel(ABSGridBagPanel gridBagPanel) {
		int lineNo = 1;
		gridBagPanel.addComponent(lblCustomer, lineNo, 1);
		gridBagPanel.addFilledComponent(srfCustomer, lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblRemark, lineNo, 1);
		gridBagPanel.addFilledComponent(txtRemark, lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addComponent(btnRemark, lineNo, 6);
		return lineNo;
	}

	/** Not used by these forms: their work order is changed by the issue itself and by the remark's dialog. */
	@Override
	protected void mapScreenToObject(PersistentObject po) {
	}

	/** The remark of the work order shown, changed in its dialog, is stored at once and shown again. */
	protected void actionRemark() {
		// The current object of this form must be a WorkOrder or null.
		WorkOrder wo = (WorkOrder) getCurrentObject();
		// Without a work order, or with one not yet saved (ID 0 or less), no remark dialog is
		// opened.
		if (wo == null || wo.getID() <= 0) {
			return;
		}
		btnRemark.setRemarkText(wo.getRemark());
		btnRemark.openDialog();
		// The text area is refreshed from the work order only when the dialog reports a change.
		if (btnRemark.isNeedsUpdate()) {
			txtRemark.setText(wo.getRemark());
		}
	}

	protected void createDetailsPanel() {
		titleDetails = new JABSFaddingLabel();
		titleDetails.setText(resIG.getString("titleDetails_Text"));
		lblProductSize = new JLabel(resIG.getString("lblProductSize_Text"));
		txtProduct = new JABSRedisplayField();
		txtProduct.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		txtSizeDefinition = new JABSRedisplayField();
		txtSizeDefinition.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblReasonCode = new JLabel(resIG.getString("lblReasonCode_Text"));
		cmbReasonCode = ReasonCodeComboBox.createComboBox();
		txtEndDateDescription = new JABSRedisplayField();
		// Kept hidden until displayModifications has at least one code to show.
		txtEndDateDescription.setVisible(false);
		lblQualityGrade = new JLabel(resIG.getString("lblQualityGrade_Text"));
		cmbQualityGrade = QualityGradeComboBox.createComboBox();
		cmbQualityGrade.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		btnShowEmblems = new JShowEmblemsButton(this);
		btnInfo = new JInfoButton(this);
		btnInfo.setVisible(false);
		// There are three emblem rows, and clearAll indexes both arrays with the same index, so
		// the two arrays must keep the same length.
		txtNoRequiredEmblems = new JABSRedisplayField[3];
		txtRequiredEmblems = new JABSRedisplayField[3];
		for (int i = 0; i < 3; i++) {
			txtNoRequiredEmblems[i] = new JABSRedisplayField();
			txtNoRequiredEmblems[i].setPreferredSize(ABSGridBagPanel.TINY_FIELD);
			txtRequiredEmblems[i] = new JABSRedisplayField();
			txtRequiredEmblems[i].setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		}
		// The selected value, 1 or 2 as set in FromStockRBGroup, is what setIssuedSize tests.
		btnGroupFromStock = new FromStockRBGroup().createABSRBBtnGroup();
		btnGroupDeliveryType = new DeliveryTypeRBGroup().createABSRBBtnGroup();
		cbCustomerRelated = new JABSCheckBox(resIG.getString("cbCustomerRelated_Text"));
		btnSubstitute = new JABSButton(resIG.getString("btnSubstitute_Text"));
		// With the date options on, the combo offers all five start rent choices.
		cmbStartRent = new StartRentRBGroup(null, true).createComboBox();
		dfStartDateRent = new JABSDateField();
	}

	protected void initializePanelAssignIDCode() {
		// The ID code panel is bound to the parent data entry form, and its checks come back
		// through MyAssignIDCodesPanel.
		panelAssignIDCode = new MyAssignIDCodesPanel(getParentDataEntryForm());
	}

	protected int layoutDetailsPanel(ABSGridBagPanel gridBagPanel, int lineNo) {
		lineNo++;
		gridBagPanel.addFilledComponent(titleDetails, lineNo, 1, 12, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblProductSize, lineNo, 1);
		gridBagPanel.addFilledComponent(txtProduct, lineNo, 2, 4, 1, GridBagConstraints.HORIZONTAL);
		gridBagPanel.addFilledComponent(txtSizeDefinition, lineNo, 6, 3, 1, GridBagConstraints.HORIZONTAL);
		lineNo++;
		gridBagPanel.addComponent(lblQualityGrade, lineNo, 1);
		gridBagPanel.addComponent(cmbQualityGrade, lineNo, 2);
		lineNo++;
		gridBagPanel.addComponent(btnInfo, lineNo, 1);
		gridBagPanel.addFilledComponent(panelAssignIDCode, lineNo, 2, 10, 3, GridBagConstraints.HORIZONTAL);
		return lineNo;
	}

	protected void createTablePanel() {
		tablePanel = new WorkOrderLinesToIssueTable(this);
	}

	public JABSTablePanel getWorkOrderTablePanel() {
		return tablePanel;
	}

	public JPanel getCOMDevicesPanel() {
		// Returns null when no ID code panel was built.
		return panelAssignIDCode == null ? null : panelAssignIDCode.getCOMDevicesPanel();
	}

	public ArrayList getToolBarButtons() {
		ArrayList buttons = new ArrayList();
		if (tablePanel != null) {
			buttons.add(tablePanel.getButtonForOption(32));
		}
		return buttons;
	}

	/////////////////////////////////////
	// Line details
	/////////////////////////////////////

	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still moving are skipped, so the details are mapped
		// once for each settled selection.
		if (e.getValueIsAdjusting()) {
			return;
		}
		int row = tablePanel.getTable().getSelectedRow();
		// The view row is converted to a model row because the table's view order can differ from
		// the model's; with no row selected null is passed, which leaves no current line.
		Object obj = row < 0 ? null : tablePanel.getTableModel().getObjectAt(tablePanel.getTable().convertViewRowToModelRow(row));
		try {
			mapObjectToItemDetails(obj);
		} catch (Exception ex) {
			// Errors go to the exception handler instead of escaping into the Swing listener.
			ExceptionHandler.handle(ex);
		}
	}

	/** Makes the selected line the current one; the issued size is worked out again for it. */
	protected void mapObjectToItemDetails(Object obj) throws Exception {
		// Any object that is not a WorkOrderLine, null included, leaves no current line.
		crtWorkOrderLine = obj instanceof WorkOrderLine ? (WorkOrderLine) obj : null;
		// Reset so that the previous line's size and grade never carry over to the new one.
		issuedSize = null;
		requiredGrade = null;
		if (crtWorkOrderLine != null) {
			// The quality grade combo starts at the grade the line asks for.
			cmbQualityGrade.setSelectedItem(crtWorkOrderLine.getRequestedGrade());
		}
	}

	protected void clearAll() {
		crtWorkOrderLine = null;
		issuedSize = null;
		emblemTemplateLines = null;
		txtProduct.setText(null);
		txtSizeDefinition.setText(null);
		txtEndDateDescription.setVisible(false);
		for (int i = 0; i < txtRequiredEmblems.length; i++) {
			txtNoRequiredEmblems[i].setText(null);
			txtRequiredEmblems[i].setText(null);
		}
		if (panelAssignIDCode != null) {
			panelAssignIDCode.clearFields();
		}
	}

	protected void enableItemDetails(boolean enabled) {
		cmbReasonCode.setEnabled(enabled);
		cmbQualityGrade.setEnabled(enabled);
		btnGroupFromStock.setEnabled(enabled);
		cbCustomerRelated.setEnabled(enabled);
		btnSubstitute.setEnabled(enabled);
		// Even when enabling, the emblems button stays off while there are no emblem template
		// lines, null or empty.
		btnShowEmblems.setEnabled(enabled && emblemTemplateLines != null && !emblemTemplateLines.isEmpty());
	}

	/** Sizes the modifications for the current line; subclasses fill the slots. */
	protected void fillModifications() {
		// A fresh array, so no modification of the previous line stays behind.
		allModifications = new Modification[3];
	}

	/**
	 * True as soon as any of the slots holds a modification.
	 */
	protected boolean oneModificationExist() {
		for (Modification m : allModifications) {
			if (m != null) {
				return true;
			}
		}
		return false;
	}

	/** Shows the line's modifications in the remark of the details. */
	protected void displayModifications() {
		StringBuilder text = new StringBuilder();
		for (Modification m : allModifications) {
			if (m != null) {
				// The codes are joined with ", ": slots holding A, null and C give "A, C".
				text.append(text.length() > 0 ? ", " : "").append(m.getCode());
			}
		}
		txtEndDateDescription.setText(text.toString());
		// Hidden when no slot holds a modification.
		txtEndDateDescription.setVisible(text.length() > 0);
	}

	/** Ticks the customer related option when the product list of the customer says so. */
	protected void fillCustomerRelated() {
		// With no product list loaded the option is cleared.
		cbCustomerRelated.setSelected(productListPerCustomer != null && productListPerCustomer.isCustomerRelated());
	}

	/** The size to issue: that of the reserved stock of the pick list line, else that of the line. */
	protected void setIssuedSize() {
		// All three conditions must hold to take the reserved stock size; otherwise the line's
		// size is used, and with no line either, issuedSize is left unchanged.
		if (btnGroupFromStock.getSelectedValue() == 1 && pickListLineOriginID > 0 && pll != null) {
			issuedSize = pll.getStockReservationPerGrade().getStockDefinitionPerItem().getSizeDefinition();
		} else if (crtWorkOrderLine != null) {
			issuedSize = crtWorkOrderLine.getSizeDefinition();
		}
	}

	protected boolean isCodeUniquely() {
		// False when no line is selected.
		return crtWorkOrderLine != null && crtWorkOrderLine.isCodeUniquely();
	}

	/**
	 * The pending quantity of a pick list line origin; without one, the quantity still to issue of
	 * the current line.
	 */
	protected PickListLineOrigin getDefaultQuantity(long plloId) {
		// The new origin of ID -1 carries the answer when no origin is given; for example, a line
		// with 5 still to issue gives a pending quantity of 5, and no line gives 0.
		PickListLineOrigin plo = new PickListLineOrigin(-1);
		if (plloId <= 0) {
			plo.setPendingQty(crtWorkOrderLine == null ? 0 : crtWorkOrderLine.getQuantityTODO());
			return plo;
		}
		// The limit is cleared to -1 before an origin is looked up.
		maxQtyAllowed = -1;
		try {
			plo = ProxyAppServer.getInstance().getStockRoomMgr().getDefaultIssueQty(plloId);
		} catch (Exception e) {
			// On failure a dialog is shown and the ID -1 origin is returned with its default
			// pending quantity.
			ExceptionHandler.handleWithDialog(e, e.getMessage());
		}
		return plo;
	}

	/** A quantity above what the pick list line still allows is refused. */
	protected boolean checkPickedQuantity(int quantity, WorkOrder workOrder, QualityGrade grade) {
		// Example: with maxQtyAllowed 4, a quantity of 5 is refused and the message ends in 4;
		// with -1 any quantity passes. The work order and grade are not read here.
		if (maxQtyAllowed >= 0 && quantity > maxQtyAllowed) {
			JOptionPane.showMessageDialog(this, resIG.getString("msgQuantityAbovePicked") + " " + maxQtyAllowed,
					resIG.getString("msgError1"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/////////////////////////////////////
	// Issue: the ID code panel hands its checks and the assign to these hooks
	/////////////////////////////////////

	protected boolean doValidateIDCode(ScanEvent e) {
		// The scan must be reported ok and a line must be selected.
		return e.isScanOk() && crtWorkOrderLine != null;
	}

	protected boolean doValidateQuantity(long quantity) {
		if (crtWorkOrderLine == null) {
			JOptionPane.showMessageDialog(this, resIG.getString("msgNo_row_selected_"), resIG.getString("msgError1"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Zero or a negative quantity is refused without a message; a positive one still has to
		// pass the pick limit.
		return quantity > 0 && checkPickedQuantity((int) quantity, null, null);
	}

	/** Refuses an assign in scan mode without an ID code. */
	protected boolean doProcessAssign() {
		// Only in scan mode (value 1) is the code checked: null, empty or spaces-only refuses the
		// assign, and any other mode passes.
		if (panelAssignIDCode != null && panelAssignIDCode.rbScanOrGenerate.getSelectedValue() == 1) {
			String code = panelAssignIDCode.getIDCode();
			if (code == null || code.trim().length() == 0) {
				return false;
			}
		}
		return true;
	}

	public void setDirect(boolean direct) {
		this.direct = direct;
	}

	/**
	 * The table must be a WorkOrderLinesToIssueTable for this cast.
	 */
	public void setSelectOnlyActiveManual(boolean onlyActive) {
		((WorkOrderLinesToIssueTable) tablePanel).setSelectOnlyActiveManual(onlyActive);
	}

	public void setSelectedWorkOrderLine(WorkOrderLine workOrderLine) {
		// The line is found in the model by its ID and converted to a view row; when it is not
		// found (-1) the selection stays as it was, and otherwise selecting the row fires
		// valueChanged.
		int row = tablePanel.getTableModel().getIndexOf(workOrderLine.getID());
		if (row >= 0) {
			row = tablePanel.getTable().convertModelRowToViewRow(row);
			tablePanel.getTable().setRowSelectionInterval(row, row);
		}
	}

	public void bringToFrontInstructionsScreenDialog() {
		// Does nothing when no customer field was built.
		if (srfCustomer != null) {
			srfCustomer.bringToFrontInstructionsScreenDialog();
		}
	}

	/**
	 * ID code panel bound to this form: its checks and the assign are the form's.
	 */
	public class MyAssignIDCodesPanel extends AssignIDCodesPanel {

		private static final long serialVersionUID = 1L;

		public MyAssignIDCodesPanel(DataEntryFormIC dataEntryFormIC) {
			super(true, dataEntryFormIC);
		}

		protected boolean validateQuantity(long quantity) {
			return doValidateQuantity(quantity);
		}

		protected boolean validateIDCode(ScanEvent e) {
			return doValidateIDCode(e);
		}

		protected boolean processAssign() {
			return doProcessAssign();
		}
	}

	/** Tells that the work order is completed. */
	public static class CompletedWOOptionPane {
		public CompletedWOOptionPane(Frame parent, String message, String title, WorkOrder workOrder) {
			// When a work order is given its ID is appended in brackets, e.g. "message (1234)".
			JOptionPane.showMessageDialog(parent, workOrder == null ? message : message + " (" + workOrder.getID() + ")",
					title, JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * When the rent of an issued item starts: options 1 to 3 need no date, 4 is a date from today
	 * on and 5 a date up to today.
	 */
	public static class StartRentRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

		public StartRentRBGroup(JLabel label, boolean withDate) {
			// With the date options there are 5 choices valued 1 to 5, otherwise 3; the texts come
			// from the keys optStartRent1 and upward, in the same order.
			int count = withDate ? 5 : 3;
			optionValues = new int[count];
			optionText = new String[count];
			for (int i = 0; i < count; i++) {
				optionValues[i] = i + 1;
				optionText[i] = res.getString("optStartRent" + (i + 1));
			}
			// The label is only filled in when one is given and its text is null; a label with any
			// text, even an empty one, keeps it.
			if (label != null && label.getText() == null) {
				label.setText(res.getString("lblStartRent"));
			}
		}
	}

	private static class FromStockRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

		FromStockRBGroup() {
			// Values and texts pair by index: 1 with Direct, 2 with From_Stock.
			optionValues = new int[] { 1, 2 };
			optionText = new String[] { res.getString("Direct"), res.getString("From_Stock") };
		}
	}

	private static class DeliveryTypeRBGroup extends ABSRBBtnGroupModel {
		ABSResourceBundle res = ABSResourceBundle.getBundle("IssueNonPoolItem_Res");

		DeliveryTypeRBGroup() {
			// Values and texts pair by index: 1 with stock room, 2 with outscan.
			optionValues = new int[] { 1, 2 };
			optionText = new String[] { res.getString("rbStockRoom"), res.getString("rbOutscan") };
		}
	}
}
