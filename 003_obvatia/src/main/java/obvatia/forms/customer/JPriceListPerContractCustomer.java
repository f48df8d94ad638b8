/*
 * A Swing form for one customer's price-list entry under a contract. A caller supplies the
 * contract customer and, optionally, a modify-end flag before the object is shown.
 * mapObjectToScreen fills and locks fields by form mode. Choosing a price type reloads the general
 * price lists for that type and contract. Choosing a list fills the priority and narrows the
 * default dates to where the customer contract and the contract price list overlap. validateObject
 * checks those date bounds before mapScreenToObject copies the fields back for create or store
 * through the customer manager.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Relies on the JABSPresentationObject base for the form mode, the current object and when the
 * mapping, validation and persistence hooks run.
 */
public class JPriceListPerContractCustomer extends JABSPresentationObject {
    private ABSResourceBundle res;
    protected JPanel panelMain;
    protected JLabel lblContract;
    protected JABSRedisplayField txtContract;
    protected JLabel lblCustomer;
    protected JABSRedisplayField txtCustomer;
    private JLabel lblPriceType;
    private JABSOptionsComboBox cmbPriceType;
    public ABSRBBtnGroup rbGeneralPriceList;
    private GeneralPriceListComboBox cmbGeneralPriceList;
    private JLabel lblPriority;
    private JABSRedisplayField txtPriority;

    private JLabel lblStartDate;
    private JABSDateField dfStartDate;
    private JLabel lblEndDate;
    private JABSDateField dfEndDate;

    /**
     * Source of the customer, contract, contract ID and date bounds. mapScreenToObject and
     * validateObject dereference it without a null check, so setContractCustomer must be called
     * before the form is saved.
     */
    private ContractCustomer contractCustomer;
    /**
     * Set to the object most recently passed to mapObjectToScreen.
     */
    private PriceListPerCustomer priceListPerCustomer;
    /**
     * Only read in the mode 2 branch of mapObjectToScreen, where true keeps the start date
     * disabled.
     */
    private boolean isModifyEndMode;

    /**
     * Gives the form an empty object to map before anything is loaded.
     */
    public JPriceListPerContractCustomer() {
        super();
        setCurrentObject(new PriceListPerCustomer());
    }

