/*
 * Shows a single 350-pixel column with no title label and no footer, backed by the direct-issue
 * pool contents model. getCollection supplies no data, and the approved count is the number of
 * rows in the model's data array.
 */
package obvatia.forms.scan;

import obvatia.models.scan.MultiReadDirectIssuePoolBatchContentsTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadReceiveInStockContentsTable extends MultiReadBatchContentsTable {

	public MultiReadReceiveInStockContentsTable(Frame frame) {
		super(frame, 0);
		
		titleLabel.setVisible(false);
		removeFooter();
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		tcm.addColumn(new TableColumn(0, 350));
		
		return tcm;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadDirectIssuePoolBatchContentsTableModel();
	}

	@Override
	public Collection<?> getCollection(SelectionCriteria conditions)
			throws Exception {
		return null;
	}

	@Override
	public long getNoOfApprovedItems() {
		// Every row counts as approved; for example, three rows in the data array give 3.
		return getTableModel().getDataArray().size();
	}

	@Override
	protected void createAddToolPanel() {
	}

	@Override
	protected boolean isSwitchToolBarOrder() {
		return false;
	}
}
