/*
 * Lists the rows of one catalogue class through the stock room manager and opens each row in a
 * dialog that holds a form from createForm. The public constructor uses OOSAction with
 * OOSActions_Res. A subclass passes another class and bundle to the protected constructor and
 * overrides createForm, so list, title and form all change together. deleteRecord does nothing.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.OOSAction;
import obvatia.models.garment.OOSCatalogueTableModel;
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
 * The fixed actions of a stock room out of service; an action opens in its dialog, where its descriptions per
 * language are changed. No action is added or deleted.
 */
public class OOSActionsTable extends JABSTablePanel {

	/**
	 * The class whose rows genericGetAll loads.
	 */
	private final Class<? extends PersistentObjectDesc> catalogue;
	/**
	 * Package-visible so the inner dialog can read its title from the same bundle.
	 */
	final ABSResourceBundle res;

	public OOSActionsTable(Frame parent) {
		this(OOSAction.class, "OOSActions_Res");
	}

	protected OOSActionsTable(Class<? extends PersistentObjectDesc> catalogue, String bundle) {
		// Only modify, show columns and print are configured, which matches the empty
		// deleteRecord.
		super(true, CONFIG_MODIFY | CONFIG_SHOW_COLUMNS | CONFIG_PRINT);
		this.catalogue = catalogue;
		res = ABSResourceBundle.getBundle(bundle);
		setTitle(res.getString("Title"));
		// The rows are loaded as soon as the table is built.
		populate();
	}

	/** @return the form of a row */
	protected JABSPresentationObject createForm() {
		// Overridden by subclasses to open their own form for a row.
		return new JOOSActions();
	}

	protected IABSTableModel initTableModel() {
		return new OOSCatalogueTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 300));
		tcm.addColumn(new TableColumn(1, 300));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new OOSDialog(getAccessLevel(), tableModel);
	}

	/**
	 * Empty, so a delete request changes nothing.
	 */
	public void deleteRecord(long id) throws Exception {
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The criteria is passed through unchanged together with the catalogue class.
		return ProxyAppServer.getInstance().getStockRoomMgr().genericGetAll(sc, catalogue);
	}

	private class OOSDialog extends JDataEntryDialog {

		OOSDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("Title"));
		}

		protected JABSPresentationObject createPresentationObject() {
			// Goes through createForm so a subclass's override decides the form.
			return createForm();
		}
	}
}