    /**
     * The server returns the new key from genericCreate, and it is written back so later store
     * calls update that same row.
     */
    public void create() throws Exception {
        PersistentObject po = getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getCustomerMgr().genericCreate(po));
    }

    /**
     * Returns the loaded object without displaying it.
     */
    public PersistentObject load(long id) throws Exception {
        PersistentObject po = ProxyAppServer.getInstance().getCustomerMgr().genericLoad(id, PriceListPerCustomer.class);
        return po;
    }

    public void remove() throws Exception {

    }

    /**
     * Sends the current object, already filled by mapScreenToObject, to the server as an update.
     */
    public void store() throws Exception {
        ProxyAppServer.getInstance().getCustomerMgr().genericUpdate(getCurrentObject());
    }

    /**
     * Copies the screen into the given object. The customer comes from the contract customer, not
     * from any field on the screen.
     */
    protected void mapScreenToObject(PersistentObject po) {
        PriceListPerCustomer priceListPerCustomer = (PriceListPerCustomer) po;
        priceListPerCustomer.setCustomer(contractCustomer.getCustomer());
        priceListPerCustomer.setPriceType((short) cmbPriceType.getSelectedOption());
        // The general price list is stored only when radio button 2 is selected; otherwise the
        // field becomes null.
        priceListPerCustomer.setGeneralPriceList(rbGeneralPriceList.getRBButton(2).isSelected()
                ? (GeneralPriceList) cmbGeneralPriceList.getSelectedItem() : null);
        // Short.valueOf throws NumberFormatException when the priority field holds no number. The
        // field is filled only when a general price list with a contract price list is chosen.
        priceListPerCustomer.setPriority(Short.valueOf(txtPriority.getText()));
        priceListPerCustomer.setDateActive(dfStartDate.getSQLDate());
        priceListPerCustomer.setDateInactive(dfEndDate.getSQLDate());
    }

    /**
     * Shows the given object. A null object leaves the screen untouched.
     */
    protected void mapObjectToScreen(PersistentObject po) {
        if (po == null) return;
        this.priceListPerCustomer = (PriceListPerCustomer) po;

        // Button 1 is disabled and button 2 selected, so the general price list option is the one
        // the user can use.
        rbGeneralPriceList.getRBButton(1).setEnabled(false);
        rbGeneralPriceList.getRBButton(2).setSelected(true);

        // Seeds both dates from the contract customer before the mode branches run. Mode 1 clears
        // them again and modes 2 and 4 overwrite them, so the seed survives only in mode 2 with an
        // ID of 0 or less.
        updateDefaultStartAndEndDate(null);
        if (contractCustomer != null) {
            Contract contract = contractCustomer.getContract();
            txtContract.setText(contract.getCode(), contract.getDescription(), true);
            txtCustomer.setText(contractCustomer.getCustomer().getNumber() + "", contractCustomer.getCustomer().getName(), true);
        }

        // 1 = new, 2 = existing, 4 = copy
        if (getMode() == 1) {
            cmbPriceType.setSelectedItem(null);
            cmbPriceType.setEnabled(true);
            cmbGeneralPriceList.clearField();
            cmbGeneralPriceList.setEnabled(true);
            txtPriority.clearField();
            dfStartDate.clearField();
            dfStartDate.setEnabled(true);
            dfEndDate.clearField();
        } else if (getMode() == 2 && priceListPerCustomer.getID() > 0) {
            cmbPriceType.setSelectedOption(priceListPerCustomer.getPriceType());
            cmbPriceType.setEnabled(false);
            cmbGeneralPriceList.setSelectedItem(priceListPerCustomer.getGeneralPriceList());
            cmbGeneralPriceList.setEnabled(false);
            txtPriority.setText(priceListPerCustomer.getPriority() + "");
            dfStartDate.setDate(priceListPerCustomer.getDateActive());
            // Price type and general price list stay locked in this branch. The start date is
            // locked too while modify-end mode is on, so only the end date can change.
            dfStartDate.setEnabled(!getModifyEndMode());
            dfEndDate.setDate(priceListPerCustomer.getDateInactive());
        } else if (getMode() == 4) {
            cmbPriceType.setSelectedOption(priceListPerCustomer.getPriceType());
            cmbPriceType.setEnabled(true);
            cmbGeneralPriceList.setSelectedItem(priceListPerCustomer.getGeneralPriceList());
            cmbGeneralPriceList.setEnabled(true);
            txtPriority.setText(priceListPerCustomer.getPriority() + "");
            dfStartDate.setDate(priceListPerCustomer.getDateActive());
            dfStartDate.setEnabled(true);
            dfEndDate.setDate(priceListPerCustomer.getDateInactive());
        }
    }

    /**
     * Needs to be called before mapObjectToScreen; otherwise the contract and customer fields stay
     * empty and no default dates are set.
     */
    public void setContractCustomer(ContractCustomer cc) {
        this.contractCustomer = cc;
    }

    /**
     * Read only when the form is shown, so it must be set before mapObjectToScreen to have any
     * effect.
     */
    public void setModifyEndMode(boolean isModifyEndMode) {
        this.isModifyEndMode = isModifyEndMode;
    }

    public boolean getModifyEndMode() { return isModifyEndMode; }

    /**
     * Builds the components that jbInit lays out. The combo boxes are wired so that changing the
     * price type reloads the price lists, and changing the price list fills the priority and
     * dates.
     */
    protected void initialize() {
        res = ABSResourceBundle.getBundle("PriceListsPerContract_Res");
        this.lblContract = new JLabel();
        this.lblContract.setText(res.getString("lblContract"));
        this.txtContract = new JABSRedisplayField();
        this.txtContract.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        this.lblContract.setLabelFor(txtContract);

        this.lblCustomer = new JLabel();
        this.lblCustomer.setText(res.getString("lblCustomer"));
        this.txtCustomer = new JABSRedisplayField();
        this.txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        this.lblCustomer.setLabelFor(txtCustomer);

        lblPriceType = new JLabel();
        this.lblPriceType.setText(res.getString("lblPriceType_Text"));
        // The options come from the server when PriceTypeRBGroup is built, so the list is fixed
        // for the life of this form.
        this.cmbPriceType = new PriceTypeRBGroup().createComboBox();
        this.cmbPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        this.cmbPriceType.setNotNull(true);
        cmbPriceType.setSelectedItem(null);
        // The action and item listeners both call the same handler, so one selection change can
        // run it more than once. priceTypeChanged must give the same result on repeated calls.
        this.cmbPriceType.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                priceTypeChanged();
            }
        });
        this.cmbPriceType.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                priceTypeChanged();
            }
        });

        // The radio group is built from the inner model below, whose two options have the values 1
        // and 2.
        this.rbGeneralPriceList = new GeneralPriceListRBBtnGroup().createABSRBBtnGroup();
        this.cmbGeneralPriceList = GeneralPriceListComboBox.createComboBox();
        this.cmbGeneralPriceList.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        this.cmbGeneralPriceList.setNotNull(true);
        this.cmbGeneralPriceList.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generalPriceListChanged();
            }
        });
        this.cmbGeneralPriceList.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                generalPriceListChanged();
            }
        });

        lblPriority = new JLabel();
        this.lblPriority.setText(res.getString("lblPriority"));
        this.txtPriority = new JABSRedisplayField();
        this.txtPriority.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // Read-only because the priority is copied from the selected contract price list, never
        // typed in.
        this.txtPriority.setEditable(false);
        this.lblPriority.setLabelFor(txtPriority);

        this.lblStartDate = new JLabel();
        this.lblStartDate.setText(res.getString("lblStartDate"));
        this.dfStartDate = new JABSDateField();
        this.dfStartDate.setNotNull(true);
        this.lblStartDate.setLabelFor(dfStartDate);

        this.lblEndDate = new JLabel();
        this.lblEndDate.setText(res.getString("lblEndDate"));
        this.dfEndDate = new JABSDateField();
        this.dfEndDate.setNotNull(true);
        this.lblEndDate.setLabelFor(dfEndDate);
    }

    /**
     * initialize must run first because the layout adds the components it creates. Each row index
     * is used for a label and its field, then advanced.
     */
    protected void jbInit() {
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        int index = 1;
        gridBagPanel.addComponent(this.lblContract, index, 1);
        gridBagPanel.addFilledComponent(this.txtContract, index++, 2, 3, 1, 2);

        gridBagPanel.addComponent(this.lblCustomer, index, 1);
        gridBagPanel.addFilledComponent(this.txtCustomer, index++, 2, 3, 1, 2);

        gridBagPanel.addComponent(lblPriceType, index, 1);
        gridBagPanel.addFilledComponent(this.cmbPriceType, index++, 2, 3, 1, 2);

        // Button 1 takes a row of its own. Button 2 shares the next row with the price list combo
        // in column 3.
        gridBagPanel.addComponent(rbGeneralPriceList.getRBButton(1), index++,2);
        gridBagPanel.addComponent(rbGeneralPriceList.getRBButton(2), index, 2);
        gridBagPanel.addComponent(cmbGeneralPriceList, index++, 3);

        gridBagPanel.addComponent(lblPriority, index, 1);
        gridBagPanel.addComponent(this.txtPriority, index++, 2);

        gridBagPanel.addComponent(lblStartDate, index, 1);
        gridBagPanel.addComponent(dfStartDate, index++, 2);
        gridBagPanel.addComponent(lblEndDate, index, 1);
        gridBagPanel.addComponent(dfEndDate, index++, 2);

        this.setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

    /**
     * Checks in this order: price type, general price list, start date, then the date windows. The
     * first failure shows its message and stops the check. The date checks dereference
     * contractCustomer and the selected list's contract price list.
     */
    protected boolean validateObject() {
        if (cmbPriceType.getSelectedOption() <= 0) {
            JOptionPane.showMessageDialog(this, res.getString("cmbPriceTypeShouldBeFilled"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (cmbGeneralPriceList.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, res.getString("cmbGeneralPriceListShouldBeFilled"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        if (dfStartDate.getDate() == null) {
            JOptionPane.showMessageDialog(this, res.getString("dfStartDateShouldBeFilled"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The start date must be on or after both the customer-contract start and the price-list
        // start, and strictly before both ends. Example: customer contract covers days 10 to 100
        // and the price list covers days 30 to 200, so starts from day 30 to day 99 pass.
        if (!(ABSUtil.compareSQLDates(dfStartDate.getDate(), contractCustomer.getStartDateCustomerContract()) >= 0
                && ABSUtil.compareSQLDates(dfStartDate.getDate(), ((GeneralPriceList) cmbGeneralPriceList.getSelectedItem()).getContractPriceList().getStartDate()) >= 0
                && ABSUtil.compareSQLDates(dfStartDate.getDate(), contractCustomer.getEndDateCustomerContract()) < 0
                && ABSUtil.compareSQLDates(dfStartDate.getDate(), ((GeneralPriceList) cmbGeneralPriceList.getSelectedItem()).getContractPriceList().getEndDate()) < 0)) {
            JOptionPane.showMessageDialog(this, res.getString("msgStartDate"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // The end date must not come before the start date. It must also lie inside both windows,
        // and here the end bounds are inclusive. With the windows above and a start of day 40,
        // ends from day 40 to day 100 pass.
        if (!(ABSUtil.compareSQLDates(dfEndDate.getDate(), dfStartDate.getDate()) >= 0
                && ABSUtil.compareSQLDates(dfEndDate.getDate(), contractCustomer.getStartDateCustomerContract()) >= 0
                && ABSUtil.compareSQLDates(dfEndDate.getDate(), ((GeneralPriceList) cmbGeneralPriceList.getSelectedItem()).getContractPriceList().getStartDate()) >= 0
                && ABSUtil.compareSQLDates(dfEndDate.getDate(), contractCustomer.getEndDateCustomerContract()) <= 0
                && ABSUtil.compareSQLDates(dfEndDate.getDate(), ((GeneralPriceList) cmbGeneralPriceList.getSelectedItem()).getContractPriceList().getEndDate()) <= 0)) {
            JOptionPane.showMessageDialog(this, res.getString("msgEndDate"),
            res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }

    /**
     * With no contract price list, the defaults are the customer-contract dates. With one, the
     * defaults are the overlap of the two periods. Without a contract customer the dates are left
     * unchanged.
     */
    public void updateDefaultStartAndEndDate(ContractPriceList cpl) {
        if (contractCustomer != null && cpl == null) {
            dfStartDate.setDate(contractCustomer.getStartDateCustomerContract());
            dfEndDate.setDate(contractCustomer.getEndDateCustomerContract());
        } else if (contractCustomer != null && cpl != null) {
            // Takes the later of the two start dates. Example: price list starts day 30 and
            // contract customer day 10, so 30 is compared to 10, is at least as late, and day 30
            // is used.
            dfStartDate.setDate(ABSUtil.compareSQLDates(cpl.getStartDate(), contractCustomer.getStartDateCustomerContract()) >= 0 ? cpl.getStartDate() : contractCustomer.getStartDateCustomerContract());
            // Takes the earlier of the two end dates. Example: contract customer ends day 100 and
            // price list day 200; 100 is not at least 200, so day 100 is used.
            dfEndDate.setDate(ABSUtil.compareSQLDates(contractCustomer.getEndDateCustomerContract(), cpl.getEndDate()) >= 0 ? cpl.getEndDate() : contractCustomer.getEndDateCustomerContract());
        }
    }

    /**
     * Reloads the general price lists for the selected type within the contract. With no contract
     * customer it does nothing.
     */
    public void priceTypeChanged() {
        if (contractCustomer != null) {
            cmbGeneralPriceList.refreshForContractIDAndPriceType(cmbPriceType.getSelectedOption(), contractCustomer.getContractID());
            // A single matching list is selected and locked. Any other count, including zero,
            // clears the choice and leaves the combo open.
            if (cmbGeneralPriceList.getModel() != null && cmbGeneralPriceList.getModel().getSize() == 1) {
                cmbGeneralPriceList.setSelectedIndex(0);
                cmbGeneralPriceList.setEnabled(false);
            } else {
                cmbGeneralPriceList.setSelectedItem(null);
                cmbGeneralPriceList.setEnabled(true);
            }
        }
    }

    /**
     * Uses the chosen list's contract price list to fill the priority and default dates.
     */
    public void generalPriceListChanged() {
        if (cmbGeneralPriceList.getSelectedItem() != null
                && ((GeneralPriceList)cmbGeneralPriceList.getSelectedItem()).getContractPriceList() != null) {
            txtPriority.setText(((GeneralPriceList)cmbGeneralPriceList.getSelectedItem()).getContractPriceList().getPriority() + "");
            updateDefaultStartAndEndDate(((GeneralPriceList) cmbGeneralPriceList.getSelectedItem()).getContractPriceList());
        } else {
            // With no list chosen, or a list lacking a contract price list, the priority and both
            // dates are emptied, so validation will then fail on the missing start date.
            txtPriority.clearField();
            dfStartDate.clearField();
            dfEndDate.clearField();
        }
    }

    /**
     * Builds combo options from the price types the server reports, in the order it returns them.
     */
    public static class PriceTypeRBGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListsPerContract_Res");

        public PriceTypeRBGroup() {
            ArrayList<Integer> priceTypes = new ArrayList<>();
            // When the server call fails, the trace is printed and the empty list is kept, so the
            // combo ends up with no options.
            try {
                priceTypes = ProxyAppServer.getInstance().getCustomerMgr().getAllPriceTypeAvailable();
            } catch (ServerArchipelException e) {
                e.printStackTrace();
            }
            // The value and text arrays are the same length and share an index, so option i pairs
            // optionValues[i] with optionText[i].
            this.optionValues = new int[priceTypes.size()];
            this.optionText = new String[priceTypes.size()];
            int idx = 0;
            for (Integer priceType : priceTypes) {
                this.optionValues[idx] = priceType;
                this.optionText[idx++] = getPriceTypeDescription(priceType);
            }
        }

        /**
         * Codes 1 through 11 each map to their own resource key.
         */
        public String getPriceTypeDescription(int priceType) {
            switch (priceType) {
                case 1: return res.getString("priceTypeWash");
                case 2: return res.getString("priceTypeRent");
                case 3: return res.getString("priceTypeReplacement");
                case 4: return res.getString("priceTypeSales");
                case 5: return res.getString("priceTypeWeight");
                case 6: return res.getString("priceTypeRepair");
                case 7: return res.getString("priceTypeEmblem");
                case 8: return res.getString("priceTypeEmblemType");
                case 9: return res.getString("priceTypeInsurance");
                case 10: return res.getString("priceTypeSpecialCharge");
                case 11: return res.getString("priceTypeResidentialRent");
            }
            // Any code outside 1 to 11 gets an empty label but is still offered as an option.
            return "";
        }
    }

    /**
     * Holds the two radio options used by mapObjectToScreen and mapScreenToObject, which refer to
     * them as buttons 1 and 2.
     */
    public class GeneralPriceListRBBtnGroup extends ABSRBBtnGroupModel {
        ABSResourceBundle res = ABSResourceBundle.getBundle("PriceListsPerContract_Res");

        public GeneralPriceListRBBtnGroup() {
            this.optionText = new String[2];
            this.optionValues = new int[2];

            // The value 2 goes with the general price list text. Button 2 is the one whose
            // selection makes mapScreenToObject keep the chosen list.
            this.optionValues[0] = 1;
            this.optionText[0] = res.getString("lblCustomerSpecific");
            this.optionValues[1] = 2;
            this.optionText[1] = res.getString("lblGeneralPriceList");
        }
    }
}
