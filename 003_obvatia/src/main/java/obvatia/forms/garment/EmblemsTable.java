/*
 * Shows the lines of one emblem template as a child grid, filled from a list the caller hands to
 * populate rather than from a query. That is why getCollection returns null and actionRefreshGrid
 * does nothing. Deleting a row removes the line on the server through deleteRecord, while adds and
 * edits open EmblemsDialog hosting JEmblem. Amounts are formatted with the decimals the caller
 * sets through setDecimals, and the print header uses the parent emblem template's code and
 * description.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.models.garment.EmblemsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class EmblemsTable extends JABSTablePanel {

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
	int decimals;

	public EmblemsTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setTitle(res.getString("titleEmblems"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
    setParentPresentationObject(parentDataEntryForm);
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new EmblemsDialog(getAccessLevel(), tableModel);
	}

	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getGarmentMgr().deleteEmblemTemplateLine(id);
	}

	protected IABSTableModel initTableModel() {
		return new EmblemsTableModel();
	}

	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 90));
		tcm.addColumn(new TableColumn(1, 90));
		tcm.addColumn(new TableColumn(2, 150));
		// Model column 20 is shown fourth, between model columns 2 and 3.
		tcm.addColumn(new TableColumn(20, 150));
		tcm.addColumn(new TableColumn(3, 150));
		tcm.addColumn(new TableColumn(4, 90));
		return tcm;
	}

	protected void configureTable() {
		table.setCellRenderer(4, new AmountCellRenderer());
	}

	public void actionRefreshGrid() {}

	public void populate(ArrayList data) {
		// The cast needs the model built by initTableModel to be an ABSPOChildTableModel, or it
		// throws ClassCastException.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel)tableModel;
		poChildTM.populate(data);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
  {
    return null;
  }
	
	public class EmblemsDialog extends JDataEntryDialog
	{
		public EmblemsDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super (accessLevel, myModel, true);
      setTitleForm(res.getString("titleEmblem"));
    }

		protected JABSPresentationObject createPresentationObject() {
			return new JEmblem();
		}
  }

  public ArrayList getHeaderForPrint() {
    ArrayList header = new ArrayList();
    // The parent object must be a set EmblemTemplate; its code and description form the single
    // header row.
    EmblemTemplate et = (EmblemTemplate)getParentObject();
    header.add(new ABSPrintGridHeaderRow(res.getString("lblEmblem_Template"), et.getCode(), et.getDescription()));
    return header;
  }
  
	public void setDecimals(int decimals) {
		// Renderers read this field at paint time, so it should be set before the grid paints;
		// until then amounts show no fraction digits.
		this.decimals = decimals;
	}

	class AmountCellRenderer extends DefaultTableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int col) {
			// This formats amounts the same way as the template grid's renderer, but reads this
			// table's own decimals.
			setHorizontalAlignment(SwingConstants.RIGHT);

			if(value == null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus,row,col);
				setToolTipText(null);
				return comp;
			} else {
				Double amount = (Double)value;
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(decimals);
				numberFormat.setMinimumFractionDigits(decimals);
				Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), isSelected, hasFocus,row,col);
				return comp;
			}
		}
	}
}
