/*
 * Edits a general discount list, with its code, description and active flag, and shows the list's
 * discount lines in a table whose kind depends on the price type. setType swaps that table and
 * adds it at BorderLayout.CENTER, so jbInit sets the layout first and then calls it with the
 * current type. mapObjectToScreen hands the list to the table and fills it. Saving goes through
 * generic calls of the contract manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Form of a general discount list of one price type (1 wash, 2 rent, 5 weight): code,
 * description, active flag and its discount lines.
 */
public class JGeneralDiscountList extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JLabel lblCode, lblDescription;
    protected JABSStringTextField txtCode, txtDescription;
    protected JABSCheckBox cbActive;
    protected JABSTablePanel discountsTable;
    /** the price type; 0 until the dialog sets it, which counts as wash */
    private int type;

    public JGeneralDiscountList() {
        setCurrentObject(new GeneralDiscountList(-1));
    }

    /** the price type of the list; it decides which discount lines the list holds */
    public void setType(int type) {
        this.type = type;
        // The previous table is removed first, so only one table occupies the center.
        if (discountsTable != null)
            remove(discountsTable);
        // 2 gives a rent table, 5 gives a weight table, and any other value, 0 included, gives a
        // wash table.
        discountsTable = type == 2 ? new GeneralRentDiscountTable(this) : type == 5 ? new GeneralWeightDiscountTable(this)
                : new GeneralWashDiscountTable(this);
        add(discountsTable, BorderLayout.CENTER);
        // revalidate lays the form out again after the component swap.
        revalidate();
    }

    protected void mapObjectToScreen(PersistentObject po) {
        GeneralDiscountList gdl = (GeneralDiscountList) po;
        txtCode.setText(gdl.getCode());
        txtDescription.setText(gdl.getDescription());
        // A new list (ID 0 or below) is shown as active whatever its flag says; a stored list
        // shows its own flag.
        cbActive.setSelected(gdl.getID() <= 0 || gdl.isActive());
        if (discountsTable != null) {
            // The table gets the list as its parent before it is populated, so it loads that
            // list's lines.
            discountsTable.setParentObject(gdl);
            discountsTable.populate();
        }
        // the code identifies the list: fixed once it is stored
        txtCode.setEnabled(getMode() != 2 && getAccessLevel() == 0);
    }

    protected void mapScreenToObject(PersistentObject po) {
        GeneralDiscountList gdl = (GeneralDiscountList) po;
        gdl.setCode(txtCode.getText());
        gdl.setDescription(txtDescription.getText());
        gdl.setActive(cbActive.isSelected());
        // Example: if setType was never called, type is 0 and the list is saved with price type 1.
        gdl.setPriceType(type == 0 ? 1 : type);
    }

    public JComponent getFocusedComponent(int mode) {
        // In mode 2 mapObjectToScreen disables the code field, so focus starts on the description.
        return mode == 2 ? txtDescription : txtCode;
    }

    public PersistentObject load(long id) throws Exception {
        return ProxyAppServer.getInstance().getContractMgr().genericLoad(id, GeneralDiscountList.class);
    }

    public void store() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericUpdate(getCurrentObject());
    }

    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        // The server's new ID is kept on the object for later store and remove calls.
        po.setID(ProxyAppServer.getInstance().getContractMgr().genericCreate(po));
    }

    public void remove() throws Exception {
        ProxyAppServer.getInstance().getContractMgr().genericDelete(getCurrentObject().getID(), GeneralDiscountList.class);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("GeneralPriceList_Res");
        lblCode = new JLabel(res.getString("lblCode_Text1"));
        txtCode = new JABSStringTextField();
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblDescription = new JLabel(res.getString("lblDescription_Text1"));
        txtDescription = new JABSStringTextField();
        txtDescription.setNotNull(true);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive_Text"));
    }

    protected void jbInit() {
        // initialize must run first, because the layout below places the components it creates.
        initialize();
        ABSGridBagPanel panel = new ABSGridBagPanel();
        panel.addComponent(lblCode, 1, 1);
        panel.addComponent(txtCode, 1, 2);
        panel.addComponent(lblDescription, 2, 1);
        panel.addComponent(txtDescription, 2, 2);
        panel.addComponent(cbActive, 3, 2);
        setLayout(new BorderLayout());
        add(panel, BorderLayout.NORTH);
        // Called after setLayout because setType adds the table at BorderLayout.CENTER; a type of
        // 0 at this point gives a wash table.
        setType(type);
    }
}
