/*
 * Lists the stock types in a table panel and lets the user edit and delete them. The constructor
 * sets the title and calls populate. getCollection loads the stock types from the billing manager
 * using the given selection criteria, while deleteRecord removes one through the product manager.
 * Editing goes through the nested StockTypeDialog, which shares this panel's table model and wraps
 * a JStockType form.
 */
package obvatia.forms.billing;

import obvatia.bl.garment.StockType;
import obvatia.models.billing.StockTypeTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.Frame;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class StockTypeTable extends JABSTablePanel
{

	/**
	 * Bundle for the panel title; the nested dialog loads its own copy of the same bundle.
	 */
	ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

	public StockTypeTable(Frame parent)
	{
		super(true, 98);
		setTitle(res.getString("titleStockTypes"));
		populate();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#createDataEntryDialog()
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// The dialog receives this panel's access level and table model, so it works on the same
		// rows this panel shows.
		return new StockTypeDialog(getAccessLevel(), tableModel);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#deleteRecord(long)
	 */
	@Override
	public void deleteRecord(long id) throws Exception
	{
		// Deletion goes through the product manager, while getCollection loads through the billing
		// manager.
		ProxyAppServer.getInstance().getProductMgr().genericDelete(id, StockType.class);
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableModel()
	 */
	@Override
	protected IABSTableModel initTableModel()
	{
		return new StockTypeTableModel();
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#initTableColumnModel()
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		// Shows model columns 0, 1 and 2 at widths 75, 200 and 100.
		TableColumnModel tcm = new DefaultTableColumnModel();
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 200));
		tcm.addColumn(new TableColumn(2, 100));
		return tcm;
	}

	/* (non-Javadoc)
	 * @see obvatia.swing.JABSTablePanel#getCollection(obvatia.util.SelectionCriteria)
	 */
	@Override
	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		return ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc , StockType.class);
	}

	public class StockTypeDialog extends JDataEntryDialog
	{

		ABSResourceBundle res = ABSResourceBundle.getBundle("LedgerAccntPerProduct_Res");

		public StockTypeDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel);
			// The dialog title comes from the lblLedgerAccType key, not from the panel's title
			// key.
			setTitleForm(res.getString("lblLedgerAccType"));
		}

		/* (non-Javadoc)
		 * @see obvatia.swing.JDataEntryDialog#createPresentationObject()
		 */
		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JStockType();
		}

	}
}
