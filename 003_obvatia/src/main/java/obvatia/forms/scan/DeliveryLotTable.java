/*
 * Shows the detail lines of one delivery lot in twelve columns, loaded from the scan manager by ID
 * code, delivery date, lot number and sequence number. Callers set these four values through the
 * setters before the table is populated, and getCollection passes them as they stand. The table
 * builds no details dialog, deletes nothing and ignores selection changes. Its last column is
 * drawn green for zero and red otherwise.
 */
package obvatia.forms.scan;

import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.models.scan.DeliveryLotTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.SelectionCriteria;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DeliveryLotTable extends JABSTablePanel implements ListSelectionListener
{
	private ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanDeliveryLotForm_Res");

	/**
	 * Filter values read only by getCollection; strings left unset stay null and the date stays 0.
	 */
	private long deliveryDate;
	private String lotNr;
	private String sequenceNr;
	private String idCode;
	
	public DeliveryLotTable()
	{
		super(true, 112);
		
		setTitle(res.getString("titleDeliveryLotContents"));
	}
	
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Twelve columns of width 50, model indexes 0 to 11; configureTable colours the last one.
		TableColumnModel tcm = new DefaultTableColumnModel();
		int index = 0;
		
		tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        tcm.addColumn(new TableColumn(index++,  50));
        
		return tcm;
	}
	
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// No dialog is built for these rows.
		return null;
	}
	
	@Override
	protected IABSTableModel initTableModel()
	{
		return new DeliveryLotTableModel();
	}
	
	@Override
	public Collection<DeliveryLoadDetail> getCollection(SelectionCriteria conditions) throws Exception
	{
		return ProxyAppServer.getInstance().getScanMgr().getDeliveryLots(idCode, deliveryDate, lotNr, sequenceNr);
	}
	
	@Override
	public void deleteRecord(long id) throws Exception
	{ }
	
	/**
	 * Required by ListSelectionListener; selection changes have no effect.
	 */
	public void valueChanged(ListSelectionEvent e)
	{ }
	
	public void setDeliveryDate(long deliveryDate)
	{
		this.deliveryDate = deliveryDate;
	}

	public void setLotNr(String lotNr)
	{
		this.lotNr = lotNr;
	}

	public void setSequenceNr(String sequenceNr)
	{
		this.sequenceNr = sequenceNr;
	}

	public String getIdCode()
	{
		return idCode;
	}

	public void setIdCode(String idCode)
	{
		this.idCode = idCode;
	}
	
	// Colours the cell green when the value is 0, red otherwise
	private static class MyToDoColorCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
		{
			// A null cell is shown blank. setBackground(null) clears the colour that the previous
			// cell left on this reused renderer.
			if (value == null)
			{
				setBackground(null);
				Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);
				return comp;
			}
			
			// Non-null values must be Integer, or the cast throws ClassCastException. For example,
			// 0 gives green, while 3 or -1 gives red.
			if (((Integer) value).intValue() == 0)
				setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
			else
				setBackground(ABSStyleProperties.NEW_RED_COLOR);
				
			// setBackground is called first because DefaultTableCellRenderer keeps it as the
			// unselected background, which super applies; a selected cell still shows the table's
			// selection colour.
			Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

			return comp;
		}
	}
	
	@Override
	protected void configureTable()
	{
		// Index 11 is the twelfth and last column defined in initTableColumnModel.
		table.setCellRenderer(11, new MyToDoColorCellRenderer());
	}
}
