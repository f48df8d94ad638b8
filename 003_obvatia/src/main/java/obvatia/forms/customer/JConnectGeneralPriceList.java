/*
 * Provides a panel that links a general price list to the contract held by the parent data-entry
 * form. mapObjectToScreen shows that contract and the price type, then refreshes the price-table
 * combo filtered by type and contract; later changes of the price type refresh the combo again
 * through checkPriceType. mapScreenToObject copies the chosen price list, reloaded from the
 * server, into the current object and attaches a new ContractPriceList with start and end dates
 * taken from the contract. create then either sends that connection to the contract manager
 * (parent mode 2) or reloads the price list (parent mode 1), while load, store and remove do
 * nothing. jbInit must call initialize before laying out, because initialize creates every
 * component it places.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.models.customer.ContractPricelistTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;

import javax.swing.JLabel;

/**
 * Used to connect a {@link GeneralPriceList} with a {@link Contract}.
 */
public class JConnectGeneralPriceList extends JABSPresentationObject {

    /**
     * Loaded in initialize from the "Contract_Res" bundle and used only there for the label texts.
     */
    private ABSResourceBundle res;

    protected JLabel lblContract;

    protected JABSRedisplayField txtContract;

    protected JLabel lblPriceType;

    protected JABSOptionsComboBox cmbPriceType;

    protected JLabel lblPriceTable;

    protected GeneralPriceListComboBox cmbPriceTable;

    /**
     * Last price type the table combo was refreshed for; -1 means none, so the next positive
     * selection always refreshes.
     */
    private int prevPriceType = -1;

    /**
     * ID of the contract currently shown, or -1 when there is none; the price-type listener reads
     * this field, so it always filters by the contract last set in mapObjectToScreen.
     */
    private long contractID = -1;

    /**
     * Class constructor.
     */
    public JConnectGeneralPriceList() {
        // The empty object is what mapScreenToObject fills in and create later works on.
        setCurrentObject(new GeneralPriceList());
    }

    /**
     * Depending on the parent's mode, either establishes a new connection to the contract price list or reloads the
     * price list.
     */
    @Override
    public void create() throws Exception {
        // In parent mode 2 the contract price list built by mapScreenToObject is sent to the
        // server, and the ID it returns is stored back on it.
        if (getParentPresObj().getMode() == 2) {
            GeneralPriceList gpl = (GeneralPriceList) getCurrentObject();
            gpl.setDbFlag('X');
            gpl.getContractPriceList().setID(
                    ProxyAppServer.getInstance().getContractMgr().connectGeneralPriceList(gpl.getContractPriceList(),
                            gpl.getID()));
        }
        // In parent mode 1 the price list is reloaded by ID and replaces the current object, and
        // its contract price list gets the 'V' flag.
        if (getParentPresObj().getMode() == 1) {
            GeneralPriceList gpl = (GeneralPriceList) getCurrentObject();
            gpl = (GeneralPriceList) ProxyAppServer.getInstance().getContractMgr().genericLoad(gpl.getID(),
                    GeneralPriceList.class);
            gpl.getContractPriceList().setDbFlag('V');
            setCurrentObject(gpl);

        }
    }

    /**
     * Return null without doing anything else.
     */
    @Override
    public PersistentObject load(long id) throws Exception {
        return null;
    }

    /**
     * Does nothing.
     */
    @Override
    public void remove() throws Exception {
    }

