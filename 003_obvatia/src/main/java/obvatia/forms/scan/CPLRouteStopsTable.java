/*
 * Table panel that lists the route stops of the detail held by its parent frame and offers only a
 * Close button. getCollection reads the rows from the parent's current detail, while the model and
 * a four-column layout set what is shown. Cells of type Color get their own renderer. The delete
 * hook does nothing and the data-entry hook returns null, so rows can't be added, edited or
 * removed here. The Close button runs the parent's close logic and then hides the parent.
 */
package obvatia.forms.scan;

import obvatia.models.scan.CPLRouteStopsTableModel;
import obvatia.scan.JScanButton;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CPLRouteStopsTable extends JABSTablePanel {
	ABSResourceBundle res;
	CPLRouteStopsFrame parentFrame;
	JScanButton btnClose;
	public CPLRouteStopsTable(CPLRouteStopsFrame parentFrame) {
		super(true, 0);
		setTitle(res.getString("routeStops"));
		this.parentFrame = parentFrame;
		titleLabel.setFont(UIManager.getFont("ABSTitleLabel.font"));
		table.setSortingAllowed(false);
	}
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		// When the parent holds no detail, null is returned instead of a collection.
		if(parentFrame.getCpl() != null)
			return parentFrame.getCpl().getRouteStops();
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// no delete operation here
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;// no add or edit buttons here
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new CPLRouteStopsTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		// The columns map to model indexes 0 to 3, with preferred widths of 80, 80, 120 and 80
		// pixels (360 in total).
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0,80));
		tcm.addColumn(new TableColumn(1,80));
		tcm.addColumn(new TableColumn(2,120));
		tcm.addColumn(new TableColumn(3,80));
		return tcm;
	}
	@Override
	protected void configureTable() {
		table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
	}
	@Override
	protected void createFooterPanel() {
		res = ABSResourceBundle.getBundle("OutscanSortBatchForm_Res");
        btnClose = new JScanButton(121,res.getString("Close"),new CloseAction());
		btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/Ok.gif"));
		footerPanel = new JPanel(new GridLayout(1,8));

		// Three horizontal glues are added before the button, so the button takes the last cell of
		// the single grid row.
		footerPanel.add(Box.createHorizontalGlue());
		footerPanel.add(Box.createHorizontalGlue());
		footerPanel.add(Box.createHorizontalGlue());
		footerPanel.add(btnClose);
	}
	private void closeAction() {
		// The parent's close logic runs first. The frame is then hidden whether actionClose
		// returned true or false.
		parentFrame.actionClose();
		parentFrame.setVisible(false);
	}
	private class CloseAction extends AbstractAction{
		public void actionPerformed(ActionEvent ev){
			closeAction();
		}
	}
	public class MyWindowListener extends WindowAdapter {
	}
}
