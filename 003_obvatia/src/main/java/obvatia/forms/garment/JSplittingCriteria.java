/*
 * Shows the split criteria of a purchase order header inside a dialog and writes the editable ones
 * back. It loads and stores nothing itself: load returns null and store, create and remove are
 * empty, so the header comes from whatever becomes the current object. getMode() sets what may
 * change: in mode 1 the priority, executed-by, reason code and phased-delivery controls are
 * enabled and the order's business unit is shown, while mode 2 shows the creation business unit.
 * In mode 1, choosing a priority reloads the reason codes filtered by that priority. The Close
 * button disposes the dialog passed to the constructor.
 */
package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.plant.BusinessUnitComboBox;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class JSplittingCriteria extends JABSPresentationObject
{
    ABSResourceBundle res;

    private JLabel lblPriority;
    private JLabel lblCreationBU;
    private JLabel lblExecutedBy;
    private JLabel lblCustomer;
    private JLabel lblRequestedDeliveryDate;
    private JLabel lblReasonCode;
    private JLabel lblAllowPhasedDelivery;
    
    private JComboBox cmbExecutedBy;
    private OrderPriorityComboBox cmbPriority;
    private BusinessUnitComboBox cmbCreationBU;
    private JABSCustomerSearchField srfCustomer;
    private ReasonCodeComboBox cmbReasonCode;
    private JABSDateField dfRequestedDeliveryDate;
    private JABSCheckBox cbAllowPhasedDelivery;
    
    private JABSButton btnClose;
    
    ABSSimpleDialog dlg;


    public JSplittingCriteria()
    {
        // Builds the panel with no owning dialog; the Close handler uses whatever dialog was
        // passed in.
        this(null);
    }

    public JSplittingCriteria(ABSSimpleDialog dlg)
    {
        super();
        // It starts with no current object; mapObjectToScreen returns early on null, so the
        // widgets stay empty until a header is set.
        setCurrentObject(null);
        this.dlg = dlg;
    }

    protected void mapObjectToScreen(PersistentObject obj)
    {
        PurchaseOrderHeader poh = (PurchaseOrderHeader)obj;
        if(poh == null)
            return;
        
        cmbPriority.setSelectedItem(poh.getOrderPriority());
        //Priority can only be changed in split mode
        cmbPriority.setEnabled(getMode() == 1);
        //Set Back Color for the new Priority Color
        if(cmbPriority != null && cmbPriority.getSelectedItem() != null){
            // The background takes the loaded priority's hex colour; the priority listener does
            // not repaint it, so it reflects the priority shown when the record was displayed.
            cmbPriority.setBackGroundColor(ABSUtil.getColorFromHexaValue(((OrderPriority)cmbPriority.getSelectedItem()).getPriorityColor()));
        }
        //CreationBU
        if(getMode() == 2){
            // In mode 2 the stored creation business unit is shown; in mode 1 the order's own
            // business unit is shown; any other mode leaves the selection unchanged.
            cmbCreationBU.setSelectedItem(poh.getCreationBusinessUnit());
        }else if(getMode() == 1){
            cmbCreationBU.setSelectedItem(poh.getBusinessUnit());
        }
        // The business unit is always read-only, yet mapScreenToObject writes its selection into
        // the creation business unit, so in mode 1 the order's business unit becomes the creation
        // business unit.
        cmbCreationBU.setEnabled(false);

        //Executed By
        if(poh.getExecutedBy() == 1)
            cmbExecutedBy.setSelectedItem(res.getString("Internal"));
        // 1 selects Internal and 2 selects External, mirroring the index+1 used when saving; any
        // other stored value leaves the previous selection in place.
        if(poh.getExecutedBy() == 2)
            cmbExecutedBy.setSelectedItem(res.getString("External"));
        cmbExecutedBy.setEnabled(getMode() == 1);

        //Customer
        try{
            // The customer is reloaded by the split customer link's ID; any exception, including a
            // null link, is swallowed and the field keeps its earlier value.
            Customer c = (Customer)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(poh.getSplitCustomerLink().getID(), Customer.class);
            srfCustomer.setPersistentObject(c);
        }catch(Exception ex){
        }
        srfCustomer.setEnabled(false);

        //RequestedDeliveryDate
        dfRequestedDeliveryDate.setDate(poh.getRequestedDate());
        dfRequestedDeliveryDate.setEnabled(false);

        //Reason code
        cmbReasonCode.setSelectedItem(poh.getReasonCode());
        //Only in Split Mode enable reasoncode so that it can be filtered by Target Order priority.
        cmbReasonCode.setEnabled(getMode() == 1);

        //PhasedDeliveryAllow
        if(poh.getAllowPhasedDelivery() != null && poh.getAllowPhasedDelivery().equals("Y")){
            // Only the exact string "Y" checks the box; null or any other value leaves it
            // unchecked, and saving writes back only "Y" or "N".
            cbAllowPhasedDelivery.setSelected(true);
        }else
            cbAllowPhasedDelivery.setSelected(false);

        cbAllowPhasedDelivery.setEnabled(getMode() == 1);


    }

    protected void mapScreenToObject(PersistentObject obj)
    {
        // Only priority, executed-by, reason code, phased delivery and creation business unit are
        // written back; customer and requested date are left as they are.
        PurchaseOrderHeader poh = (PurchaseOrderHeader)obj;
        //Priority
        poh.setOrderPriority((OrderPriority)cmbPriority.getSelectedItem());
        //Executed by
        poh.setExecutedBy(cmbExecutedBy.getSelectedIndex() + 1);
        //Reason code
        poh.setReasonCode((ReasonCode)cmbReasonCode.getSelectedItem());
        //PhasedDelivery Allow
        poh.setAllowPhasedDelivery((cbAllowPhasedDelivery.isSelected() ? "Y" : "N"));
        //CreationBU
        poh.setCreationBusinessUnit((BusinessUnit)cmbCreationBU.getSelectedItem());
    }

    /**
     * Nothing is loaded here; the header shown is whatever has been set as the current object.
     */
    public PersistentObject load(long id) throws Exception
    {
        return null;
    }

    public void store() throws Exception
    {
        //Nothing ...
    }

    public void create() throws Exception
    {
        //Nothing ...
    }

    public void remove() throws Exception
    {
        //Nothing ...
    }

    protected void initialize()
    {


        res = ABSResourceBundle.getBundle("PurchaseOrder_Res");

        //Priority
        lblPriority = new JLabel();
        lblPriority.setText(res.getString("lblPriority"));
        cmbPriority = OrderPriorityComboBox.createComboBoxEmptyCombobox();
        cmbPriority.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The list offers only priorities for purchase orders.
        cmbPriority.refreshForOrderType(OrderPriority.OrderType.PURCHASEORDER ,false);
        cmbPriority.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Nothing is done while the combo has no selection, which avoids a null cast to
                // OrderPriority.
                if (cmbPriority.getSelectedItem() == null)
                    return;
                SelectionCriteria sc = new SelectionCriteria();
                // The condition matches reason codes whose PURCHASEORDERPRIORITY_ID equals the
                // chosen priority's ID.
                sc.addCondition("PURCHASEORDERPRIORITY_ID", 1, ((OrderPriority)cmbPriority.getSelectedItem()).getID(), 9);
                // Reason codes are refiltered only in mode 1; in other modes the list stays as it
                // was loaded.
                if (getMode() == 1)
                    cmbReasonCode.refresh(sc);
            }
        });

        //CreationBU
        lblCreationBU = new JLabel();
        lblCreationBU.setText(res.getString("lblCreationBU"));
        cmbCreationBU = BusinessUnitComboBox.createComboBox();
        cmbCreationBU.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbCreationBU.refresh();


        //Executed By
        lblExecutedBy = new JLabel();
        lblExecutedBy.setText(res.getString("lblExecutedBy"));
        cmbExecutedBy = new JComboBox();
        // The item order is significant: index 0 (Internal) saves as 1 and index 1 (External)
        // saves as 2.
        cmbExecutedBy.addItem(res.getString("Internal"));
        cmbExecutedBy.addItem(res.getString("External"));
        cmbExecutedBy.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

        //Customer
        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("Customer"));
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);


        //RequestedDeliveryDate
        lblRequestedDeliveryDate = new JLabel();
        lblRequestedDeliveryDate.setText(res.getString("lblRequestedDeliveryDate"));
        dfRequestedDeliveryDate = new JABSDateField();
        dfRequestedDeliveryDate.setPreferredSize(ABSGridBagPanel.SHORT_4_FIELD);

        //Reasoncode
        lblReasonCode = new JLabel();
        lblReasonCode.setText(res.getString("lblReasonCode"));
        cmbReasonCode  = ReasonCodeComboBox.createComboBox();
        cmbReasonCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);

        //PhasedDelivery allow
        lblAllowPhasedDelivery = new JLabel();
        lblAllowPhasedDelivery.setText(res.getString("lblAllowPhasedDelivery"));
        cbAllowPhasedDelivery = new JABSCheckBox();

        //Close
        btnClose = new JABSButton(false);
        btnClose.setText(res.getString("Close"));
        // Closing disposes the dialog given to the constructor rather than this panel.
        btnClose.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                //Close dialog ...
                dlg.dispose();
            }
        });
    }

    protected void jbInit()
    {
        initialize();
        // i is the row counter: each label and input share one row, with labels in column 1 and
        // inputs in column 3, apart from the phased-delivery checkbox, which sits in column 2
        // ahead of its label.
        int i = 1;
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        gridBagPanel.addComponent(lblPriority, i, 1);
        gridBagPanel.addComponent(cmbPriority, i, 3);
        i++;
        gridBagPanel.addComponent(lblCreationBU, i, 1);
        gridBagPanel.addComponent(cmbCreationBU, i, 3);
        i++;
        gridBagPanel.addComponent(lblExecutedBy, i, 1);
        gridBagPanel.addComponent(cmbExecutedBy, i, 3);
        i++;
        gridBagPanel.addComponent(lblCustomer, i, 1);
        gridBagPanel.addComponent(srfCustomer, i, 3);
        i++;
        gridBagPanel.addComponent(lblRequestedDeliveryDate, i, 1);
        gridBagPanel.addComponent(dfRequestedDeliveryDate, i, 3);
        i++;
        gridBagPanel.addComponent(lblReasonCode, i, 1);
        gridBagPanel.addComponent(cmbReasonCode, i, 3);
        i++;
        gridBagPanel.addComponent(cbAllowPhasedDelivery, i, 2);
        gridBagPanel.addComponent(lblAllowPhasedDelivery, i, 3);
        i++;
        gridBagPanel.addComponent(btnClose, i, 3);

        setLayout(new BorderLayout());
        // Placing the grid at NORTH keeps the rows at the top of the dialog instead of stretching
        // them vertically.
        add(gridBagPanel,BorderLayout.NORTH);
    }

    protected boolean validateObject()
    {
        return super.validateObject();

    }

}
