/*
 * Table panel listing provision groups. It loads the groups as soon as it is constructed and edits
 * them in a modal dialog that shares the table's model. Reading, deleting and loading all go
 * through the product manager's generic calls with ProvisionGroup as the type. The resource bundle
 * is loaded inside initTableModel so that the title can be read straight after the superclass
 * constructor returns.
 */
package obvatia.forms.product;

import obvatia.bl.product.ProvisionGroup;
import obvatia.models.product.ProvisionGroupTableModel;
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

public class ProvisionGroupTable extends JABSTablePanel 
{
	/**
	 * The field has no initializer because initTableModel assigns it; an initializer would run
	 * after that and replace its value.
	 */
	protected ABSResourceBundle res;
    public ProvisionGroupTable(Frame f) 
    {
        super(true, 111);
        setTitle(res.getString("titleProvisionGroup"));
        // The rows are loaded right away, so the panel shows data without waiting for a refresh.
        populate();
    }

	@Override
	public Collection getCollection(SelectionCriteria conditions) throws Exception 
    {
        return ProxyAppServer.getInstance().getProductMgr()
                .genericGetAll(conditions, ProvisionGroup.class);
    }

	@Override
    public void deleteRecord(long id) throws Exception 
    {
        ProxyAppServer.getInstance().getProductMgr()
                .genericDelete(id, ProvisionGroup.class);
    }

    @Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception 
    {
        // The dialog is given the table's own model, so entries it saves show up in this table.
        return new ProvisionGroupDialog(getAccessLevel(), tableModel);
    }

    
    private class ProvisionGroupDialog extends JDataEntryDialog 
    {
    	public ProvisionGroupDialog(int accessLevel, IABSTableModel myModel) throws Exception 
    	{
    		// The third argument is passed through to JDataEntryDialog as given.
    		super(accessLevel, myModel, true);
            setTitleForm("ProvisionGroup");
        }

		@Override
        protected JABSPresentationObject createPresentationObject() 
        {
        	return new JProvisionGroup();
        }
    }

	/**
	 * Also loads the resource bundle, since the title is set right after the super constructor.
	 */
	@Override
	protected IABSTableModel initTableModel() 
	{
		res = ABSResourceBundle.getBundle("ProvisionGroup_Res");
		return new ProvisionGroupTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() 
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
        // The first four columns are 75 pixels wide, and the last column takes 361, for 661 pixels
        // in total.
        tcm.addColumn(new TableColumn(0, 75));
        tcm.addColumn(new TableColumn(1, 75));
        tcm.addColumn(new TableColumn(2, 75));
        tcm.addColumn(new TableColumn(3, 75));
        tcm.addColumn(new TableColumn(4, 361));
        return tcm;
	}
}
