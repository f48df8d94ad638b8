/*
 * Lists the carts of the current business unit's plant and decides whether the delete button can
 * be used for the selected cart. getCollection limits every query to that plant, and CartDialog
 * opens for entry. The constructor fills the table first. It then loads the reference status, and
 * only after that starts listening for selection changes, so actionSelectionChanged always has a
 * status to compare against.
 */
package obvatia.forms.ors;

import obvatia.bl.delivery.Status;
import obvatia.bl.ors.Cart;
import obvatia.exceptions.ServerArchipelException;
import obvatia.models.ors.CartTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CartTable extends JABSTablePanel {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("Cart_Res");
	/**
	 * Status fetched once by loadStatusForCart; it stays null if that server call fails.
	 */
	private Status statusCartAvailable;
	
	public CartTable(Frame parent) {
		super(false, 127);
		this.setTitle(res.getString("titleCarts"));
		populate();
		loadStatusForCart();
		this.getTable().getSelectionModel().addListSelectionListener(ev -> actionSelectionChanged());
	}
	
	private void loadStatusForCart() {
		try {
			statusCartAvailable = (Status)ProxyAppServer.getInstance().getDeliveryMgr().getStatus("CA", "10");
		}
		catch (ServerArchipelException ex) {
			ExceptionHandler.handle(ex);
		}
	}

	@Override
	public Collection<?> getCollection(SelectionCriteria sc) throws Exception {
		if (sc == null) {
			sc = new SelectionCriteria();
		}
		// Adds the plant filter to whatever criteria the caller passes, so rows from other plants
		// never reach the table. A null argument becomes a new criteria holding only this
		// condition.
		sc.addCondition("plant", 1, Long.valueOf(ABSSettings.getCurrentBusinessUnit().getPlant().getID()), 9);
		return ProxyAppServer.getInstance().getOrsMgr().genericGetAll(sc, Cart.class);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getOrsMgr().genericDelete(id, Cart.class);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CartTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 75));
		tcm.addColumn(new TableColumn(2, 50));
		tcm.addColumn(new TableColumn(3, 75));
		tcm.addColumn(new TableColumn(4, 75));
		tcm.addColumn(new TableColumn(5, 50));
		return tcm;
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CartDialog(getAccessLevel(), tableModel);
	}
	
	private void enableDeleteButton(boolean enable) {
		btnDelete.setEnabled(enable);
	}
	
	private void actionSelectionChanged() {
		// The selected view index is converted to a model index before the row object is read. A
		// negative result, such as when nothing is selected, leaves the button as it was.
		int row = this.getTable().convertViewRowToModelRow(this.getTable().getSelectedRow());
		if (row < 0) {
			return;
		}
		ArrayList<?> cartList = (ArrayList<?>)getTableModel().getObjectAt(row);
		try {
			// Each row object is a list whose first cell holds the cart id as text. The full Cart
			// is reloaded by that id to read its type category and status. A non-numeric id or a
			// server failure is reported, and the button keeps its previous state.
			Cart cart = (Cart)ProxyAppServer.getInstance().getHelperMgr().genericLoad(Integer.parseInt(cartList.get(0).toString()), Cart.class);
			// category 2 carts can only be deleted while they are available
			if (cart.getCartType().getCategory() == 2 && cart.getStatus().getID() != statusCartAvailable.getID()) {
				enableDeleteButton(false);
			}
			else {
				enableDeleteButton(true);
			}
		}
		catch (NumberFormatException | ServerArchipelException ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
