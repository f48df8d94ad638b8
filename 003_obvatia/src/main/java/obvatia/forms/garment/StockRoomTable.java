/*
 * Lists stock rooms read from the stock room manager by selection criteria and deletes them by ID
 * through the same manager. A stock room is edited in StockRoomDialog, which shows a JStockRoom
 * form bound to this grid's table model.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.StockRoomTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The stock rooms; a stock room opens in its data entry dialog.
 */
public final class StockRoomTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");

	public StockRoomTable(Frame parent) {
		super(true, 111);
		setTitle(res.getString("Stockroom"));
		// The grid is loaded in the constructor, so building the panel already queries the server;
		// res is set by then because field initializers run right after super(...).
		populate();
	}

	protected IABSTableModel initTableModel() {
		return new StockRoomTableModel();
	}

	/** The 20 visible columns of the model, the ID column left out. */
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Entry i is the width of model column i, so a column added to the model needs its width
		// here.
		int[] widths = { 70, 200, 150, 60, 60, 200, 150, 60, 60, 60, 60, 60, 100, 120, 80, 150, 100, 70, 150, 100 };
		for (int i = 0; i < widths.length; i++)
			tcm.addColumn(new TableColumn(i, widths[i]));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		// The dialog shares the grid's table model, so a saved stock room shows up in the grid.
		return new StockRoomDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getStockRoomMgr().genericDelete(id, StockRoom.class);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, StockRoom.class);
	}

	public class StockRoomDialog extends JDataEntryDialog {

		public StockRoomDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(StockRoomTable.this.res.getString("Stockroom"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JStockRoom();
		}
	}
}
