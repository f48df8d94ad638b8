package obvatia.forms.applicationaccess;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import obvatia.models.applicationaccess.ViewFilterTableModel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

/**
 * The filters (rows) of a grid view, kept in the table model only: the grid view saves them
 * with itself. A filter is entered with JFilterCriteria on the columns of the controlled table.
 */
public class ViewFilterTable extends JABSTablePanel {
	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("SelectionCriteria_Res");
	private IABSTableModel actualTableModel;

	public ViewFilterTable(JGridView parent) {
		super(false, CONFIG_ADD | CONFIG_MODIFY | CONFIG_DELETE);
		setTitle(res.getString("lblFilterCriteria"));
		setDelFromDatabase(false);
		setParentPresentationObject(parent);
		if (parent != null) {
			setAccessLevel(parent.getAccessLevel());
		}
	}

	/** The model of the table whose columns the filters use. */
	public void setActualTableModel(IABSTableModel actualTableModel) {
		this.actualTableModel = actualTableModel;
	}

	/** Shows the stored filters of the view. */
	public void populate(ArrayList filters) {
		tableModel.populate(filters);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception {
		// the filters come from the grid view, see populate(ArrayList)
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected void actionsAfterDelete() {
		if (getParentPresentationObject() != null) {
			getParentPresentationObject().setSomethingChanged(true);
		}
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ViewFilterDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new ViewFilterTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 180));
		tcm.addColumn(new TableColumn(1, 140));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	/** Entry of one filter; nothing is stored in the database from here. */
	protected class ViewFilterDialog extends JDataEntryDialog {
		public ViewFilterDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel, false);
			setTitleForm(res.getString("TitleAddFilterCriteria"));
		}

		@Override
		public JABSPresentationObject createPresentationObject() {
			JFilterCriteria filterCriteria = new JFilterCriteria();
			filterCriteria.setActualTableModel(actualTableModel);
			return filterCriteria;
		}
	}
}
