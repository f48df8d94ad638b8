/*
 * Issues garments against the lines of one work order. load fetches the order from the garment
 * manager. mapObjectToScreen fills the header, the customer, the active flag and the line table,
 * and selects the first line. mapObjectToItemDetails then fills the product, size, reason and
 * emblem fields of the selected line, and enables the assign panel only for an active order.
 * doProcessAssign sends the scan or quantity to the scan manager and adds it to the line's filled
 * quantity locally. The setters keep purchase order context, which goes into the issue call or is
 * passed to the line table.
 */
package obvatia.forms.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.WorkOrder;
import obvatia.forms.garment.JABSWorkOrderSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * Issues the lines of a work order for wearers: the order is chosen in the search field, its
 * lines are listed and each scan or quantity is booked on the selected line.
 */
public class JWOIssueGarments extends JIssueGarments {

	private static final long serialVersionUID = 1L;

	protected JLabel lblWorkOrder;
	protected JABSWorkOrderSearchField srfWorkOrder;
	protected JLabel lblDeliveryDate;

	protected String parentDialogNameForReport;
	/**
	 * -1 means no unique item is to be replaced; the value is passed unchanged to the issue call.
	 */
	protected long uniqueItemToBeReplacedId = -1;
	protected boolean replaceStarted;
	protected boolean calledFromReceiveItemsFromPO;
	protected boolean externalPO;
	protected boolean assignedToPurchaseOrder;
	/**
	 * -1 means no purchase order line; setPurchaseOrderLineID also passes it to the line table.
	 */
	protected long purchaseOrderLineID = -1;
	protected int poReceiveOption;

	public JWOIssueGarments() {
		super(true);
		// Starts with an empty WorkOrder, so getCurrentObject already holds an object before any
		// order is loaded.
		setCurrentObject(new WorkOrder());
	}

	@Override
	protected void createHeaderPanel() {
		super.createHeaderPanel();
		lblWorkOrder = new JLabel(resIG.getString("lblWorkOrder_Text"));
		srfWorkOrder = new JABSWorkOrderSearchField();
		srfWorkOrder.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		lblWorkOrder.setLabelFor(srfWorkOrder);
		lblDeliveryDate = new JLabel(resIG.getString("lblDeliveryDate_Text"));
		// dfDeliveryDate is not created here, so this label can only be linked after
		// super.createHeaderPanel has run.
		lblDeliveryDate.setLabelFor(dfDeliveryDate);
	}

	@Override
	protected int layoutHeaderPanel(ABSGridBagPanel gridBagPanel) {
		// Row 0 holds the work order and delivery date in columns 1 to 4. The superclass lays out
		// its rows and returns a row number, and the wearer panel goes on that row at column 6,
		// spanning 4 columns and filling horizontally.
		gridBagPanel.addComponent(lblWorkOrder, 0, 1);
		gridBagPanel.addComponent(srfWorkOrder, 0, 2);
		gridBagPanel.addComponent(lblDeliveryDate, 0, 3);
		gridBagPanel.addComponent(dfDeliveryDate, 0, 4);
		int lineNo = super.layoutHeaderPanel(gridBagPanel);
		gridBagPanel.addFilledComponent(panelRedisplayWearer, lineNo, 6, 4, 1, GridBagConstraints.HORIZONTAL);
		return lineNo;
	}

	public JABSWorkOrderSearchField getWorkOrderSearchField() {
		return srfWorkOrder;
	}

	@Override
	protected void mapObjectToScreen(PersistentObject po) {
		WorkOrder wo = (WorkOrder) po;
		// The screen is cleared first, so a null order, or one without lines, leaves empty fields,
		// no customer and disabled details.
		clearAll();
		if (wo == null || wo.getAllWorkOrderLines() == null) {
			srfCustomer.setPersistentObject(null);
			enableItemDetails(false);
			return;
		}
		srfWorkOrder.setPersistentObject(wo);
		customer = wo.getCustomer();
		srfCustomer.setPersistentObject(customer);
		txtRemark.setText(wo.getRemark());
		// The order counts as active unless its status code is "30" or "40", and a null status
		// counts as active. An inactive order is still listed, but no line is selected.
		isWorderActive = wo.getStatus() == null
				|| !(wo.getStatus().getCode().equals("30") || wo.getStatus().getCode().equals("40"));
		((WorkOrderLinesToIssueTable) tablePanel).setWorkOrderID(wo.getID());
		((WorkOrderLinesToIssueTable) tablePanel).populate(wo.getAllWorkOrderLines());
		// Row 0 is selected only when rows exist, since setRowSelectionInterval throws
		// IllegalArgumentException on an empty table.
		if (isWorderActive && tablePanel.getTableModel().getDataArray().size() > 0) {
			tablePanel.getTable().setRowSelectionInterval(0, 0);
		}
	}

