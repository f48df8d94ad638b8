/*
 * Shows one StockValueFifo, loaded by ID through the stock room manager, in eight disabled text
 * fields. Its transaction type and origin are turned into text through keys of the
 * StockValueFifo_Res bundle.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockValueFifo;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * One FIFO stock value line (read only): date, transaction type, origin, quantities and piece value.
 */
public class JStockValueFifoDetail extends JABSPresentationObject {
	/**
	 * Static so the two description helpers can be called without a form instance.
	 */
	static ABSResourceBundle res = ABSResourceBundle.getBundle("StockValueFifo_Res");
	JABSStringTextField txtDate, txtType, txtOrigin, txtQuantity, txtActual, txtPieceValue, txtPurchaseOrder, txtRemark;

	/** Type 1 is an increase of the stock, type 2 a decrease. */
	public static String getTransactionTypeDescr(int transactionType) {
		// The key is built from the type: type 2 reads TransactionType_2.
		return res.getString("TransactionType_" + transactionType);
	}

	/** The origin is read per transaction type: the same number means another cause on each side. */
	public static String getOriginDescr(int transactionType, int origin) {
		// For example, type 1 with origin 3 reads Origin_1_3, while type 2 with origin 3 reads
		// Origin_2_3.
		return res.getString("Origin_" + transactionType + "_" + origin);
	}

	protected void jbInit() {
		ABSGridBagPanel grid = new ABSGridBagPanel();
		// Label keys pair with the fields by index, and entry i goes in row i + 1, so both arrays
		// must keep the same length and order.
		String[] labels = { "lblTransactionDate_Text1", "lblTransactionType_Text1", "lblOrigin_Text1", "colQuantity", "lblActualQuantity_Text", "colPieceValue", "colPurchaseOrderNumber", "lblRemark_Text" };
		// Each field is assigned to its member inline so that mapObjectToScreen can fill it.
		JABSStringTextField[] fields = { txtDate = new JABSStringTextField(), txtType = new JABSStringTextField(),
				txtOrigin = new JABSStringTextField(), txtQuantity = new JABSStringTextField(), txtActual = new JABSStringTextField(),
				txtPieceValue = new JABSStringTextField(), txtPurchaseOrder = new JABSStringTextField(), txtRemark = new JABSStringTextField() };
		for (int i = 0; i < fields.length; i++) {
			// Every field is disabled, which keeps the whole line read only.
			fields[i].setEnabled(false);
			grid.addComponent(new JLabel(res.getString(labels[i])), i + 1, 1);
			grid.addComponent(fields[i], i + 1, 2);
		}
		setLayout(new BorderLayout());
		add(grid, BorderLayout.NORTH);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, StockValueFifo.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		StockValueFifo svf = (StockValueFifo) po;
		txtDate.setText(String.valueOf(svf.getTransactionDate()));
		txtType.setText(getTransactionTypeDescr(svf.getTransactionType()));
		txtOrigin.setText(getOriginDescr(svf.getTransactionType(), svf.getOrigin()));
		// Numbers become text by concatenation with an empty string.
		txtQuantity.setText(svf.getQuantity() + "");
		txtActual.setText(svf.getQtyActualStock() + "");
		txtPieceValue.setText(svf.getPieceValue() + "");
		// A missing purchase order number shows as an empty field.
		txtPurchaseOrder.setText(svf.getPurchaseOrderNumber() == null ? "" : svf.getPurchaseOrderNumber() + "");
		txtRemark.setText(svf.getRemark());
	}

	/** The line is not edited here; it is split through SplitStockValueFifoDialog. */
	protected void mapScreenToObject(PersistentObject po) {
	}
}
