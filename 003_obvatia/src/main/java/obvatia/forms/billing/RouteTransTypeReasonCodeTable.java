/*
 * Holds the reason codes of the route transaction type in the parent form, in memory only.
 * populate fills the model from a list the parent supplies, and getCollection returns null.
 * Deleting a row only marks the parent as changed. Adding rows goes through an available-options
 * dialog that offers every ReasonCode from the garment manager. Each newly chosen code becomes a
 * RouteTransTypeReasonCode tied to the parent's current object ID.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteTransTypeReasonCode;
import obvatia.bl.garment.ReasonCode;
import obvatia.models.billing.RouteTransTypeReasonCodeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The reason codes of a route transaction type, shown from the type and stored with it.
 */
public class RouteTransTypeReasonCodeTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("RouteTransactionCategory_Res");

	public RouteTransTypeReasonCodeTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 96);
		setParentPresentationObject(parentDataEntryForm);
		setTitle(res.getString("titleRouteTransactionTypeReasonCodes"));
		// Deleted rows are not removed from the database by this panel.
		setDelFromDatabase(false);
	}

	public void populate(ArrayList reasonCodes) {
		// A null list is replaced by an empty one, so the model always holds a list.
		tableModel.setDataArray(reasonCodes == null ? new ArrayList() : reasonCodes);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return null;
	}

	public void deleteRecord(long id) throws Exception {
		// Nothing is removed on the server; the parent is flagged as changed, so the removal waits
		// for the parent's save.
		getParentPresentationObject().setSomethingChanged(true);
	}

	/** the reason codes are chosen among all; the rows are stored with the type when it is saved */
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new JABSAvailableOptions(getAccessLevel(), this) {

			public ArrayList getInitialCollectionAvailable() {
				try {
					return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(new SelectionCriteria(), ReasonCode.class);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
					return new ArrayList();
				}
			}

			public ArrayList getCollectionSelected() {
				ArrayList selected = new ArrayList();
				for (Object row : RouteTransTypeReasonCodeTable.this.getTableModel().getDataArray())
					if (((RouteTransTypeReasonCode) row).getDbFlag() != 'D')
						selected.add(((RouteTransTypeReasonCode) row).getReasonCode());
				return selected;
			}

			public PersistentObject selectedObject2TableObject(PersistentObject po) {
				RouteTransTypeReasonCode row = new RouteTransTypeReasonCode();
				row.setReasonCode((ReasonCode) po);
				// The row takes the ID of the parent's current object at the moment the code is
				// chosen, so that object must be set by then.
				row.setRouteTransactionTypeID(RouteTransTypeReasonCodeTable.this.getParentPresentationObject().getCurrentObject().getID());
				return row;
			}

			public void fillHeaderPanelControls() {
			}
		};
	}

	protected IABSTableModel initTableModel() {
		return new RouteTransTypeReasonCodeTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Four fixed columns, 75, 200, 100 and 120 wide, by model index.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 120));
		return tcm;
	}
}