    /**
     * Does nothing.
     */
    @Override
    public void store() throws Exception {
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        GeneralPriceList gpl = (GeneralPriceList) po;
        // With no price table selected, po is left as it was and nothing is mapped.
        if (cmbPriceTable.getSelectedItem() == null) {
            gpl = null;
            return;
        }
        GeneralPriceList gpl2 = (GeneralPriceList) cmbPriceTable.getSelectedItem();
        // The selected entry is reloaded by ID so the copied fields come from the server; if
        // loading fails the exception is handled and the combo entry's own values are copied
        // instead.
        try {
            gpl2 = (GeneralPriceList) ProxyAppServer.getInstance().getContractMgr()
                    .genericLoad(gpl2.getID(), GeneralPriceList.class);
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }
        gpl.setID(gpl2.getID());
        gpl.setCode(gpl2.getCode());
        gpl.setDescription(gpl2.getDescription());
        gpl.setAuthorisedTimestamp(gpl2.getAuthorisedTimestamp());
        gpl.setActive(gpl2.isActive());
        gpl.setAuthorisedUser(gpl2.getAuthorisedUser());
        gpl.setAutoPriceUpdate(gpl2.isAutoPriceUpdate());
        gpl.setCurrency(gpl2.getCurrency());
        gpl.setPriceIndexCode(gpl2.getPriceIndexCode());
        gpl.setPriceType(gpl2.getPriceType());
        gpl.setUsage(gpl2.getUsage());
        gpl.setUserGroup(gpl2.getUserGroup());
        gpl.setDbFlag('I');
        // A new ContractPriceList is built on every call and linked both ways, to the price list
        // and back.
        gpl.setContractPriceList(new ContractPriceList());
        gpl.getContractPriceList().setDbFlag('V');
        gpl.getContractPriceList().setGeneralPriceList(gpl);
        // The contract is the parent form's parent object; without a parent form it stays null,
        // and the dates below are then not set.
        Contract c = null;
        if (getParentDataEntryForm() != null) {
            c = (Contract) getParentDataEntryForm().getParentObject();
        }
        gpl.getContractPriceList().setContract(c);
        if (c != null) {
            // The start date is the later of the contract start and today: a contract that began
            // last year gets today's date, one that begins next month keeps its own start.
            Date currentDate = new Date(System.currentTimeMillis());
            if (ABSUtil.compareSQLDates(c.getStartDate(), currentDate) < 0) {
                gpl.getContractPriceList().setStartDate(currentDate);
            } else {
                gpl.getContractPriceList().setStartDate(c.getStartDate());
            }
            // A termination date at or past the ABS maximum date caps the end date at that
            // maximum; otherwise the contract's end date is used.
            if (ABSUtil.compareSQLDates(c.getTerminationDate(), ABSUtil.getABSMaxDate()) >= 0) {
                gpl.getContractPriceList().setEndDate(ABSUtil.getABSMaxDate());
            } else {
                gpl.getContractPriceList().setEndDate(c.getEndDate());
            }
        }

    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // A null object leaves the screen unchanged.
        if (po == null) {
            return;
        }
        GeneralPriceList gpl = (GeneralPriceList) po;
        Contract c = null;
        if (getParentDataEntryForm() != null) {
            c = (Contract) getParentDataEntryForm().getParentObject();
        }
        if (c != null) {
            this.txtContract.setText(c.getCode(), c.getDescription());
            contractID = c.getID();
        } else {
            this.txtContract.clearField();
            contractID = -1;
        }
        cmbPriceType.setSelectedOption(gpl.getPriceType());
        cmbPriceTable.setSelectedItem(gpl);
        // Resetting forces checkPriceType to refresh the table combo even when the shown type
        // equals the one used last.
        prevPriceType = -1;
        checkPriceType(contractID);
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Contract_Res");
        lblContract = new JLabel();
        lblContract.setText(res.getString("lblContract_Text"));
        txtContract = new JABSRedisplayField();
        txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPriceType = new JLabel();
        lblPriceType.setText(res.getString("lblPriceType_Text"));
        // The price-type options come from the button-group model in ContractPricelistTableModel.
        cmbPriceType = (new ContractPricelistTableModel.PriceTypeRBBtnGroup()).createComboBox();
        cmbPriceType.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        cmbPriceType.setNotNull(true);
        lblPriceType.setLabelFor(cmbPriceType);
        lblPriceTable = new JLabel();
        lblPriceTable.setText(res.getString("lblPriceTable_Text"));
        cmbPriceTable = GeneralPriceListComboBox.createComboBox();
        cmbPriceTable.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbPriceTable.setNotNull(true);
        lblPriceTable.setLabelFor(cmbPriceTable);
        // The field, not a captured value, is passed, so later contract changes are picked up.
        cmbPriceType.addActionListener(ev -> checkPriceType(contractID));
    }

    /**
     * Check selected priceType and refresh the contractPriceList combobox, if necessary.
     * 
     * @param contractID
     *            The contractID as filter in the query.
     */
    private void checkPriceType(long contractID) {
        // A selected option of zero or less counts as no type: the combo is refreshed with -1 and
        // prevPriceType cleared. Otherwise a refresh happens only on a change, e.g. going from
        // type 3 to 3 does nothing, from 3 to 5 refreshes for type 5 and the current contract.
        if (cmbPriceType.getSelectedOption() <= 0) {
            prevPriceType = -1;
            cmbPriceTable.refresh(-1);
        } else if (prevPriceType != cmbPriceType.getSelectedOption()) {
            prevPriceType = cmbPriceType.getSelectedOption();
            cmbPriceTable.refreshForContractPriceList(prevPriceType, contractID);
        }
    }

    /**
     * Build screens components.
     */
    @Override
    protected void jbInit() {
        // Must come first, since the grid below adds the components it creates.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblContract, 1, 1);
        gridBagPanel.addComponent(txtContract, 1, 2);
        gridBagPanel.addComponent(lblPriceType, 2, 1);
        gridBagPanel.addComponent(cmbPriceType, 2, 2);
        gridBagPanel.addComponent(lblPriceTable, 3, 1);
        gridBagPanel.addComponent(cmbPriceTable, 3, 2);

        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
    }
}
