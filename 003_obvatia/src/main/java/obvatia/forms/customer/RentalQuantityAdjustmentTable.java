package obvatia.forms.customer;

import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.models.customer.RentalQuantityAdjustmentTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JOptionPane;

/**
 * Rental quantity adjustments of one ProductListPerDistributionPoint (the parent object of
 * JRentalQuantityAdjustments); rows come from the parent, not from a query.
 */
public class RentalQuantityAdjustmentTable extends JABSTablePanel {

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");

	public RentalQuantityAdjustmentTable(JABSPresentationObject parentDataEntryForm) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setTitle(res.getString("titleRental_Quantity"));
		setParentPresentationObject(parentDataEntryForm);
		if (parentDataEntryForm != null) setAccessLevel(parentDataEntryForm.getAccessLevel());
	}

	/**
	 * An adjustment that is flagged for the merchandise buyout charge (hasMBYO) and is already
	 * saved may be neither changed nor deleted: the error is shown and false returned.
	 */
	public static boolean checkForInvoicedMBYO(RentalQuantityAdjustment rqa, boolean hasMBYO,
			Component parent, boolean delete) {
		if (!hasMBYO || rqa == null || rqa.getID() <= 0 || rqa.getQuitMatsFlagged() == 0) {
			return true;
		}
		ABSResourceBundle res = ABSResourceBundle.getBundle("ProductListPerCustomer_Res");
		JOptionPane.showMessageDialog(parent, res.getString(delete ? "msgCannotDeleteInvoicedMBYO"
				: "msgCannotChangeInvoicedMBYO"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
		return false;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		RentalQuantityAdjustmentDialog dlg = new RentalQuantityAdjustmentDialog(getAccessLevel(), tableModel);
		dlg.myTablePanel = this;
		return dlg;
	}

	protected IABSTableModel initTableModel() {
		return new RentalQuantityAdjustmentTableModel();
	}

	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getContractMgr().genericDelete(id, RentalQuantityAdjustment.class);
	}
}
