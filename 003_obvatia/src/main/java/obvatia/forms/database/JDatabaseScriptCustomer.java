/*
 * Presentation panel that links a customer to a database script, made of a label and a required
 * customer search field whose BU or IBU filter for the current user group is switched on.
 * mapScreenToObject copies the chosen customer and the parent script's ID onto the current
 * DatabaseScriptCustomer, and create sends that object to the server through a generic create.
 * Loading returns null, storing does nothing, and mapping an object to the screen only clears the
 * field.
 */
package obvatia.forms.database;

import obvatia.bl.PersistentObject;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.database.DatabaseScriptCustomer;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class JDatabaseScriptCustomer extends JABSPresentationObject {

    private ABSResourceBundle res;

    public JLabel lblCustomer;
    public JABSCustomerSearchField srfCustomer;

    public JDatabaseScriptCustomer() {
        this(null);
    }

    public JDatabaseScriptCustomer(DataEntryFormIC dataEntryFormIC) {
        super(dataEntryFormIC);
        // A new empty link object is the current object from the start, so there is something to
        // fill before create.
        setCurrentObject(new DatabaseScriptCustomer());
    }

    @Override
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        // The label and the search field share grid row 1, in columns 1 and 2.
        int idx = 1;
        gridBagPanel.addComponent(lblCustomer, idx, 1);
        gridBagPanel.addComponent(srfCustomer, idx, 2);

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("DatabaseScripts_Res");

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer"));

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setFilterForBU_orIBU_OfCurrentUserGroup(true);
        srfCustomer.setNotNull(true);
        srfCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        srfCustomer.setABSToolTipText(res.getString("srfCustomer_TooltipText"));

        lblCustomer.setLabelFor(srfCustomer);
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        if (po == null) {
            return;
        }

        // For any non-null object the field is cleared instead of showing a stored customer, so
        // each entry starts empty.
        this.srfCustomer.clearField();
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        final DatabaseScriptCustomer dsc = (DatabaseScriptCustomer) po;

        dsc.setCustomer(this.srfCustomer.getSelectedCustomer());
        // The link takes the parent script's ID, so getParentObject must be a DatabaseScript when
        // this runs.
        dsc.setID(((DatabaseScript) getParentObject()).getID());
    }

    @Override
    public PersistentObject load(long oID) throws Exception {
        return null;
    }

    @Override
    public void store() throws Exception {
    }

    @Override
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(po);
    }
}
