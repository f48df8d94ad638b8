/*
 * Edits a reason code on top of the code and multilingual description editor. The stock table has
 * one row per business unit of the current user, in the order of the businessUnits list, and is
 * mapped to and from the reason code's default stockrooms. The dialogs table is filled according
 * to the form's mode and is saved after the reason code itself is updated or created.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.JPOCodeMLDescription;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * A reason code: its code and its descriptions in every language, its default stockroom in each
 * business unit of the user (whether it has one, the stockroom, whether it is fixed) and the
 * dialogs it is offered in.
 */
public class JReasoncode extends JPOCodeMLDescription {

	private ReasoncodeStockPerBUTable stockPerBUTable;
	private DialogsPerReasonCodeTable dialogsTable;
	/** the business units of the rows of the stock table; set in jbInit, which the base constructor runs */
	private List<BusinessUnit> businessUnits;

	public JReasoncode() {
		// Starts with a new, unsaved reason code.
		setCurrentObject(new ReasonCode());
	}

	protected void jbInit() {
		super.jbInit();
		ABSResourceBundle res = ABSResourceBundle.getBundle("ReasonCode_Res");
		stockPerBUTable = new ReasoncodeStockPerBUTable(this);
		dialogsTable = new DialogsPerReasonCodeTable(this);
		JTabbedPane tab = new JTabbedPane();
		tab.addTab(res.getString("titleStockPerBU"), stockPerBUTable);
		tab.addTab(res.getString("titleDialogs"), dialogsTable);
		tab.setPreferredSize(new Dimension(600, 250));
		add(tab, BorderLayout.SOUTH);
		businessUnits = new ArrayList<BusinessUnit>();
		try {
			// If loading fails the list stays empty and the stock table shows no rows.
			businessUnits.addAll(ProxyAppServer.getInstance().getPlantMgr().getBusinessUnitPerSystemUser());
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected void mapObjectToScreen(PersistentObject po) {
		super.mapObjectToScreen(po);
		ReasonCode rc = (ReasonCode) po;
		ArrayList rows = new ArrayList();
		for (BusinessUnit bu : businessUnits) {
			StockRoom sr = rc.getDefaultStockroom(bu);
			ArrayList row = new ArrayList();
			row.add(bu.getCode());
			row.add(bu.getDescription());
			// Columns are code, description, has a default, the stockroom and fixed; a business
			// unit with no default shows false, null, false.
			row.add(Boolean.valueOf(sr != null));
			row.add(sr);
			row.add(Boolean.valueOf(sr != null && sr.isFixedStockroom()));
			rows.add(row);
		}
		stockPerBUTable.populate(rows);
		// Cleared first, so in any mode other than 1, 2 or 4 the dialogs table stays empty.
		dialogsTable.clearTable();
		try {
			// a stored reason code shows its dialogs, a new one those the server offers
			if (getMode() == 2)
				dialogsTable.populate(rc, false);
			else if (getMode() == 1 || getMode() == 4)
				dialogsTable.populate(rc, true);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	protected void mapScreenToObject(PersistentObject po) {
		super.mapScreenToObject(po);
		ReasonCode rc = (ReasonCode) po;
		// Row i of the table belongs to businessUnits.get(i), the order in which mapObjectToScreen
		// built the rows.
		for (int i = 0; i < businessUnits.size(); i++) {
			StockRoom sr = null;
			// A stockroom is kept only when its check box is set and a stockroom is chosen;
			// otherwise null is passed for that business unit.
			if (Boolean.TRUE.equals(stockPerBUTable.getTableModel().getValueAt(i, 2))
					&& stockPerBUTable.getTableModel().getValueAt(i, 3) instanceof StockRoom) {
				sr = (StockRoom) stockPerBUTable.getTableModel().getValueAt(i, 3);
				// The fixed flag is written onto the chosen StockRoom object itself.
				sr.setFixedStockroom(Boolean.TRUE.equals(stockPerBUTable.getTableModel().getValueAt(i, 4)));
			}
			rc.setDefaultStockroom(businessUnits.get(i), sr);
		}
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(id, ReasonCode.class);
	}

	public void store() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
		// The reason code is updated before its dialogs are saved.
		dialogsTable.save((ReasonCode) getCurrentObject(), false);
	}

	public void create() throws Exception {
		PersistentObject po = getCurrentObject();
		// The new ID from the server is set on the object before its dialogs are saved with it.
		po.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(po));
		dialogsTable.save((ReasonCode) po, true);
	}

	public void remove() throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(getCurrentObject().getID(), ReasonCode.class);
	}
}
