/*
 * Table panel listing the products that belong to the expiration code set as the panel's parent
 * object. getCollection asks the ORS manager for those products, the print header shows the code,
 * and four columns of width 75 are defined. createDataEntryDialog returns null and deleteRecord is
 * empty.
 */
package obvatia.forms.ors;

import obvatia.bl.ors.ExpirationCode;
import obvatia.models.ors.ProductORPackTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSPrintGridHeaderRow;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class ProductORPackTable extends JABSTablePanel
{
	private ABSResourceBundle res = null;
    
	/**
	 * Constructor
	 */
	public ProductORPackTable()
	{
		super(false, 112);
		// The bundle is loaded here and reused by getHeaderForPrint.
		res = ABSResourceBundle.getBundle("ExpirationCodeForm_Res");
		setTitle(res.getString("lblProducts"));
	}

	/**
	 * Get collection
	 * @param conditions
	 * @return
	 * @throws Exception
	 */
	public Collection getCollection(SelectionCriteria conditions) throws Exception
	{
		// With no parent expiration code, ID -1 is sent to the ORS manager instead of a real code
		// ID.
		return ProxyAppServer.getInstance().getOrsMgr().getAllProductsByExpirationCode(getExpirationCode() != null ? getExpirationCode().getID(): -1, conditions);
	}

	/**
	 * Delete record
	 */
	public void deleteRecord(long id) throws Exception
	{}

	/**
	 * Create dialog
	 */
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		// Returns null rather than building an entry dialog.
		return null;
	}

	/**
	 * Initialize the table model
	 */
	protected IABSTableModel initTableModel()
	{
		return new ProductORPackTableModel();
	}

	/**
	 * Get header
	 */
	public ArrayList getHeaderForPrint()
	{
		// The list stays empty without an expiration code; otherwise it holds one row with the
		// label and the code.
		ArrayList header = new ArrayList();

		// Header is the expiration code
		if (getExpirationCode() != null)
			header.add(new ABSPrintGridHeaderRow(res.getString("lblExpirationCode"), getExpirationCode().getCode()));

		return header;
	}
	
	/**
	 * Initialize the column model
	 */
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Column model indices 0 to 3 map to the first four model columns, each 75 wide.
		tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        return tcm;
	}
	
	public ExpirationCode getExpirationCode()
	{
		// The parent object must be an ExpirationCode or null; any other type throws
		// ClassCastException.
		return (ExpirationCode) getParentObject();
	}
}