	@Override
	protected void mapObjectToItemDetails(Object obj) throws Exception {
		super.mapObjectToItemDetails(obj);
		// If no current line is left after the superclass mapping, the details are disabled and
		// none of the fields below are filled.
		if (crtWorkOrderLine == null) {
			enableItemDetails(false);
			return;
		}
		// The description is looked up in the current language; a missing description gives a null
		// second text rather than an exception.
		txtProduct.setText(crtWorkOrderLine.getProduct().getCode(),
				crtWorkOrderLine.getProduct().getDescription(ABSSettings.getCurrentLanguage()) == null ? null
						: crtWorkOrderLine.getProduct().getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		// issuedSize is read right after setIssuedSize, so that call has to stay before the size
		// text is set.
		setIssuedSize();
		txtSizeDefinition.setText(issuedSize == null ? null : issuedSize.getCode());
		cmbReasonCode.setSelectedItem(crtWorkOrderLine.getReasonCode());
		emblemTemplateLines = JIssuePoolItem.getEmblemTemplates(crtWorkOrderLine.getAllEmblems());
		btnShowEmblems.setEmblemTemplateLines(emblemTemplateLines);
		enableItemDetails(isWorderActive);
		panelAssignIDCode.setEnabled(isWorderActive);
		// Scan mode and the default quantity are set only for an active order; the default is the
		// line's remaining quantityTODO.
		if (isWorderActive) {
			panelAssignIDCode.setScanModeOn(isCodeUniquely());
			panelAssignIDCode.setDefaultQuantity(crtWorkOrderLine.getQuantityTODO());
		}
	}

	@Override
	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().getWorkOrderForIssue(id);
	}

