/*
 * Builds a Swing form that shows a shipment list's number, a two-option radio group and a related
 * work orders table. The radio group switches the customer search field between "all customers"
 * (disabled and cleared) and "single customer" (enabled). The parent-taking constructor picks its
 * current object from the parent's counter table selection. jbInit calls initialize to create the
 * components, then lays them out. mapObjectToScreen fills the number field. getCustomerID turns
 * the radio and search state into a customer ID, or -1.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ShipmentList;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JDeliveryToCustomer extends JABSPresentationObject
{
    ABSResourceBundle res;
    
    protected JPanel mainPanel;
	 protected WorkOrdersStatusControlTable workOrderTable;
	 protected JLabel lblShipmentList;
	 protected JABSRedisplayField txtShipmentList;
	 protected ABSRBBtnGroup rbCustomerSelection;
	 protected JLabel lblCustomer;
	 protected JABSCustomerSearchField srfCustomer;

    /**
     * Set only by the constructor and never read afterwards in this class.
     */
    private JABSPresentationObject parentDataEntryForm;
    private RelatedWorkOrdersTable relatedWorkOrdersTable;

    public JDeliveryToCustomer()
    {
        this(null);
    }

    /**
     * The parent's counter table selection must be a ShipmentList, or the cast throws
     * ClassCastException; with a null parent no current object is set.
     */
    public JDeliveryToCustomer(JABSPresentationObject parentDataEntryFormArg)
    {
        parentDataEntryForm=parentDataEntryFormArg;
        if (parentDataEntryFormArg!=null)
        {
            setCurrentObject((ShipmentList) parentDataEntryFormArg.getTableForCounter().getSelectedObject());
        }
    }

    protected void jbInit()
    {
        initialize();
        
        // Header grid layout: row 1 holds the label and the number field, and row 2 holds both
        // radio buttons in columns 1 and 2 with the search field in column 3.
        int row=1;
        ABSGridBagPanel headerPanel=new ABSGridBagPanel();
        JPanel mainPanel=new JPanel(new FlowLayout(FlowLayout.LEFT));

        headerPanel.addComponent(lblShipmentList,row,1);
        headerPanel.addComponent(txtShipmentList,row,2);
        
        headerPanel.addComponent(rbCustomerSelection.getRBButton(1),++row,1);
        headerPanel.addComponent(rbCustomerSelection.getRBButton(2),row,2);
        headerPanel.addComponent(srfCustomer,row,3);
        
        
        mainPanel.add(headerPanel);
        this.setLayout(new BorderLayout());
        this.add(mainPanel,BorderLayout.NORTH);
        this.add(relatedWorkOrdersTable,BorderLayout.CENTER);
    }

	public void initialize() {
		res=ABSResourceBundle.getBundle("ShipmentListStatusControl_Res");
		lblShipmentList=new JLabel();
		lblShipmentList.setText(res.getString("lblShipmentListNo"));
		txtShipmentList=new JABSRedisplayField();
		txtShipmentList.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
		lblShipmentList.setLabelFor(txtShipmentList);
		
		// Option value 1 means all customers and 2 means a single customer; selecting 1 here
		// starts the form in "all" mode.
		rbCustomerSelection=new AllRBBtnGroup_DeliveryToCustomer().createABSRBBtnGroup();
        rbCustomerSelection.setSelectedValue(1);
        // Any property change on the group re-runs setRB, keeping the search field's enabled state
        // in step with the selection.
        rbCustomerSelection.addPropertyChangeListener(new RBCustomerChangeListener());
		srfCustomer=new JABSCustomerSearchField();

        relatedWorkOrdersTable=new RelatedWorkOrdersTable(this);
        relatedWorkOrdersTable.setTitle(res.getString("titleRelatedWorkOrdersTable"));
		relatedWorkOrdersTable.adjustToolbarButtons(true,1);
	}

	protected void mapObjectToScreen(PersistentObject po)
	{
	    // Runs before the null check, so the search field is disabled in "all" mode even when
	    // there is no object to show.
	    if(rbCustomerSelection.getSelectedValue() == 1){srfCustomer.setEnabled(false);} 
		if (po == null)return;
		ShipmentList shipmentList=(ShipmentList) po;
        // The number is shown as plain decimal text, e.g. 1205 becomes "1205".
        txtShipmentList.setText(Long.toString(shipmentList.getShipmentListNumber()));
        relatedWorkOrdersTable.populate(null);
	}
	protected void mapScreenToObject(PersistentObject po)
	{
	    if(rbCustomerSelection.getSelectedValue() == 1){srfCustomer.setEnabled(false);} 
		if (po == null) return;
	}

	public void load()
   {
   }
   
	public void actionDestroy()
    {
        super.actionDestroy();
    }
    
    /**
     * Checks run in order and short-circuit: a disabled field ("all" mode), "?" or empty text each
     * give -1; only otherwise is the selected customer's ID read.
     */
    protected long getCustomerID()
    {
        if(srfCustomer.isEnabled() && !srfCustomer.getText().equals("?") && !srfCustomer.getText().equals(""))return srfCustomer.getSelectedCustomer().getID();
        else return -1;
    }

    public void setRbCustomerSelection(ABSRBBtnGroup rbCustomerSelection )
    {
        this.rbCustomerSelection = rbCustomerSelection;
    }

    public ABSRBBtnGroup getRbCustomerSelection()
    {
        return rbCustomerSelection;
    }
            
    /**
     * An inner, non-static class because its constructor reads res, so res must already be loaded;
     * initialize does this before building the group. Index 0 pairs value 1 with the "all" text,
     * and index 1 pairs value 2 with the "single customer" text.
     */
    public class AllRBBtnGroup_DeliveryToCustomer extends ABSRBBtnGroupModel
    {
        AllRBBtnGroup_DeliveryToCustomer()
        {
            optionValues=new int[2];
            optionText=new String[2];
            
            optionValues[0]=1;
            optionText[0]=res.getString("lblAll");
            optionValues[1]=2;
            optionText[1]=res.getString("lblSingleCustomer");
        }
    }
    
    private class RBCustomerChangeListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            setRB();
            return;
        }
    }
    /**
     * Clearing the field when switching to "all" drops any earlier customer selection; every other
     * value just enables the field again.
     */
    private void setRB()
    {
        if(rbCustomerSelection.getSelectedValue() == 1){srfCustomer.setEnabled(false);srfCustomer.clearField();}
        else {srfCustomer.setEnabled(true);}
    }
}
