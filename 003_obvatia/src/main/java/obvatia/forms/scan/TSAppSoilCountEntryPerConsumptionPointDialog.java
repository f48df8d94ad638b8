/*
 * Builds a modal touch screen dialog that offers the products of the customer's soil count list
 * valid today, takes a count and stores one soil count line on OK. The product list is loaded once
 * in the constructor; a customer ID of zero or below, or a failing server call, leaves the combo
 * empty and the dialog still opens. actionOk writes nothing unless a consumption point, a product
 * and a positive count are all given.
 */
package obvatia.forms.scan;

import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.Product;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSNumberTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Touch screen entry of a soil count for the consumption point of the last item scanned: a product
 * of the customer's soil count list and the number counted. The dialog is modal and shown at once.
 */
public class TSAppSoilCountEntryPerConsumptionPointDialog extends ScanOkCancelDialog {

	private static final long serialVersionUID = 1L;

	private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ScanDialogs_Res");
	private final long distributionPointID;
	private final JComboBox cmbProduct = new JComboBox();
	private final JABSNumberTextField txtCount = new JABSNumberTextField();

	public TSAppSoilCountEntryPerConsumptionPointDialog(Frame parentFrame, long customerID, long departmentID,
			long distributionPointID) {
		super(parentFrame, ABSResourceBundle.getBundle("ScanDialogs_Res").getString("titleSoilCount"));
		this.distributionPointID = distributionPointID;
		try {
			if (customerID > 0) {
				for (Object p : ProxyAppServer.getInstance().getBillingMgr().getProductsForSoilCount(customerID,
						ABSUtil.fromDateToLong(new Date()))) {
					cmbProduct.addItem(p);
				}
			}
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
		txtCount.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
		fieldsPanel.addComponent(new JLabel(res.getString("lblProduct")), 1, 1);
		fieldsPanel.addComponent(cmbProduct, 1, 2);
		fieldsPanel.addComponent(new JLabel(res.getString("lblCount")), 2, 1);
		fieldsPanel.addComponent(txtCount, 2, 2);
		showDialog();
	}

	@Override
	public boolean actionOk() {
		// The instanceof test also rejects a null selection, which an empty combo gives.
		if (distributionPointID <= 0 || !(cmbProduct.getSelectedItem() instanceof Product) || txtCount.getValue() <= 0) {
			JOptionPane.showMessageDialog(this, res.getString("msgSoilCountIncomplete"), getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// A new header is built on each OK, dated now, for the given consumption point and the
		// current business unit; it reaches the server only through the line.
		SoilCount header = new SoilCount();
		header.setCountDate(new java.sql.Date(System.currentTimeMillis()));
		header.setDistributionPoint(new DistributionPoint(distributionPointID));
		header.setProcessBusinessUnit(ABSSettings.getCurrentBusinessUnit());
		SoilCountLine line = new SoilCountLine();
		line.setSoilCount(header);
		line.setProduct((Product) cmbProduct.getSelectedItem());
		// The count is narrowed to int after the check above has made sure it is positive.
		line.setCountKeypad((int) txtCount.getValue());
		try {
			ProxyAppServer.getInstance().getBillingMgr().addSoilCountLine(line, false, true);
			return true;
		} catch (Exception e) {
			ExceptionHandler.handle(e);
			return false;
		}
	}
}
