package obvatia.forms.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.forms.garment.ReasonCodeComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.swing.table.TableModelConstraintException;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * Dialog that adds a rent adjustment of a client for one product, size and finishing method: the
 * combination of the rent row it is opened on (from the client's rent grid, opened from 0) or of
 * the adjustments shown (from the adjustments grid, opened from 1).
 */
public abstract class ClientRentAdjustmentDetailDialog extends JDataEntryDialog {

	private static final long serialVersionUID = 1L;

	public ClientRentAdjustmentDetailDialog(int accessLevel, IABSTableModel myModel) throws Exception {
		super(accessLevel, myModel, true);
		setTitleForm(ABSResourceBundle.getBundle("Client_Res").getString("clientRentDialogTitle"));
	}

	/** The client the adjustment is for. */
	public abstract Client getClient();

	/** 0 from the client's rent grid, 1 from the adjustments grid of one combination. */
	public abstract int getOpenedFrom();

	/** The client's form. */
	public abstract JABSPresentationObject getParentPresentation();

	protected JABSPresentationObjectGeneric createPresentationObject() {
		return new JClientRentAdjustmentDetail();
	}

	/** The adjustments of a client not stored yet are stored with the client, those of a stored client at once. */
	@Override
	protected boolean isRootParentInModifyMode() {
		return getClient().getID() != -1 && super.isRootParentInModifyMode();
	}

	/**
	 * A new adjustment of a client not stored yet joins the client's rent lines, which the grids read and the client's
	 * save inserts; the grid then shows the client's rent (or the adjustments) again.
	 */
	@Override
	protected void updateChildFlagsAfterAction(boolean parentInModifyMode, boolean savFlagParent, PersistentObject po)
			throws TableModelConstraintException {
		if (getClient().getID() == -1 && (getMode() == 1 || getMode() == 4)) {
			((ClientRentAdjustment) po).setDbFlag('I');
			getClient().getAllClientRentAdjustments().add(po);
		}
		super.updateChildFlagsAfterAction(parentInModifyMode, savFlagParent, po);
		getTablePanel().populate();
	}

	/** The rent row whose product, size and finishing method the adjustment gets. */
	private ClientRentAdjustmentView getRentView() {
		if (getTablePanel() == null) {
			return null;
		}
		if (getOpenedFrom() == 1) {
			return getTablePanel().getParentPresentationObject() != null
					? (ClientRentAdjustmentView) getTablePanel().getParentPresentationObject().getObject() : null;
		}
		Object selected = getTablePanel().getSelectedObject();
		return selected instanceof ClientRentAdjustmentView ? (ClientRentAdjustmentView) selected : null;
	}

	/** Date, quantity, reason and remark of one adjustment. */
	private class JClientRentAdjustmentDetail extends JABSPresentationObjectGeneric<ClientRentAdjustmentView> {

		private static final long serialVersionUID = 1L;

		private JABSRedisplayField txtProduct;
		private JABSDateField dfAdjustmentDate;
		private JABSNumberTextField txtQuantity;
		private ReasonCodeComboBox cmbReasonCode;
		private JABSStringTextField txtRemark;

		JClientRentAdjustmentDetail() {
			setCurrentObject(new ClientRentAdjustmentView());
		}

		protected void mapObjectToScreen(ClientRentAdjustmentView adjustment) {
			ClientRentAdjustmentView view = getRentView();
			txtProduct.setText(view != null && view.getProduct() != null ? view.getProduct().getCode() : "");
			dfAdjustmentDate.setDate(adjustment.getAdjustmentDate());
			txtQuantity.setValue(adjustment.getQuantity());
			cmbReasonCode.setSelectedItem(adjustment.getReasonCode());
			txtRemark.setText(adjustment.getRemark());
		}

		protected void mapScreenToObject(ClientRentAdjustmentView adjustment) {
			ClientRentAdjustmentView view = getRentView();
			adjustment.setClient(getClient());
			if (view != null) {
				adjustment.setProduct(view.getProduct());
				adjustment.setSizeDefinition(view.getSizeDefinition());
				adjustment.setFinishingMethod(view.getFinishingMethod());
			}
			adjustment.setAdjustmentDate(dfAdjustmentDate.getSQLDate());
			adjustment.setQuantity((int) txtQuantity.getValue());
			adjustment.setReasonCode((ReasonCode) cmbReasonCode.getSelectedItem());
			adjustment.setRemark(txtRemark.getText());
		}

		public ClientRentAdjustmentView load(long oID) throws Exception {
			return ProxyAppServer.getInstance().getPWBMgr().genericLoad(oID, ClientRentAdjustmentView.class);
		}

		public void create() throws Exception {
			PersistentObject po = getCurrentObject();
			po.setID(ProxyAppServer.getInstance().getPWBMgr().genericCreate(po));
			if (getParentPresentation() != null) {
				getParentPresentation().setSomethingChanged(true);
			}
		}

		public void store() throws Exception {
			ProxyAppServer.getInstance().getPWBMgr().genericUpdate(getCurrentObject());
		}

		public void remove() throws Exception {
			ProxyAppServer.getInstance().getPWBMgr().genericDelete(getCurrentObject().getID(), ClientRentAdjustment.class);
		}

		protected void jbInit() {
			ABSResourceBundle res = ABSResourceBundle.getBundle("Client_Res");
			txtProduct = new JABSRedisplayField();
			txtProduct.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
			dfAdjustmentDate = new JABSDateField();
			dfAdjustmentDate.setNotNull(true);
			txtQuantity = new JABSNumberTextField();
			txtQuantity.setNotNull(true);
			txtQuantity.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
			cmbReasonCode = ReasonCodeComboBox.createComboBox();
			cmbReasonCode.setNotNull(true);
			cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			txtRemark = new JABSStringTextField();
			txtRemark.setNoOfChars(80);
			txtRemark.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
			ABSGridBagPanel panel = new ABSGridBagPanel();
			int line = 1;
			panel.addComponent(new JLabel(res.getString("colProductCode")), line, 1);
			panel.addComponent(txtProduct, line++, 2);
			panel.addComponent(new JLabel(res.getString("colAdjustmentDate")), line, 1);
			panel.addComponent(dfAdjustmentDate, line++, 2);
			panel.addComponent(new JLabel(res.getString("colQuantity")), line, 1);
			panel.addComponent(txtQuantity, line++, 2);
			panel.addComponent(new JLabel(res.getString("lblReasonCode")), line, 1);
			panel.addComponent(cmbReasonCode, line++, 2);
			panel.addComponent(new JLabel(res.getString("lblRemark_Text")), line, 1);
			panel.addComponent(txtRemark, line++, 2);
			add(panel, BorderLayout.CENTER);
		}
	}
}
