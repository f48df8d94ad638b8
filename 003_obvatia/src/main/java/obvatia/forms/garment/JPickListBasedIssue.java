package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.PickList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Issue based on a pick list: the pick list is entered in the search field and its lines (location,
 * product, size, grade, quantities to pick and picked) are shown below it. A pick list held by
 * another workstation is shown but flagged, so this workstation does not take it over.
 */
public class JPickListBasedIssue extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	/* Set in jbInit, which runs inside the superclass constructor: no initializers. */
	transient ABSResourceBundle res;
	JABSPickListSearchField srfPickList;
	PickListOriginsTable ploTable;

	public JPickListBasedIssue(PickList pickList) {
		super();
		if (pickList != null) {
			setCurrentObject(pickList);
		}
	}

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("PickList_Res");
		srfPickList = new JABSPickListSearchField();
		ploTable = new PickListOriginsTable(this);
		JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT));
		north.add(new JLabel(res.getString("pick_list")));
		north.add(srfPickList);
		setLayout(new BorderLayout());
		add(north, BorderLayout.NORTH);
		add(ploTable, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getStockRoomMgr().genericLoad(id, PickList.class);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		PickList pl = (PickList) po;
		// The field is set only when it holds another list: setting it fires its action again.
		if (srfPickList.getPersistentObject() != pl) {
			srfPickList.setPersistentObject(pl);
		}
		ploTable.isPLinProcessAtAnotherWS = pl != null && pl.getinprocessatWorkstation() != null
				&& pl.getinprocessatWorkstation().getID() != ABSSettings.getWorkstationSettings().getID();
		try {
			ploTable.populate(pl == null ? new ArrayList()
					: ProxyAppServer.getInstance().getStockRoomMgr().getAllConfirmPickedItems(pl.getID()));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (ploTable.isPLinProcessAtAnotherWS) {
			JOptionPane.showMessageDialog(this, res.getString("msgPLInProcessAtAnotherWS") + " "
					+ pl.getinprocessatWorkstation().getCode(), res.getString("msgWarning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/** The pick list is only shown here, not edited. */
	protected void mapScreenToObject(PersistentObject po) {
	}

	/** Empties the form and waits for a pick list to be entered. */
	public void fillDefaultValues() {
		setCurrentObject(null);
		setMode(3);
		srfPickList.setEnabled(true);
		srfPickList.requestFocusInWindow();
	}

	/** The lines of the pick list, with whether the list is in process at another workstation. */
	static class PickListOriginsTable extends ConfirmPickedItemsTable {

		private static final long serialVersionUID = 1L;

		boolean isPLinProcessAtAnotherWS;

		PickListOriginsTable(JABSPresentationObject parent) {
			super(parent);
		}
	}
}
