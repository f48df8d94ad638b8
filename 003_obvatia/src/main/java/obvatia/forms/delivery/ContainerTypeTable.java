/*
 * Maintains container types in a table panel that loads all of them through genericGetAll and
 * deletes by ID through genericDelete. Records open in the inner ContainerTypeDialog, which shows
 * a JContainerType. The third column uses a renderer that right-aligns numbers. It formats them
 * with exactly as many decimals as the WEIGHTDECIMALSMANUALINPUT setting gives, falling back to 2.
 */
package obvatia.forms.delivery;

import obvatia.bl.delivery.ContainerType;
import obvatia.models.delivery.ContainerTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.awt.Frame;
import java.text.NumberFormat;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ContainerTypeTable extends JABSTablePanel {

	ABSResourceBundle res = ABSResourceBundle.getBundle("ContainerType_Res");

	int decimals;

	public ContainerTypeTable(Frame parent) {
		super(true, 111);
		setTitle(res.getString("titleContainerTypes"));
		// The table is populated before decimals is read; the renderer reads the field each time
		// it paints, so cells painted later use the setting.
		populate();
		// The default of 2 stays in effect when the setting lookup throws; the error is passed to
		// the handler and construction continues.
		decimals = 2;
		// retrieve setting for decimals: might influence appearance of table slightly
		try {
			decimals = ProxyAppServer.getInstance().getIntegerSettingValue("WEIGHTDECIMALSMANUALINPUT");
		} catch (Exception e) {
			ExceptionHandler.handle(e);
		}
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return new ContainerTypeDialog(getAccessLevel(),tableModel);
	}
	
	public void deleteRecord(long id) throws Exception {
		ProxyAppServer.getInstance().getDeliveryMgr().genericDelete(id, ContainerType.class);
	}
	
	protected IABSTableModel initTableModel() {
		return new ContainerTypeTableModel();
	}
	
	protected TableColumnModel initTableColumnModel() {
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		// Only model column 2 gets the number renderer, which expects Double values.
		TableColumn tc = new TableColumn(2,80);
		tc.setCellRenderer(new MyCellRenderer());
		tcm.addColumn(tc);
		return tcm;
	}
	
	
	public Collection getCollection(SelectionCriteria sc) throws Exception {
		return ProxyAppServer.getInstance().getDeliveryMgr().genericGetAll(sc, ContainerType.class);
	}

	public class ContainerTypeDialog extends JDataEntryDialog {
		public ContainerTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception {
			super(accessLevel, myModel);
			setTitleForm(res.getString("titleContainerType"));
		}
		protected JABSPresentationObject createPresentationObject() {
			return new JContainerType();
		}
	}
	
	private class MyCellRenderer extends DefaultTableCellRenderer {
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// right align numbers
			this.setHorizontalAlignment(SwingConstants.RIGHT);
			// A null value is drawn as an empty string and any tooltip is cleared.
			if (value==null) {
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				this.setToolTipText(null);
				return comp;
			}
			Double amount = (Double) value;
			// Minimum and maximum fraction digits are both set to decimals, so with 2 the value
			// 3.5 appears as 3.50 and 1.234 as 1.23 in the default locale.
			NumberFormat numberFormat = NumberFormat.getInstance();
    		numberFormat.setMaximumFractionDigits(decimals);
    		numberFormat.setMinimumFractionDigits(decimals);
           	Component comp = super.getTableCellRendererComponent(table, numberFormat.format(amount.doubleValue()), 
					isSelected,	hasFocus, row, col);
			return comp;
		}
	}
}
