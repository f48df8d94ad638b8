/*
 * Abstract base for forms that edit a child of a contract: it shows a code and a description above
 * a tabbed pane holding a product table and a customer table. Subclasses supply both tables in
 * initGrids and may add more tabs to tabbedPane after calling jbInit. The mapping methods move the
 * code, the description and both lists between the object and the screen. setMode keeps both
 * tables in the form's mode, and create and store show an error dialog for a
 * UniqueConstrainedException before rethrowing it.
 */
package obvatia.forms.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractChildGeneric;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObjectGeneric;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTablePanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class JContractChildGeneric<T extends ContractChildGeneric<?, ?>, U extends JABSTablePanel, V extends JABSTablePanel> extends JABSPresentationObjectGeneric<T> {  
    /**
     * Loaded from ContractChild_Res in initialize and shared with subclasses for their own titles
     * and messages.
     */
    protected transient ABSResourceBundle res;
    
    private JLabel lblCode;
    private JABSStringTextField txtCode;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;

    /**
     * Assigned by the subclass in initGrids; jbInit adds both as the first two tabs.
     */
    protected U contractProductChildTable;
    protected V contractCustomerChildTable;
    protected JTabbedPane tabbedPane;
    
    // Constructors
    public JContractChildGeneric() {
    }

    public JContractChildGeneric(int mode, int accessLevel, DataEntryFormIC dataEntryFormIC) {
        super(mode, accessLevel, dataEntryFormIC);
    }

    /**
     * Code and description are both required; code gets a character count of 15 and description
     * 50.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("ContractChild_Res");
        lblCode = new JLabel(res.getString("lblCode"));
        txtCode = new JABSStringTextField();
        txtCode.setName("txtCode");// $NON-NLS-1$
        txtCode.setNotNull(true);
        txtCode.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtCode.setNoOfChars(15);
        lblCode.setLabelFor(txtCode);
        lblDescription = new JLabel(res.getString("lblDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setName("txtDescription");// $NON-NLS-1$
        txtDescription.setNoOfChars(50);
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        txtDescription.setNotNull(true);
        lblDescription.setLabelFor(txtDescription);
    }
    /**
     * Must assign contractProductChildTable and contractCustomerChildTable. jbInit calls it after
     * initialize and before adding the tabs, so a table left null here would reach tabbedPane.add.
     */
    protected abstract void initGrids();
    /**
     * The grid sits at the line start of a BorderLayout panel, so the fields keep their preferred
     * width instead of stretching across the form; the tabs fill the rest of the space.
     */
    @Override
    protected void jbInit() {
        initialize();
        initGrids();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblCode, 1, 1);
        gridBagPanel.addComponent(txtCode, 1, 2);
        gridBagPanel.addComponent(lblDescription, 2, 1);
        gridBagPanel.addComponent(txtDescription, 2, 2);
        JPanel panelDummy = new JPanel();
        panelDummy.setLayout(new BorderLayout());
        panelDummy.add(gridBagPanel, BorderLayout.BEFORE_LINE_BEGINS);
        tabbedPane = new JTabbedPane();
        tabbedPane.add(res.getString("titleProducts"), contractProductChildTable); // $NON-NLS-1$
        tabbedPane.add(res.getString("titleCustomers"), contractCustomerChildTable); // $NON-NLS-1$
        setLayout(new BorderLayout());
        add(panelDummy, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }
   
    /**
     * In mode 1 under a Contract parent, the child takes the parent's ID as its contract ID before
     * display. The first product row is selected only when the table has rows, because
     * setRowSelectionInterval(0, 0) on an empty table throws.
     */
    @Override
    protected void mapObjectToScreen(T po) {
        if (getMode() == 1 && getParentObject() instanceof Contract){
            po.setContractID(getParentObject().getID());
        }
        txtCode.setText(po.getCode());
        txtDescription.setText(po.getDescription());
        contractProductChildTable.getTableModel().populate(po.getContractProducts());
        contractCustomerChildTable.getTableModel().populate(po.getContractCustomers());
        if (contractProductChildTable.getTableModel().getRowCount() > 0)
            contractProductChildTable.getTable().setRowSelectionInterval(0, 0);
    }

    @Override
    protected void mapScreenToObject(T po) {
        po.setCode(txtCode.getText());
        po.setDescription(txtDescription.getText());
        po.setContractProducts(contractProductChildTable.getTableModel().getDataArray());
        po.setContractCustomers(contractCustomerChildTable.getTableModel().getDataArray());
    }
    /**
     * Keeps both tables in the form's mode after the base class updates; both tables must already
     * exist when this is called.
     */
    @Override
    public void setMode(int mode) {      
        super.setMode(mode);
        contractCustomerChildTable.setMode(mode);
        contractProductChildTable.setMode(mode);
    } 
    /**
     * On a duplicate, shows the error dialog and rethrows, so the save still fails for the caller.
     */
    @Override
    public void create() throws Exception {
        try {
            super.create();
        } catch (UniqueConstrainedException e) {
            showUniqueErrorMessage();
            throw e;
        }
    }
    @Override
    public void store() throws Exception {
        try {
            super.store();
        } catch (UniqueConstrainedException e) {
            showUniqueErrorMessage();
            throw e;
        }
    }    
    private void showUniqueErrorMessage() {
        JOptionPane.showMessageDialog(this, res.getString("msgDuplicateBrand"), res.getString("msgError"), JOptionPane.ERROR_MESSAGE); // $NON-NLS-2$
    }
}
