/*
 * Shows a two-table dialog for picking the customers to attach to a contract. Filters in the
 * header (national account, chain, customer name, customer number) drive a server query, and its
 * result fills the available table. The rows in the selected table are what the form reports as
 * chosen. A load, started by the button or by Enter in the number field, clears the selection and
 * replaces the available rows. The contract and currency identifiers must be set before a load,
 * because every query sends them.
 */
package obvatia.forms.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Chain;
import obvatia.bl.customer.NationalAccount;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.customer.ChainComboBox;
import obvatia.forms.customer.NationalAccountComboBox;
import obvatia.models.customer.ContractCustomersTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class AvailableCustomersForAddingToContract extends JABSAvailableOptions {
    
    /**
     * Assigned only in createHeaderPanel, so every label lookup depends on that method having run
     * first.
     */
    private ABSResourceBundle res;
    private JLabel lblNationalAccount;
    private JLabel lblChain;
    private JLabel lblCustomerName;
    private NationalAccountComboBox cmbNationalAccount;
    private ChainComboBox cmbChain;
    private JABSStringTextField txtCustomerName;
    private JABSNumberTextField txtCustomerNumber;
    private JLabel lblCustomerNumber;
    private JABSButton btnLoad;
    /**
     * Sent with every availability query together with currencyID; both stay 0 until their setters
     * are called.
     */
    private long contractID;
    private long currencyID;
    /**
     * Optional owner of this dialog; when null, a successful save updates nothing outside the
     * dialog.
     */
    private JABSCustomerForContractField parentField;
    
    public AvailableCustomersForAddingToContract() {
        super(0, null);
        
        // Reads res, which is set only by createHeaderPanel, so these titles work only if the
        // header was built before this line runs.
        setTitleForm(res.getString("titleIncludeExcludeCustomers"));
        setTitleAvailable(res.getString("titleAvailable_Customers"));
        setTitleSelected(res.getString("titleSelected_Customers"));
        table.setSortingAllowed(true);
        
        setSize(1200, 400);
    }
    
    /**
     * metoda pentru construirea zonei de control de deasupra tabelului
     * utilizatorul poate seta criterii de cautare, iar tabelul se va completa
     * in functie de aceste criterii; filtrarea se face pe server si nu la
     * client.
     */
    @Override
    protected void createHeaderPanel() {
        // Loaded first because every label and the load button below take their text from it.
        res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
        
        headerPanel = new ABSGridBagPanel();
        
        lblNationalAccount = new JLabel();
        lblNationalAccount.setName("lblNationalAccount");
        lblNationalAccount.setText(res.getString("lblNationalAccount"));
        
        cmbNationalAccount = NationalAccountComboBox.createComboBox();
        cmbNationalAccount.setName("cmbNationalAccount");
        cmbNationalAccount.setPreferredSize(
                ABSGridBagPanel.LONG_2_FIELD);
        // Starts with no national account chosen, so the first query sends -1 for it.
        cmbNationalAccount.setSelectedNullItem();
        lblNationalAccount.setLabelFor(cmbNationalAccount);
        
        lblChain = new JLabel();
        lblChain.setName("lblChain");
        lblChain.setText(res.getString("lblChain"));
        
        cmbChain = ChainComboBox.createComboBox();
        cmbChain.setName("cmbChain");
        cmbChain.setPreferredSize(
                ABSGridBagPanel.LONG_2_FIELD);
        // Clearing the default as well as the selection keeps the chain filter empty, so the query
        // sends -1 for it.
        cmbChain.setDefaultSelectedObject(null);
        cmbChain.setSelectedNullItem();
        lblChain.setLabelFor(cmbChain);
        
        lblCustomerName = new JLabel();
        lblCustomerName.setName("lblCustomerName");
        lblCustomerName.setText(res.getString("lblCustomerName"));
        
        txtCustomerName = new JABSStringTextField();
        // Text typed here is upper-cased before it goes into the name filter.
        txtCustomerName.setUppercase(true);
        txtCustomerName.setName("txtCustomerName");
        txtCustomerName.setPreferredSize(
                ABSGridBagPanel.LONG_3_FIELD);
        lblCustomerName.setLabelFor(txtCustomerName);
        
        lblCustomerNumber = new JLabel();
        lblCustomerNumber.setName("lblCustomerNumber");
        lblCustomerNumber.setText(res.getString("lblCustomerNumber"));
        
        txtCustomerNumber = new JABSNumberTextField();
        txtCustomerNumber.setName("txtCustomerNumber");
        txtCustomerNumber.setPreferredSize(
                ABSGridBagPanel.LONG_3_FIELD);
        txtCustomerNumber.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // keyReleased fires on every key, so only Enter runs a load; other keys just edit
                // the number.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    actionLoad();
                }
            }
        });
        lblCustomerNumber.setLabelFor(txtCustomerNumber);
        
        btnLoad = new JABSButton();
        btnLoad.setName("btnLoad");
        btnLoad.setText(res.getString("btnLoad"));
        btnLoad.setIcon(ABSIconProvider.getInstance().getImageIcon(
                "/obvatia/icons/RefreshGrid.gif"));
        // The button and Enter in the number field both go through actionLoad, so both kinds of
        // load behave the same.
        btnLoad.addActionListener(ev -> actionLoad());
        
        // Called before the components are placed; the override in this class does nothing.
        fillHeaderPanelControls();
        
        ((ABSGridBagPanel) headerPanel).addComponent(lblNationalAccount, 1, 1);
        ((ABSGridBagPanel) headerPanel).addFilledComponent(cmbNationalAccount, 1, 2, 2, 1,
                GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel) headerPanel).addComponent(lblChain, 2, 1);
        ((ABSGridBagPanel) headerPanel).addFilledComponent(cmbChain, 2, 2, 2, 1,
                GridBagConstraints.HORIZONTAL);
        ((ABSGridBagPanel) headerPanel).addComponent(lblCustomerName, 3, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtCustomerName, 3, 2);
        ((ABSGridBagPanel) headerPanel).addComponent(lblCustomerNumber, 4, 1);
        ((ABSGridBagPanel) headerPanel).addComponent(txtCustomerNumber, 4, 2);
        ((ABSGridBagPanel) headerPanel).addComponent(btnLoad, 4, 3);
    }
    
    /**
     * Left empty on purpose: this header has no saved values to restore, and the filters start
     * from the defaults set in createHeaderPanel.
     */
    @Override
    public void fillHeaderPanelControls() {
        
    }
    
    /**
     * Construieste modelul pe baza caruia este completat tabelul cu optiuni.
     *
     * @return modelul.
     */
    @Override
    protected IABSTableModel initTableModel() {
        return new ContractCustomersTableModel();
    }
    
    /**
     * Metoda care construieste modelul coloanelor acestora.
     *
     * @return obiectul care contine modelul coloanelor.
     */
    @Override
    protected TableColumnModel initTableColumnModel() {
        // Each TableColumn takes a model index and a width; only the model columns listed here are
        // shown.
        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 130));
        tcm.addColumn(new TableColumn(1, 130));
        tcm.addColumn(new TableColumn(2, 80));
        tcm.addColumn(new TableColumn(3, 80));
        // Model columns 4 and 5 are skipped, so the grid shows five columns taken from model
        // indices 0, 1, 2, 3 and 6.
        tcm.addColumn(new TableColumn(6, 180));
        return tcm;
    }
    
    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        // Available and selected rows use the same object type, so an object is passed through
        // unchanged when it moves between tables.
        return po;
    }
    
    @Override
    public ArrayList getCollectionSelected() {
        // model1 backs the selected table, so the selection is simply whatever rows that table
        // holds now.
        return model1.getDataArray();
    }
    
    @Override
    public ArrayList getInitialCollectionAvailable() {
        if (model1.getDataArray() == null || model1.getDataArray().size() == 0) {
            initialCollectionAvailable = null;
        }
        // Records the rows the available table holds now as the initial collection and returns
        // them.
        initialCollectionAvailable = model.getDataArray();
        
        return initialCollectionAvailable;
    }
    
    /**
     * metoda care va returna colectia clientilor disponibili, filtrata pe
     * baza criteriilor din zona de control; la eroare returneaza null.
     *
     * @return obiectul care contine colectia optiunilor disponibile.
     */
    public ArrayList getCustomerCollectionAvailable() {
        // -1 means "no national account filter"; for example, with nothing selected the query gets
        // -1 and the chain and text filters still apply.
        long nationalAccountID = (cmbNationalAccount.getSelectedItem() != null)
                ? ((NationalAccount) cmbNationalAccount.getSelectedItem()).getID() : -1;
        long chainID = (cmbChain.getSelectedItem() != null)
                ? ((Chain) cmbChain.getSelectedItem()).getID() : -1;
        
        try {
            // The filtering is done by the server, not here; the name text and number value are
            // passed as they stand.
            return ProxyAppServer.getInstance().getContractMgr()
                    .getAvailableCustomersForAddingToContract(contractID, currencyID,
                            nationalAccountID, chainID,
                            txtCustomerName.getText(), txtCustomerNumber.getValue());
        } catch (ServerArchipelException ex) {
            // Errors are logged and shown to the user, and the null return leaves the caller to
            // populate the table from null.
            ExceptionHandler.handleWithDialog(ex, ex.getMessage());
            return null;
        }
    }
    
    /**
     * @return contractID
     */
    public long getContractID() {
        return contractID;
    }
    
    /**
     * @param contractID contractID
     */
    public void setContractID(long contractID) {
        this.contractID = contractID;
    }
    
    /**
     * @return currencyID
     */
    public long getCurrencyID() {
        return currencyID;
    }
    
    /**
     * @param currencyID currencyID
     */
    public void setCurrencyID(long currencyID) {
        this.currencyID = currencyID;
    }
    
    /**
     * SAVE button action
     *
     * @return save success/ not success
     */
    @Override
    public boolean actionSave() {
        // The parent's save decides success; only then is the selection reported outward.
        boolean result = super.actionSave();
        if (result && parentField != null) {
            // Passes the owner the selected rows so it can redisplay its text from them.
            parentField.redisplayText(model1.getDataArray());
        }
        return result;
    }

    /**
     * @param parentField the parentField to set
     */
    public void setParentField(JABSCustomerForContractField parentField) {
        this.parentField = parentField;
    }
    
    private void actionLoad() {
        // Resets the stored initial collection so it is taken again from the newly loaded rows.
        initialCollectionAvailable = null;
        // Empties the selected table before reloading, so a row cannot be in both tables after the
        // filter changes.
        clearSelected();
        // On a server error the fetch returns null and the model is populated from that null.
        model.populate(getCustomerCollectionAvailable());
    }
}