	@Override
	protected boolean doValidateQuantity(long quantity) {
		if (!super.doValidateQuantity(quantity)) {
			return false;
		}
		// On top of the superclass checks, a quantity above what is left on the line is refused.
		// For example, with 3 to do, 5 is refused and 3 passes.
		if (crtWorkOrderLine.getQuantityTODO() < quantity) {
			javax.swing.JOptionPane.showMessageDialog(this, resIG.getString("msgQtyIssueSales"),
					resIG.getString("msgError1"), javax.swing.JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/** Books the scanned item, or the quantity, on the selected line of the work order. */
	@Override
	protected boolean doProcessAssign() {
		// Nothing is booked unless the superclass processing succeeds and a line is selected.
		if (!super.doProcessAssign() || crtWorkOrderLine == null) {
			return false;
		}
		WorkOrder wo = (WorkOrder) getCurrentObject();
		// Option value 1 books one scanned item; any other value books the typed quantity.
		int quantity = panelAssignIDCode.rbScanOrGenerate.getSelectedValue() == 1 ? 1 : panelAssignIDCode.getQuantity();
		// The grade picked in the combo is used when it holds a QualityGrade; otherwise the line's
		// requested grade is used, and -1 is sent when both are null.
		QualityGrade grade = cmbQualityGrade.getSelectedItem() instanceof QualityGrade
				? (QualityGrade) cmbQualityGrade.getSelectedItem() : crtWorkOrderLine.getRequestedGrade();
		// Pick list references are sent only when the parent form is an IssueGarmentsForm;
		// otherwise -1 is sent for both.
		IssueGarmentsForm form = getParentDataEntryForm() instanceof IssueGarmentsForm
				? (IssueGarmentsForm) getParentDataEntryForm() : null;
		try {
			// Every absent reference (route, wearer employment, reason, grade, stop) is sent as
			// -1. The issue is marked from stock as !direct, and the replace and purchase order
			// fields from the setters go along.
			ProxyAppServer.getInstance().getScanMgr().issueNonPoolItemDirectWO(
					ABSUtil.fromDateToLong(dfDeliveryDate.getDate()), wo.getRoute() == null ? -1 : wo.getRoute().getID(),
					-1, crtWorkOrderLine.getID(), wo.getID(),
					wo.getWearerEmployment() == null ? -1 : wo.getWearerEmployment().getID(),
					ABSSettings.getCurrentBusinessUnit().getID(), isCodeUniquely(),
					crtWorkOrderLine.getReasonCode() == null ? -1 : crtWorkOrderLine.getReasonCode().getID(),
					crtWorkOrderLine.getRequestedGrade() == null ? -1 : crtWorkOrderLine.getRequestedGrade().getID(),
					grade == null ? -1 : grade.getID(), wo.getStartRentFrom(), 0, 0, 0, false,
					crtWorkOrderLine.isSalesItem(), cbCustomerRelated.isSelected(), !direct,
					panelAssignIDCode.getIDCode(), quantity, new ArrayList(), new ArrayList(), -1, -1,
					calledFromReceiveItemsFromPO, false, 0, false, 0, null, null, null, null, false,
					uniqueItemToBeReplacedId, new ArrayList(), poReceiveOption,
					form == null ? -1 : form.pickListId,
					form == null || form.pickListLineOrigin == null ? -1 : form.pickListLineOrigin.getID(),
					null, wo.getStop() == null ? -1 : wo.getStop().getID(), null, wo.getReferenceImmediateIssue());
			// The line's filled quantity is raised only after the server call succeeds; e.g. 2
			// filled plus 3 issued gives 5. The repaint shows the new count without reloading, and
			// the default quantity is read back from the line.
			crtWorkOrderLine.setQuantityFilled(crtWorkOrderLine.getQuantityFilled() + quantity);
			tablePanel.getTable().repaint();
			panelAssignIDCode.setDefaultQuantity(crtWorkOrderLine.getQuantityTODO());
			return true;
		} catch (Exception e) {
			ExceptionHandler.handleWithDialog(e, resIG.getString("msgError1"));
			return false;
		}
	}

	public void requestFocusOnScanField() {
		panelAssignIDCode.requestFocusIDCodeOrQtyField();
	}

	public void setParentDialogNameForReport(String parentDialogNameForReport) {
		this.parentDialogNameForReport = parentDialogNameForReport;
	}

	public void setUniqueItemToBeReplaced(long uniqueItemToBeReplacedId) {
		this.uniqueItemToBeReplacedId = uniqueItemToBeReplacedId;
	}

	public void setReplaceStarted(boolean replaceStarted) {
		this.replaceStarted = replaceStarted;
	}

	public void setCalledFromReceiveItemsFromPO(boolean calledFromReceiveItemsFromPO) {
		this.calledFromReceiveItemsFromPO = calledFromReceiveItemsFromPO;
	}

	public void setExternalPO(boolean externalPO) {
		this.externalPO = externalPO;
	}

	public void setAssignedToPurchaseOrder(boolean assignedToPurchaseOrder) {
		// Kept here and also passed to the line table, which holds its own copy.
		this.assignedToPurchaseOrder = assignedToPurchaseOrder;
		((WorkOrderLinesToIssueTable) tablePanel).setAssignedToPurchaseOrder(assignedToPurchaseOrder);
	}

	public void setPurchaseOrderLineID(long purchaseOrderLineID) {
		// Passed to the line table as well as stored here.
		this.purchaseOrderLineID = purchaseOrderLineID;
		((WorkOrderLinesToIssueTable) tablePanel).setPurchaseOrderLineID(purchaseOrderLineID);
	}

	/** Links the issue to a purchase order and how its items are received. */
	public void setWOIssueParams(boolean poLinked, int poReceiveOption) {
		// poReceiveOption goes into the issue call, while both values are passed to the line
		// table.
		this.poReceiveOption = poReceiveOption;
		((WorkOrderLinesToIssueTable) tablePanel).setPoLinked(poLinked);
		((WorkOrderLinesToIssueTable) tablePanel).setPoReceiveOption(poReceiveOption);
	}
}
