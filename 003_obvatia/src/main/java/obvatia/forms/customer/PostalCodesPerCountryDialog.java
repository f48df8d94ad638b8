package obvatia.forms.customer;

import obvatia.bl.customer.Country;
import obvatia.forms.ABSSimpleDialog;
import obvatia.forms.MainFrame;
import obvatia.swing.JABSPresentationObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
 * As its name indicates, this dialog box is used to display the
 * PostalCodesPerCountryTable inside. This is a shortcut form for creating and 
 * editing postal codes per country.
 */
public class PostalCodesPerCountryDialog extends ABSSimpleDialog {
    
    /**
     * Shortcut dialog for creating and editing postal codes of one country; it shows itself when
     * constructed.
     */
    PostalCodesPerCountryTable postalCodesPerCountryTable;
    JABSPresentationObject parentDataEntryForm;
    Country country;
    
    /** 
     * Constructor 
     */
    public PostalCodesPerCountryDialog() {
        this(MainFrame.getInstance(), null, null);
    }

    /** 
     * Constructor
     * 
     * @param frame The parent frame
     * @param country The country from where this form was opened 
     * @param parentDataEntryForm The form from where this form was opened 
     */
    public PostalCodesPerCountryDialog(Frame frame, Country country, JABSPresentationObject parentDataEntryForm) {
        super(frame);
        this.country = country;
        this.parentDataEntryForm = parentDataEntryForm;
        
        try {
            jbInit();
            // Mode 3 of the parent form gives access level 1; without a parent form the table's
            // own access level is kept.
            if (parentDataEntryForm != null) {
                if (parentDataEntryForm.getMode() == 3) {
                    postalCodesPerCountryTable.setAccessLevel(1);
                } else {
                    postalCodesPerCountryTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        pack();
        centerDialog();
        this.setVisible(true);
    }
    
    /**
     * Initialize the dialog
     */ 
    @Override
    public void jbInit() throws Exception {
        super.jbInit();

        postalCodesPerCountryTable = new PostalCodesPerCountryTable((Frame) getParent(), parentDataEntryForm);
        // setCountry and the size are applied before the title is copied, so the dialog shows the
        // title the table ends up with.
        postalCodesPerCountryTable.setOneFaddingLabel();
        postalCodesPerCountryTable.setCountry(country);
        postalCodesPerCountryTable.setPreferredSize(new Dimension(500, 450));
        setTitleDialog(postalCodesPerCountryTable.getTitle());
        getContentPane().add(postalCodesPerCountryTable, BorderLayout.CENTER);
    }

    /**
     * Set the country.
     * 
     * @param country The country
     */ 
    public void setCountry(Country country) {
        this.country = country;
        postalCodesPerCountryTable.setCountry(country);
    }
    
    /**
     * Repopulates the table.
     */ 
    public void repopulateTable() {
        postalCodesPerCountryTable.populate();

    }
    
    /** 
     * Checks if this form can be closed.
     * 
     * @return True if all is good, false otherwise 
     */
    @Override
    public boolean actionsBeforeClosing() {
        return postalCodesPerCountryTable.actionCloseDataEntryDialog();
    }

    @Override
    protected void processWindowEvent(java.awt.event.WindowEvent e) {
        // Re-apply the access level each time the dialog is activated
        if (e.getID() == WindowEvent.WINDOW_ACTIVATED) {
            if (parentDataEntryForm == null || parentDataEntryForm.getMode() == 3) {
                postalCodesPerCountryTable.setAccessLevel(1);
                postalCodesPerCountryTable.refreshToolbar(); 
            } else {
                postalCodesPerCountryTable.setAccessLevel(parentDataEntryForm.getAccessLevel());
                postalCodesPerCountryTable.refreshToolbar(); 
                postalCodesPerCountryTable.requestFocus();
            }            
        }
        // The event is always passed on, so normal window handling still runs after the access
        // update.
        super.processWindowEvent(e);
    }      
}
