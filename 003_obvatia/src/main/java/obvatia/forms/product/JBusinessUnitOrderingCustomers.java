/*
 * Edits one ordering-customer record of a business unit. The business unit comes from the parent
 * object and is shown read-only. A customer is picked in the search field, and two contact person
 * combo boxes, one for the OK case and one for the error case, then offer that customer's
 * contacts. Choosing a contact copies its e-mail into a disabled display field beside it. jbInit
 * builds the widgets through initialize and lays them out in seven grid rows, mapObjectToScreen
 * fills them from the DTO and the parent, and mapScreenToObject writes them back. load, store and
 * create call the plant manager of the application server proxy, and remove does nothing.
 */
package obvatia.forms.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dto.plant.DTOBusinessUnitOrderingCustomer;
import obvatia.forms.customer.ContactPersonComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;

/**
 * This class is the UI to map/insert/update/delete the data of the domain 
 * object {@link DTOBusinessUnitOrderingCustomer}. 
 */
public class JBusinessUnitOrderingCustomers extends JABSPresentationObject
{
    /* ------------------------- static final fields -------------------------*/
    private static final ABSResourceBundle res = ABSResourceBundle.getBundle("BusinessUnitOrderingCustomers_Res");
    
    /* ------------------------------- fields -------------------------------*/
    private JLabel                  lblBusinessUnit;
    /**
     * Read-only text of the parent business unit, shown as "code | description", or as the code
     * alone when the description is null.
     */
    private JABSRedisplayField      txtBusinessUnit;
    
    private JLabel 					lblCustomer;
    /**
     * Selecting or clearing a customer here drives the enabled state and contents of both contact
     * combo boxes through the listener added in initialize.
     */
    private JABSCustomerSearchField srfCustomer;

    // BusinessUnitOrderingCustomers
    private JLabel lblContactPersonWithoutErr;
    /**
     * Contact for the OK case; its action listener copies the selected contact's e-mail into
     * txtEmailOK.
     */
    private ContactPersonComboBox cmbContactPersonWithoutErr;
    private JLabel lblEmailOK;
    /**
     * Disabled field, so its text changes only through the OK combo's selection or through
     * mapObjectToScreen.
     */
    private JABSRedisplayField txtEmailOK;
       
    private JLabel lblContactPersonWithErr;     
    /**
     * Contact for the error case; it is filled and enabled together with
     * cmbContactPersonWithoutErr, and its selection writes txtEmailFail.
     */
    private ContactPersonComboBox cmbContactPersonWithErr;
    private JLabel lblEmailFail;
    private JABSRedisplayField txtEmailFail;
    // BusinessUnitOrderingCustomers
    
    private JLabel                  lblImportFile;
    private JABSStringTextField     txtImportFile;    
    
    // ---------------------------------------------------------------------
    //  constructor
    // ---------------------------------------------------------------------
    /**
     * Constructor. Instantiates a new <code>DTOBusinessUnitOrderingCustomer</code>. 
     */
    public JBusinessUnitOrderingCustomers()
    {
        super();
        // A new empty DTO is the current object until load supplies a stored one.
        setCurrentObject(new DTOBusinessUnitOrderingCustomer());
    }

    // ---------------------------------------------------------------------
    //  layout of the form
    // ---------------------------------------------------------------------
    @Override    
    protected void jbInit()
    {
        // initialize must run first, because every component added below is still null until it is
        // created there.
        initialize();
        
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addFilledComponent(lblBusinessUnit, 1, 1);
        gridBagPanel.addComponent(txtBusinessUnit, 1, 2);
        
        gridBagPanel.addComponent(lblCustomer, 2, 1);
        gridBagPanel.addComponent(srfCustomer, 2, 2);
        
        gridBagPanel.addComponent(lblContactPersonWithoutErr, 3, 1);  
        gridBagPanel.addComponent(cmbContactPersonWithoutErr, 3, 2);
        
        gridBagPanel.addComponent(lblEmailOK, 4, 1);  
        gridBagPanel.addComponent(txtEmailOK, 4, 2);
        
        gridBagPanel.addComponent(lblContactPersonWithErr, 5, 1);  
        gridBagPanel.addComponent(cmbContactPersonWithErr, 5, 2);
               
        gridBagPanel.addComponent(lblEmailFail, 6, 1);  
        gridBagPanel.addComponent(txtEmailFail, 6, 2);
        
        
        gridBagPanel.addComponent(lblImportFile, 7, 1);
        gridBagPanel.addFilledComponent(txtImportFile, 7, 2);
        
        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }
    
