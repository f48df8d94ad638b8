/*
 * Shows the contents of one multi-read scan batch in a three-column grid with sorting switched off
 * and no footer or title label. The batch is the one whose ID was passed to
 * setMultiReadScanBatchID. Each load asks the application server's scan manager for that batch's
 * contents and ignores the selection criteria. Two renderers draw String and Timestamp cells the
 * same way: striped row backgrounds, and a red row with white text whenever the model's hidden
 * fourth column holds a positive Long.
 */
package obvatia.forms.scan;

import obvatia.models.scan.MultiReadInscanContinuousBatchContentsTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTable;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class MultiReadRFLContinuousBatchContentsTable extends MultiReadBatchContentsTable {
	
	/**
	 * Batch whose contents getCollection fetches; it stays 0 until the setter is called, so set it
	 * before the table loads data or ID 0 is requested.
	 */
	protected long multiReadScanBatchID;


	public MultiReadRFLContinuousBatchContentsTable() {
		super(null, 32);

		removeFooter();
		titleLabel.setVisible(false);
	}
	
	@Override
	protected void configureTable() {
		table.setRowHeight(22);
		
		// Default renderers are chosen by cell class, so only String and Timestamp cells get the
		// exception highlighting; other types keep the table's existing renderers.
		table.setDefaultRenderer(String.class, new MyDefaultRenderer());
		table.setDefaultRenderer(Timestamp.class, new TimestampRenderer());
		table.setSortingAllowed(false);
		table.addSortCriteria(0, false, false);
	}
	
	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {

		return ProxyAppServer.getInstance().getScanMgr().getBatchContentsForInscanContinuous(multiReadScanBatchID);
	}

	@Override
	public void deleteRecord(long id) throws Exception {
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new MultiReadInscanContinuousBatchContentsTableModel();
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		return null;
	}
	
	@Override
	protected void createAddToolPanel() {
		if (res == null) {
			res = ABSResourceBundle.getBundle("MultiReadScan_Res");
		}

		addToolPanel = new JPanel();
		
		JLabel lblTitle = new JLabel(res.getString("MultiReadInscanContinuous_Scan_Log"));
		lblTitle.setFont(new Font("Arial", Font.PLAIN, 22));
		addToolPanel.add(lblTitle);
	}
	
	@Override
	protected boolean isSwitchToolBarOrder() {
		return true;
	}
	
	@Override
	protected TableColumnModel initTableColumnModel() {
		// Only model columns 0 to 2 are added, so column 3, which both renderers read for the
		// exception ID, stays in the model but is never shown.
		TableColumnModel tcm = new DefaultTableColumnModel();
		
		TableColumn c1 = new TableColumn(0, 200);
		tcm.addColumn(c1);
		
		TableColumn c2 = new TableColumn(1, 250);
		tcm.addColumn(c2);
		
		TableColumn c3 = new TableColumn(2, 350);
		tcm.addColumn(c3);
		
		return tcm;
	}
	
	public long getMultiReadScanBatchID() {
		return multiReadScanBatchID;
	}
	
	public void setMultiReadScanBatchID(long multiReadScanBatchID) {
		this.multiReadScanBatchID = multiReadScanBatchID;
	}
	
	@Override
	public long getNoOfApprovedItems() {
		return ((MultiReadInscanContinuousBatchContentsTableModel)getTableModel()).getNoOfApprovedItems();
	}
	
	@Override
	public Object getColumnFooterValueFromSelectedRows(int columnIndex) {
		return ((MultiReadInscanContinuousBatchContentsTableModel)getTableModel()).getColumnFooterValue(columnIndex);
	}
	
	@Override
	public boolean actionDestroy() {
		// The superclass teardown runs first and its result is returned unchanged; the grid layout
		// is stored afterwards whatever that result is.
		boolean superDestroy = super.actionDestroy();	
		storeDefaultGridInfo();
		
		return superDestroy;
	}
	
	@Override
	public boolean actionDestroy(boolean poolJPO) {
		boolean superDestroy = super.actionDestroy(poolJPO);
		storeDefaultGridInfo();
		
		return superDestroy;
	}

	class MyDefaultRenderer extends DefaultTableCellRenderer {
		
		public MyDefaultRenderer() {
			super();
		}	
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int vColIndex) {
			// A new label for each call, so nothing from the previous cell carries over;
			// isSelected and hasFocus are ignored, so selection does not change the colours.
			JLabel lbl = new JLabel();
			
			lbl.setText( value != null? value.toString() : "");
			
			lbl.setFont(new Font("Arial", Font.PLAIN, 15));
			lbl.setForeground(Color.BLACK);
			lbl.setOpaque(true); // this is essential!
			// JLabel is not opaque by default, so without setOpaque its background would not be
			// painted; even rows (0, 2, 4) take the look-and-feel's alternate background and odd
			// rows are white.
			lbl.setBackground(rowIndex % 2 == 0? UIManager.getColor("ABSTable.alternateBackground"): Color.WHITE);
			
			JABSTable absTable = null;
			if (table instanceof JABSTable) {
				absTable = (JABSTable)table;
			}
			
			// For a plain JTable the exception lookup is skipped and only the striped colours
			// apply.
			if (absTable != null) {
				// column 3 holds the multi-read exception id
				Object valueAt = absTable.getModel().getValueAt(rowIndex, 3);				
				boolean isRED = false;
				
				if (valueAt != null) {
					// The cast requires column 3 to hold a Long; a value such as 7 turns the row
					// red, while 0 or a negative value keeps the stripe colour.
					long multiReadExceptionID = (Long) valueAt;
					isRED = isRED || multiReadExceptionID > 0;
				}
				
				if (isRED) {
					lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					lbl.setForeground(Color.WHITE);
				}
			}
			
			return lbl;
		}
	}
	
	
	protected class TimestampRenderer extends DefaultTableCellRenderer{
		
		public TimestampRenderer() {
			super();
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int rowIndex, int vColIndex) {
			JLabel lbl = new JLabel();
			
			// A new medium-style date and time formatter in the default locale is built for each
			// cell; null shows as empty text, as in the String renderer.
			lbl.setText( value != null?DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(value) : "");
			
			lbl.setFont(new Font("Arial", Font.PLAIN, 15));
			lbl.setForeground(Color.BLACK);
			lbl.setOpaque(true); // this is essential!
			lbl.setBackground(rowIndex % 2 == 0? UIManager.getColor("ABSTable.alternateBackground"): Color.WHITE);
			
			JABSTable absTable = null;
			if (table instanceof JABSTable) {
				absTable = (JABSTable)table;
			}
			
			if (absTable != null) {
				// column 3 holds the multi-read exception id
				Object valueAt = absTable.getModel().getValueAt(rowIndex, 3);				
				boolean isRED = false;
				
				if (valueAt != null) {
					long multiReadExceptionID = (Long) valueAt;
					isRED = isRED || multiReadExceptionID > 0;
				}
				
				if (isRED) {
					lbl.setBackground(ABSStyleProperties.NEW_RED_COLOR);
					lbl.setForeground(Color.WHITE);
				}
			}
			
			return lbl;
		}
	}
	
}
