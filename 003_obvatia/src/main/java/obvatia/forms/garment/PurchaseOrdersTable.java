/*
 * Lists the purchase orders of one stockroom in a Swing table with multi-row selection.
 * populate(StockRoom) stores the stockroom and either clears the rows or reloads them through
 * getCollection, which fetches PurchaseOrderHeader records from the garment manager filtered on
 * the stockroom ID and the code value "05". Deleting a row calls the garment manager's deletion
 * for that ID. Selection changes call an empty hook that subclasses can override, and Color cells
 * are drawn as plain swatches.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.StockRoom;
import obvatia.models.garment.PurchaseOrdersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PurchaseOrdersTable extends JABSTablePanel implements ListSelectionListener
{
	ABSResourceBundle res =	ABSResourceBundle.getBundle("Purchasing_Res");

	private StockRoom stockRoom;

	private JABSPresentationObject presOb;

	public PurchaseOrdersTable(JABSPresentationObject presObj)	{
		super(true, 127, true, true, false);
		presOb = presObj;

		setTitle(res.getString("titlePurchaseOrders"));

		// Set custom table selection mode
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
	}

	/**
	 * Refreshes the buttons in the toolbar
	 */
	protected void	refreshToolbar()
	{
		super.refreshToolbar();
		// The flag passed to the inherited adjustment is true only at access level 1.
		super.adjustToolbarButtons(getAccessLevel() == 1);
	}

	/**
	 * Create data entry dlg(must be implemented)
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new PurchaseOrderDialog(getAccessLevel(), getTableModel());
	}


	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getGarmentMgr().deletePurchaseOrderHeaderAndCleanWOL(id);
	}


	protected IABSTableModel initTableModel()
	{
		return new PurchaseOrdersTableModel(true);
	}


	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();

		// The order of the calls is the display order of the model columns: 0, 1, 16, 17, 9, then
		// 2, all at width 100.
		tcm.addColumn( new TableColumn(0, 100));
		tcm.addColumn( new TableColumn(1, 100));
		tcm.addColumn( new TableColumn(16, 100));
		tcm.addColumn( new TableColumn(17, 100));
		tcm.addColumn( new TableColumn(9, 100));
		tcm.addColumn( new TableColumn(2, 100));

		return tcm;
	}


	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// Without a stockroom no server call is made and null is returned.
		if (stockRoom == null)
			return null;

		if (sc == null)
			sc = new SelectionCriteria();

		// Both conditions are added to the caller's criteria object when one is given, so they are
		// combined with any conditions it already holds.
		sc.addCondition("stockRoom", 1, Long.valueOf(stockRoom.getID()),
						9);
		sc.addCondition("code", 1, "05",
											9);

		return ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc,
			PurchaseOrderHeader.class);
	}


	/**
	 * The field is set before populate() because getCollection reads it; a null stockroom clears
	 * the rows without calling the server.
	 */
	public void populate(StockRoom stockRoom)
	{
		this.stockRoom = stockRoom;
		super.setParentObject(stockRoom);

		if (stockRoom == null)
			tableModel.removeAllRows();
		else
			populate();
	}


   /**
   * Returns a list of ABSPrintGridHeaderRow object for printing(must be implemented)
   */
   public ArrayList getHeaderForPrint()
   {
      ArrayList header = new ArrayList();

      // The stockroom header row is added only when a stockroom is set; otherwise the header list
      // is empty.
      if (stockRoom != null)
      header.add(new ABSPrintGridHeaderRow(res.getString("cmbStockRoom"),
                                           stockRoom.getCode(), stockRoom.getName()));
      return header;
   }


   /**
    * Notifies this listener that the value of the selection in the table has	changed.
    * Here it's used to maintain button states.
    */
   public void valueChanged(ListSelectionEvent e)
   {
	  enableSomeButtons();
   }


   /**
    * Hook for enabling/disabling buttons; does nothing here
    */
   protected void enableSomeButtons()
   {}


   /**
	 * gets an error message to be displayed,
	 * when the current row cannot be deleted
	 * @return a String with a warning message
	 */
	public String getDeleteErrorMessage()
	{
		return res.getString("msgYouNeedToRegenerate");
	}


	/**
	 * gets the parent presentation object
	 * @return the parent presentation object
	 */
	public JABSPresentationObject getParentPresObj()
	{
		return presOb;
	}

        protected void configureTable()
        {
          table.setDefaultRenderer(Color.class, new MyColorCellRenderer());
        }

        private class MyColorCellRenderer extends DefaultTableCellRenderer
        {
          public Component getTableCellRendererComponent(JTable table, Object value,
              boolean isSelected, boolean hasFocus, int row, int col)
          {
            // Unselected cells show the Color value and selected cells the selection colour; the
            // empty string keeps the cell free of text.
            setBackground((Color)value);
            Component comp = super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, col);

            return comp;
          }
        }
}
