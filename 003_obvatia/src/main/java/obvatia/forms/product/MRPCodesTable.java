/*
 * Lists MRPCodes with a checkbox that narrows the list to active codes; toggling it re-runs
 * populate, and getCollection turns the checkbox into a criteria condition before loading through
 * the product manager. Deletion is guarded: actionsBeforeDelete asks the server whether any
 * product still uses the code and aborts with an error dialog if so, and only otherwise does the
 * delete reach deleteMRPCode. The resource bundle is assigned in createGrid rather than at
 * declaration.
 */
package obvatia.forms.product;

import obvatia.bl.product.MRPCode;
import obvatia.models.product.MRPCodesTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Title:        MRPCodesTable.java
 * Description:  Table for MRPCodes 
 * <p>
 *
 */
public class MRPCodesTable extends JABSTablePanel
{
	/** Localized resources */
	private ABSResourceBundle res;
	/** Checkbox to show/hide all but Active MRPCodes */
	private JABSCheckBox cbShowOnlyActive;
	
	/**
	 * Creates a table with the MRPCode
	 * @param parent
	 * 		The parent of this Frame used when opening new Dialogs 
	 */
	public MRPCodesTable(Frame parent)
	{
		super(false, 111);
		// res is only assigned in createGrid, so this lookup depends on createGrid having run
		// during the superclass constructor.
		setTitle(res.getString("titleMRPCodes"));
		populate();
	}

	/** 
	 * Performs default component creation, while adding the resources bundle
	 */
	protected void createGrid()
	{
		super.createGrid();
		res = ABSResourceBundle.getBundle("MRPCode_Res");		
	}

	protected void createAddToolPanel()
	{
		cbShowOnlyActive = new JABSCheckBox();
		cbShowOnlyActive.setText(res.getString("cbShowOnlyActive"));
		cbShowOnlyActive.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent event)
			{
				populate();
			}
		});
		// Now create the addToolPanel
		addToolPanel = new JPanel();
		addToolPanel.setLayout(new BorderLayout());
		addToolPanel.add(cbShowOnlyActive, BorderLayout.CENTER);
	}

	public Collection getCollection(SelectionCriteria sc) throws Exception
	{
		// A null argument is replaced with fresh criteria; a non-null one is changed in place, so
		// the caller's object gains the active condition too.
		if(sc == null)
		{
			sc = new SelectionCriteria();
		}
		// Show only the Active ones?
		if(cbShowOnlyActive.isSelected())
		{
			sc.addCondition(
				"ACTIVE", 
				1, 
				"Y", 
				9);
		}
		return ProxyAppServer.getInstance().getProductMgr().getAllMRPCodes(sc);
	}

	protected boolean actionsBeforeDelete(Object obj) throws Exception
	{
		long id = ((MRPCode)obj).getID();
		// Returning false below stops the delete, so a code that products still reference stays in
		// the database.
		if(ProxyAppServer.getInstance().getProductMgr().
			existsProductsHavingThisMRPCode(id, false))
		{
			JOptionPane.showMessageDialog(
				this, 
				res.getString("stillExistsProductsUsingThisMRPCode"),
				res.getString("Error"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return super.actionsBeforeDelete(obj);
	}

	public void deleteRecord(long id) throws Exception
	{
		ProxyAppServer.getInstance().getProductMgr().deleteMRPCode(id);
	}

	protected IABSTableModel initTableModel()
	{
		return new MRPCodesTableModel();
	}

	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// Four columns, mapped to model indices 0 to 3, each with its preferred width in pixels.
		tcm.addColumn(new TableColumn(0, 75));
		tcm.addColumn(new TableColumn(1, 80));
		tcm.addColumn(new TableColumn(2, 100));
		tcm.addColumn(new TableColumn(3, 80));
		return tcm;
	}

	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new MRPCodeDialog(getAccessLevel(), tableModel);
	}
	
}
