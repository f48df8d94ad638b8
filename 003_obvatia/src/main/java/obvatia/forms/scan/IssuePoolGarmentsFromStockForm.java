package obvatia.forms.scan;

import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;

/**
 * Issue of pool garments from stock: the direct pool issue form whose presentation issues from
 * stock and offers the work orders delivered from stock.
 */
public class IssuePoolGarmentsFromStockForm extends IssuePoolGarmentsDirectForm {

	private static final long serialVersionUID = 1L;

	public IssuePoolGarmentsFromStockForm(Frame f) {
		this(f, false);
	}

	public IssuePoolGarmentsFromStockForm(Frame f, boolean openedAsDialog) {
		super(f, openedAsDialog);
		setTitle(res.getString("titleStock_Issue_Pool"));
	}

	@Override
	protected JABSPresentationObject createPresentationObject() {
		JABSPresentationObject presentation = super.createPresentationObject();
		((JIssuePoolItem) presentation).setIssueType(JIssuePoolItem.ISSUE_TYPE_STOCK);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("deliverFrom", 1, Long.valueOf(2L), 9);
		sc.addCondition("code", 2, "05", 9);
		((JIssuePoolItem) presentation).srfWorkOrder.setAdditionalSelectionCriteria(sc);
		return presentation;
	}

	/** Issues for a purchase order line received: its grade is issued instead of the requested one. */
	public void setPurchaseOrderLine(PurchaseOrderLine pol) {
		((JIssuePoolItem) absPresentationObject).setCalledFromReceiveItemsFromPO(pol != null,
				pol != null && pol.getQualityGrade() != null ? pol.getQualityGrade().getID() : -1);
	}
}
