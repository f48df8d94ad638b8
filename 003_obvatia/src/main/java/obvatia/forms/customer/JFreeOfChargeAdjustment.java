/*
 * Edits one free-of-charge adjustment in a dialog and saves it through the contract manager of the
 * application server. mapObjectToScreen and mapScreenToObject copy the four fields between the
 * adjustment and the form. On the way back, an adjustment with no product list is linked to the
 * list last passed to refreshFrequency, or else to the parent object. load, create, store and
 * remove each make one generic call for the FreeOfChargeAdjustment class.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Form of one free-of-charge adjustment of a ProductListPerDistributionPoint: date, quantity,
 * remark and expiration date.
 */
public class JFreeOfChargeAdjustment extends JABSPresentationObject {

	private ABSResourceBundle res;
	protected JLabel lblDate, lblQuantity, lblRemark, lblExpirationDate;
	protected JABSDateField dfDate, dfExpirationDate;
	protected JABSNumberTextField txtQuantity;
	protected JABSTextField txtRemark;
	/**
	 * Set by refreshFrequency; while it is null, new adjustments take the parent object as their
	 * list.
	 */
	private ProductListPerDistributionPoint productListPerDistributionPoint;

	public JFreeOfChargeAdjustment(FreeOfChargeAdjustmentDialog dialog) {
		super(dialog);
		setCurrentObject(new FreeOfChargeAdjustment());
	}

	/** takes the (possibly changed) parent product list; new adjustments are linked to it */
	public void refreshFrequency(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	protected void mapObjectToScreen(PersistentObject po) {
		FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment) po;
		dfDate.setDate(fca.getAdjustmentDate());
		txtQuantity.setValue(fca.getQuantity());
		txtRemark.setText(fca.getRemark());
		dfExpirationDate.setDate(fca.getExpirationDate());
	}

	protected void mapScreenToObject(PersistentObject po) {
		FreeOfChargeAdjustment fca = (FreeOfChargeAdjustment) po;
		// An adjustment that already has a list keeps it; only one without a list is linked here.
		if (fca.getProductListPerDistributionPoint() == null) {
			fca.setProductListPerDistributionPoint(productListPerDistributionPoint != null
					? productListPerDistributionPoint : (ProductListPerDistributionPoint) getParentObject());
		}
		fca.setAdjustmentDate(dfDate.getSQLDate());
		// The field's value is narrowed to int by the cast.
		fca.setQuantity((int) txtQuantity.getValue());
		fca.setRemark(txtRemark.getText());
		fca.setExpirationDate(dfExpirationDate.getSQLDate());
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, FreeOfChargeAdjustment.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The ID returned by the server is written back so later store and remove calls address
		// the new record.
		po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), FreeOfChargeAdjustment.class);
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("JABSFreeOfChargeAdjQtyField_Res");
		lblDate = new JLabel(res.getString("colDate"));
		dfDate = new JABSDateField();
		// The adjustment date is mandatory; the expiration date may stay empty.
		dfDate.setNotNull(true);
		lblQuantity = new JLabel(res.getString("colQuantity"));
		txtQuantity = new JABSNumberTextField(6);
		lblRemark = new JLabel(res.getString("colRemark"));
		txtRemark = new JABSTextField(30);
		lblExpirationDate = new JLabel(res.getString("lblExpirationDate_Text"));
		dfExpirationDate = new JABSDateField();
		ABSGridBagPanel panel = new ABSGridBagPanel();
		JLabel[] labels = { lblDate, lblQuantity, lblRemark, lblExpirationDate };
		java.awt.Component[] fields = { dfDate, txtQuantity, txtRemark, dfExpirationDate };
		for (int i = 0; i < labels.length; i++) {
			panel.addComponent(labels[i], i + 1, 1);
			panel.addComponent(fields[i], i + 1, 2);
		}
		setLayout(new BorderLayout());
		// WEST keeps the panel at its preferred width rather than stretching it across the dialog.
		add(panel, BorderLayout.WEST);
	}
}
