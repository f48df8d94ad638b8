/*
 * Shows a read-only history of receptions for the work order line currently open in the parent
 * JCorrectReceivedSDOQty form. getCollection adds conditions to the selection criteria and then
 * fetches the rows from the app server's stock room manager: transaction types, the line's ID,
 * document types and an optional extra condition. Subclasses can override getTypes and
 * getAdditionalCondition to change the query. This panel does not create or delete records.
 */
package obvatia.forms.garment;

import obvatia.dto.garment.DTOCorrectReceivedQtySDO;
import obvatia.models.garment.CorrectReceivedSDOHistoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ReceptionHistoryTable extends JABSTablePanel {
	
	protected transient ABSResourceBundle res;

	public ReceptionHistoryTable(Frame parent) {
		super(true, 1536);
		setAccessLevel(1);
		res = ABSResourceBundle.getBundle("CorrectReceivedSDOQty_Res");
		setTitle(res.getString("titleReception"));
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The parent presentation object must be a JCorrectReceivedSDOQty with a current object,
		// or the cast or the getID call fails before any query is built.
		DTOCorrectReceivedQtySDO dto = ((JCorrectReceivedSDOQty)getParentPresentationObjectGeneric()).getCurrentObject();
		
		// A null criteria is replaced by a new one. Otherwise the conditions are appended to the
		// caller's object, which is changed in place.
		if (sc == null)
			sc = new SelectionCriteria(); 
		sc.addCondition("transactionType", 17, getTypes(), 9);
		sc.addCondition("WORKORDERLINE_ID", 1, Long.valueOf(dto.getID()), 9);
		sc.addCondition("DOCUMENTTYPE", 17, getDocTypes(), 9);
		sc.addCondition(getAdditionalCondition());
		return ProxyAppServer.getInstance().getStockRoomMgr().getReceptionHistory(sc);
	}
	
	private Object getDocTypes() {
		ArrayList<Integer> types = new ArrayList<Integer>();
		types.add(Integer.valueOf(9));
		types.add(Integer.valueOf(3));				
		return types;
	}

	/**
	 * Hook for subclasses; the base version returns null, which is still passed to addCondition.
	 */
	protected SelectionCriteria.ConditionObject getAdditionalCondition() {
		return null;
	}

	/**
	 * Overridable list of transaction type codes (here 10, 401 and 402) matched by the first
	 * condition.
	 */
	protected ArrayList<Long> getTypes() {
		ArrayList<Long> types = new ArrayList<Long>();
		types.add(Long.valueOf(10L));
		types.add(Long.valueOf(401L));
		types.add(Long.valueOf(402L));
		return types;
	}

	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CorrectReceivedSDOHistoryTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Each TableColumn maps a model column index to a preferred width: columns 0 to 2 get 120
		// and columns 3 and 4 get 110.
		tcm.addColumn(new TableColumn(0, 120));
		tcm.addColumn(new TableColumn(1, 120));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 110));
		tcm.addColumn(new TableColumn(4, 110));
		return tcm;
	}

}
