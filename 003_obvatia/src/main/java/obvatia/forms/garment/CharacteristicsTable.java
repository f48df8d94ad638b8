/*
 * Lists characteristics loaded from the garment manager and edits them in a CharacteristicDialog,
 * whose content is a JCharacteristicDetail. getCollection fills the grid from the selection
 * criteria it is given and always adds the condition that leaves out flexible fields. deleteRecord
 * removes a characteristic by its ID. The dialog receives this grid's table model and access
 * level.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.Characteristic;
import obvatia.models.garment.CharacteristicTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Lists the characteristics, without the flexible fields of the dialogs, and opens the detail dialog to edit them.
 */
public class CharacteristicsTable extends JABSTablePanel {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("Characteristics_Res");

	public CharacteristicsTable(JABSPresentationObject parent) {
		super(true, 111);
		setTitle(res.getString("Characteristics"));
		setParentPresentationObject(parent);
		setAccessLevel(parent.getAccessLevel());
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// Null criteria are replaced by empty ones so the flexible-field condition can still be
		// added. Criteria passed in are changed in place.
		if (sc == null)
			sc = new SelectionCriteria();
		sc.addCondition("excludeFlexFields", 1, true, 9);
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Characteristic.class);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().genericDelete(id, Characteristic.class);
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new CharacteristicDialog(getAccessLevel(), tableModel);
	}

	protected IABSTableModel initTableModel() {
		return new CharacteristicTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		// Model indices 0 to 5 with their preferred widths in pixels; each index refers to a
		// column of CharacteristicTableModel.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 250));
		tcm.addColumn(new TableColumn(2, 120));
		tcm.addColumn(new TableColumn(3, 50));
		tcm.addColumn(new TableColumn(4, 100));
		tcm.addColumn(new TableColumn(5, 120));
		return tcm;
	}

	/**
	 * A non-static inner class, so it can use the outer res bundle for its title.
	 */
	class CharacteristicDialog extends JDataEntryDialog {
		public CharacteristicDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("Characteristic"));
		}

		protected JABSPresentationObject createPresentationObject() {
			return new JCharacteristicDetail();
		}
	}
}
