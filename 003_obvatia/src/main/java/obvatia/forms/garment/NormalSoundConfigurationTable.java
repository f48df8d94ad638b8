/*
 * Lists sound configurations filtered by category. A subclass answers isTypeSort: when true, only
 * category "Sort" is loaded; otherwise the category condition uses operator 2 against the same
 * value. Rows open in an inner dialog whose form reports the same isTypeSort answer, so list and
 * form agree on the kind.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.SoundConfiguration;
import obvatia.models.garment.SoundConfigurationTableModel;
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
 * The sound configurations of one kind: those of sorting (category "Sort", the event being the
 * sort type) or the standard ones; a subclass tells which.
 */
public abstract class NormalSoundConfigurationTable extends JABSTablePanel {

	/** the category of the sound configurations of sorting, as JSoundConfiguration sets it */
	private static final String SORT_CATEGORY = "Sort";

	/**
	 * Read by the inner dialog for its title.
	 */
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SoundConfiguration_Res");

	public NormalSoundConfigurationTable(int config) {
		super(false, config);
		// The rows are loaded as soon as the table is built.
		populate();
	}

	/** @return whether the table holds the sound configurations of sorting */
	public abstract boolean isTypeSort();

	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// The criteria passed in receives the category condition itself; a new criteria is made
		// only when none is given.
		SelectionCriteria conditions = sc == null ? new SelectionCriteria() : sc;
		conditions.addConditionWithDeletePrevious("categoryDescription", isTypeSort() ? SelectionCriteria.EQUAL : 2,
				SORT_CATEGORY, SelectionCriteria.AND);
		// Filtered rows come from the garment manager as SoundConfiguration objects.
		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(conditions, SoundConfiguration.class);
	}

	protected IABSTableModel initTableModel() {
		return new SoundConfigurationTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Five columns in model order, with widths from 100 to 200.
		tcm.addColumn(new TableColumn(0, 150));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 150));
		tcm.addColumn(new TableColumn(3, 100));
		tcm.addColumn(new TableColumn(4, 120));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new SoundConfigurationDialog(getAccessLevel(), tableModel);
	}

	private class SoundConfigurationDialog extends JDataEntryDialog {

		SoundConfigurationDialog(int accessLevel, IABSTableModel model) throws Exception {
			super(accessLevel, model, true);
			setTitleForm(res.getString("titleSoundConfiguration"));
		}

		protected JABSPresentationObject createPresentationObject() {
			// The form's isForTypeSort delegates to the table's isTypeSort, so the dialog edits
			// the same kind the table lists.
			return new JSoundConfiguration() {
				public boolean isForTypeSort() {
					return isTypeSort();
				}
			};
		}
	}
}