    /**
     * Initializes all the fields used in the form.
     */
    protected void initialize() 
    {
        lblBusinessUnit = new JLabel();
        lblBusinessUnit.setText(res.getString("lblBusinessUnit"));
        txtBusinessUnit = new JABSRedisplayField();
        txtBusinessUnit.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblBusinessUnit.setLabelFor(txtBusinessUnit);
        
        lblCustomer = new JLabel(res.getString("lblCustomer"));
        lblCustomer.setVisible(true);        
        
        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setRememberLastCustomer(false);
        srfCustomer.setVisible(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setFilterForActive(false);
        srfCustomer.setFilterForInactive(false);
        srfCustomer.setChangeBackgroundColorOnInactive(true);
        srfCustomer.setShowInactiveWarnings(true);
        srfCustomer.setFilterForFutureActive(false);
        srfCustomer.resetPreviousCustomer();
        // A non-null selection enables both combos and refreshes them with the customer's ID, then
        // decides their final enabled state. No selection clears both combos and both e-mail
        // fields and disables the combos.
        srfCustomer.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e) {
            if (srfCustomer.getSelectedCustomer() != null)
            {
                cmbContactPersonWithErr.setEnabled(true);
                cmbContactPersonWithoutErr.setEnabled(true);
                cmbContactPersonWithErr.refresh(srfCustomer.getSelectedCustomer().getID());
                cmbContactPersonWithoutErr.refresh(srfCustomer.getSelectedCustomer().getID());
                // Only the OK combo's size is checked, after both were refreshed with the same
                // customer ID. For example, a customer with no contacts gives size 0, which is
                // below 1, so both combos end up disabled.
                if (cmbContactPersonWithoutErr.getDataArray().size() < 1)
                {
                    cmbContactPersonWithoutErr.setEnabled(false);
                    cmbContactPersonWithErr.setEnabled(false);
                }
                else
                {
                    cmbContactPersonWithoutErr.setEnabled(true);
                    cmbContactPersonWithErr.setEnabled(true);
                }

                // The email fields are cleared only when the selected customer number differs from
                // the static last customer number, so reselecting the same customer keeps the
                // shown addresses. The last number is empty while no customer was chosen yet.
                if (!Long.toString(srfCustomer.getSelectedCustomer().getNumber()).equals(JABSCustomerSearchField.getLastCustomerNumber()))
                {
                    txtEmailFail.setText("");
                    txtEmailOK.setText("");
                }
            }
            else
            {
                // Deselecting the customer drops both contacts and their addresses, so nothing of
                // the previous customer stays visible.
                cmbContactPersonWithErr.clearField();
                txtEmailFail.setText("");
                cmbContactPersonWithoutErr.clearField();
                txtEmailOK.setText("");
                
                cmbContactPersonWithErr.setEnabled(false);
                cmbContactPersonWithoutErr.setEnabled(false);
            }
			}
        });

        lblContactPersonWithoutErr = new JLabel(res.getString("lblContactPersonWithoutErr"));
        lblContactPersonWithoutErr.setVisible(true);
        // The combo starts disabled at the next line and is enabled only once a customer with
        // contacts is known.
        cmbContactPersonWithoutErr = ContactPersonComboBox.createComboBox();
        cmbContactPersonWithoutErr.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cmbContactPersonWithoutErr.setEnabled(false);
        cmbContactPersonWithoutErr.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent arg0) {
	            // A null selection, such as after clearField, leaves the shown e-mail unchanged.
	            if (cmbContactPersonWithoutErr.getSelectedItem() != null)
	            {
	                txtEmailOK.setText(((ContactPerson) cmbContactPersonWithoutErr.getSelectedItem()).getEMail());
	            }
			}
        });
        
        lblEmailOK = new JLabel(res.getString("lblEmailOK"));
        txtEmailOK =  new JABSRedisplayField();
        txtEmailOK.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtEmailOK.setEnabled(false);

        lblContactPersonWithErr = new JLabel(res.getString("lblContactPersonWithErr"));
        cmbContactPersonWithErr = ContactPersonComboBox.createComboBox();
        cmbContactPersonWithErr.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        
        cmbContactPersonWithErr.setEnabled(false);
        cmbContactPersonWithErr.addActionListener(new ActionListener()
        {
			@Override
			public void actionPerformed(ActionEvent e) {
            // Same rule as the OK combo: only a non-null selection overwrites txtEmailFail.
            if (cmbContactPersonWithErr.getSelectedItem() != null)
            {
                txtEmailFail.setText(((ContactPerson) cmbContactPersonWithErr.getSelectedItem()).getEMail());
            }
			}
        });
               
        lblEmailFail = new JLabel(res.getString("lblEmailFail"));
        txtEmailFail =  new JABSRedisplayField();
        txtEmailFail.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtEmailFail.setEnabled(false);

        lblImportFile = new JLabel(res.getString("lblImportFile"));
        txtImportFile = new JABSStringTextField(32);
        txtImportFile.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblImportFile.setLabelFor(txtImportFile);    
    }

    /* ----------------- methods from JABSPresentationObject ----------------*/
    @Override
    protected void mapObjectToScreen(PersistentObject po) 
    {
        // A null object leaves every field as it was.
        if (po == null)
        {
            return;
        }
        // The search field is reset and emptied before this record's customer is set, so a
        // customer from the record shown before does not remain when this one has a customer ID of
        // 0 or less.
        srfCustomer.resetPreviousCustomer();
        srfCustomer.setPersistentObject(null);
            
        DTOBusinessUnitOrderingCustomer buoc = (DTOBusinessUnitOrderingCustomer)po;
        // The parent is cast to BusinessUnit. A null parent leaves the business unit text and the
        // customer filter as they were.
        BusinessUnit bu = (BusinessUnit)getParentObject();
        
        
        if (bu != null)
        {
            if(bu.getDescription() != null)
            {
                txtBusinessUnit.setText(bu.getCode() + " | " + bu.getDescription());
            }
            else
            {
                txtBusinessUnit.setText(bu.getCode());
            }
                // The business unit's ID is passed to the search field as its customer filter.
                srfCustomer.setFilterForExistCustomerActivProcessorInvoiceBUorDefaultBUorDefaultInvBU_ID(bu.getID()); 
        }
        txtBusinessUnit.setEnabled(false);

        if(buoc.getCustomerID() > 0)
        {
            // The Customer is built from the DTO's own fields rather than loaded. Only its ID,
            // inactive date, active flag and number are set.
            Customer cust = new Customer(buoc.getCustomerID()); 
            cust.setDateInactive(buoc.getCustomerDateInactive());
            cust.setActive(buoc.isCustomerActive());
            cust.setNumber(buoc.getCustomerNumber());
            
            srfCustomer.setPersistentObject(cust);
            
            cmbContactPersonWithoutErr.refresh(cust.getID());
            cmbContactPersonWithErr.refresh(cust.getID());
            
            // Here the error combo's size decides the enabled state, while the customer listener
            // checks the OK combo. Both were refreshed with the same ID.
            if (cmbContactPersonWithErr.getDataArray().size() > 0)
            {
                cmbContactPersonWithoutErr.setEnabled(true);
                cmbContactPersonWithErr.setEnabled(true);
            }
            else
            {
                cmbContactPersonWithoutErr.setEnabled(false);
                cmbContactPersonWithErr.setEnabled(false);
            }
        }
        else
        {
            cmbContactPersonWithoutErr.setEnabled(false);
            cmbContactPersonWithErr.setEnabled(false);
        }
        // An ID above zero counts as set. The stored e-mail is written after the selection, so the
        // DTO's address is what stays shown rather than whatever the selection copied in. An ID of
        // 0 or less clears the combo and the field.
        if (buoc.getOkContactPersonID() > 0)
        {
            cmbContactPersonWithoutErr.setSelectedItemByID(buoc.getOkContactPersonID());
            txtEmailOK.setText(buoc.getOkEmailContactPerson());
        }
        else
        {
            cmbContactPersonWithoutErr.clearField();
            txtEmailOK.setText(""); 
        }
        
        // Same rule as the OK contact, applied to the error contact and txtEmailFail.
        if (buoc.getFailContactPersonID() > 0)
        {
            cmbContactPersonWithErr.setSelectedItemByID(buoc.getFailContactPersonID());
            txtEmailFail.setText(buoc.getFailEmailContactPerson());
        }
        else
        {
            cmbContactPersonWithErr.clearField();
            txtEmailFail.setText("");
        }

        txtImportFile.setText(buoc.getImportFileName());
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) 
    {
        if (po == null)
        {
            return;    
        }
        DTOBusinessUnitOrderingCustomer buoc = (DTOBusinessUnitOrderingCustomer)po;
        
        // With no customer or contact selected, the DTO keeps its previous values for those
        // fields; nothing is cleared here.
        if(srfCustomer.getSelectedCustomer() != null)
        {        
            buoc.setCustomerID(srfCustomer.getSelectedCustomer().getID());
            buoc.setCustomerName(srfCustomer.getSelectedCustomer().getName());
            buoc.setCustomerNumber(srfCustomer.getSelectedCustomer().getNumber());
        }
        if (cmbContactPersonWithoutErr.getSelectedItem() != null)
        {
            // The selected item is cast to ContactPerson four times, once for each of ID, name,
            // contact number and e-mail.
            buoc.setOkContactPersonID(((ContactPerson) cmbContactPersonWithoutErr.getSelectedItem()).getID());
            buoc.setOkContactPersonName(((ContactPerson) cmbContactPersonWithoutErr.getSelectedItem()).getName());
            buoc.setOkContactPersonNumber(((ContactPerson) cmbContactPersonWithoutErr.getSelectedItem()).getContactPersonNumber());
            buoc.setOkEmailContactPerson(((ContactPerson) cmbContactPersonWithoutErr.getSelectedItem()).getEMail());
        }
        if (cmbContactPersonWithErr.getSelectedItem() != null)
        {
            buoc.setFailContactPersonID(((ContactPerson) cmbContactPersonWithErr.getSelectedItem()).getID());
            buoc.setFailContactPersonName(((ContactPerson) cmbContactPersonWithErr.getSelectedItem()).getName());
            buoc.setFailContactPersonNumber(((ContactPerson) cmbContactPersonWithErr.getSelectedItem()).getContactPersonNumber());
            buoc.setFailEmailContactPerson(((ContactPerson) cmbContactPersonWithErr.getSelectedItem()).getEMail());
        }
        
        // The import file name is always copied, including an empty text.
        buoc.setImportFileName(txtImportFile.getText());

        // The business unit ID is set only when a parent exists.
        if (getParentObject() != null)
        {
            buoc.setBusinessUnitID(((BusinessUnit) getParentObject()).getID());
        }
    }
    
    @Override
    public PersistentObject load(long oID) throws Exception 
    {
        SelectionCriteria sc = new SelectionCriteria();
        // A single condition on the buorderingcustomer_id column with the given ID; the other two
        // arguments are passed as they stand.
        sc.addCondition("buorderingcustomer_id", 1, Long.valueOf(oID), 9);
        ArrayList al = ProxyAppServer.getInstance().getPlantMgr().getCollectionForBUOrderingCustomersTable(sc);
        // Only the first row is returned. An empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return (PersistentObject) al.get(0);
    }

    @Override
    public void store() throws Exception 
    {
        // The current object is sent as it is, so the screen values must already have been mapped
        // into it.
        ProxyAppServer.getInstance().getPlantMgr().storeBUOrderingCustomers((DTOBusinessUnitOrderingCustomer)this.getCurrentObject());
    }

    @Override
    public void create() throws Exception 
    {
        DTOBusinessUnitOrderingCustomer po = (DTOBusinessUnitOrderingCustomer)this.getCurrentObject();
        // The ID returned by the server is stored on the DTO, so that later calls refer to the new
        // record.
        po.setID(ProxyAppServer.getInstance().getPlantMgr().createBUOrderingCustomers(po));
    }

    @Override
    public void remove() throws Exception
    {
        //Do nothing!
    }
}
