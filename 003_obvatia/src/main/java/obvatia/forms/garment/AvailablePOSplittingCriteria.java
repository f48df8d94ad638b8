/*
 * Offers every PO split criterion type for a stockroom. Types whose grid rows are not flagged 'D'
 * count as chosen. A picked type reuses its existing grid row, or else becomes a new row flagged
 * 'I' for the current item type, user and time.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.POSplitCriterionStockroom;
import obvatia.bl.garment.POSplitCriterionType;
import obvatia.models.garment.POSplitCriterionTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Selection dialog for the PO splitting criteria (criterion types) of a stockroom, for one item
 * type (garments or emblems).
 */
public class AvailablePOSplittingCriteria extends JABSAvailableOptions {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("StockRoom_Res");
	/**
	 * Defaults to 2; setItemType must be called before rows are created for it to apply, and the
	 * value is cast to int when stored.
	 */
	private long itemType = 2;

	public AvailablePOSplittingCriteria(int accessLevel, JABSTablePanel tablePanel) {
		super(accessLevel, tablePanel);
		setTitleForm(res.getString("titlePOSplittingCriteria"));
	}

	public void setItemType(long itemType) {
		this.itemType = itemType;
	}

	@Override
	public ArrayList getInitialCollectionAvailable() {
		try {
			// Empty criteria fetch every criterion type; on failure the error is reported and an
			// empty list is returned.
			return new ArrayList(ProxyAppServer.getInstance().getGarmentMgr()
					.genericGetAll(new SelectionCriteria(), POSplitCriterionType.class));
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
			return new ArrayList();
		}
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new POSplitCriterionTypeTableModel();
	}

	/** @return the criterion types of the table's rows that are not marked for deletion */
	@Override
	public ArrayList getCollectionSelected() {
		ArrayList selected = new ArrayList();
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			POSplitCriterionStockroom psc = (POSplitCriterionStockroom) o;
			// Rows marked for deletion are left out, so their types appear as not chosen.
			if (psc.getDbFlag() != 'D') {
				selected.add(psc.getPoSplitCriterionType());
			}
		}
		return selected;
	}

	/** @return the table's row for the type, or a new row to insert */
	@Override
	public PersistentObject selectedObject2TableObject(PersistentObject po) {
		// A type that already has a row gets that same row back, flag unchanged, so it is not
		// added twice; matching uses the type's equals.
		for (Object o : parentTablePanel.getTableModel().getDataArray()) {
			POSplitCriterionStockroom psc = (POSplitCriterionStockroom) o;
			if (po.equals(psc.getPoSplitCriterionType())) {
				return psc;
			}
		}
		// A new row has ID -1, is flagged 'I' for insertion, and is stamped with the signed-in
		// user and the current time.
		POSplitCriterionStockroom psc = new POSplitCriterionStockroom(-1);
		psc.setPoSplitCriterionType((POSplitCriterionType) po);
		psc.setItemType((int) itemType);
		psc.setDbFlag('I');
		psc.setSystemUserID(ProxyAppServer.getInstance().getSysUserProfile().getID());
		psc.setTimestamp(new Timestamp(System.currentTimeMillis()));
		return psc;
	}

	@Override
	public void fillHeaderPanelControls() {
	}
}
