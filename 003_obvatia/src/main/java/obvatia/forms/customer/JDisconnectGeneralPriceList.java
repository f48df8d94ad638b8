/*
 * Ends the link between a general price list and a contract by giving the linked ContractPriceList
 * an end date. mapObjectToScreen shows the contract of the parent data entry form, the price list
 * and the link's start and end dates; only the end date can be edited. validateObject checks the
 * end date against the start date, mapScreenToObject copies it onto the link, and store sends the
 * link to the contract manager. create, load and remove do nothing, so the form works only on the
 * object set from outside.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Used to disconnect a {@link GeneralPriceList} from a {@link Contract}: the contract price list
 * gets an end date, after which the price list no longer applies to the contract.
 */
public class JDisconnectGeneralPriceList extends JABSPresentationObject {

    private ABSResourceBundle res;

    protected JLabel lblContract;
    protected JABSRedisplayField txtContract;
    protected JLabel lblPriceTable;
    protected JABSRedisplayField txtPriceTable;
    protected JLabel lblStartDate;
    protected JABSDateField dfStartDate;
    protected JLabel lblEndDate;
    protected JABSDateField dfEndDate;

    public JDisconnectGeneralPriceList() {
        // A blank price list is current from the start, so the form has an object to map before
        // the real one is set.
        setCurrentObject(new GeneralPriceList());
    }

    @Override
    public void create() throws Exception {
    }

    @Override
    public PersistentObject load(long id) throws Exception {
        return null;
    }

    @Override
    public void remove() throws Exception {
    }

    /**
     * Stores the end date of the contract price list; an unsaved link only keeps it on the
     * object.
     */
    @Override
    public void store() throws Exception {
        ContractPriceList cpl = ((GeneralPriceList) getCurrentObject()).getContractPriceList();
        // A link that is missing or not stored yet (ID 0 or below) is not updated; its end date
        // only changes on the object.
        if (cpl != null && cpl.getID() > 0) {
            ProxyAppServer.getInstance().getContractMgr().genericUpdate(cpl);
        }
    }

    /** The end date must be filled and not lie before the start date of the link. */
    @Override
    protected boolean validateObject() {
        // The base checks run first; when they fail, no date message is shown.
        if (!super.validateObject()) {
            return false;
        }
        // Example: start day 10 and end day 5 compare below 0, so the message shows and false is
        // returned; an end date equal to the start date passes. Without a start date, only the
        // presence of an end date is checked.
        if (dfEndDate.getSQLDate() == null
                || (dfStartDate.getSQLDate() != null && ABSUtil.compareSQLDates(dfEndDate.getSQLDate(), dfStartDate.getSQLDate()) < 0)) {
            JOptionPane.showMessageDialog(this, res.getString("invalidEndDateStartDate"), res.getString("msgError"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    protected void mapScreenToObject(PersistentObject po) {
        GeneralPriceList gpl = (GeneralPriceList) po;
        // Without a link there is nothing to hold the end date, and the entered date is dropped.
        if (gpl.getContractPriceList() != null) {
            gpl.getContractPriceList().setEndDate(dfEndDate.getSQLDate());
        }
    }

    @Override
    protected void mapObjectToScreen(PersistentObject po) {
        // A null object leaves the fields as they were.
        if (po == null) {
            return;
        }
        GeneralPriceList gpl = (GeneralPriceList) po;
        Contract c = null;
        // The contract comes from the parent data entry form's parent object; without one the
        // contract field is cleared.
        if (getParentDataEntryForm() != null) {
            c = (Contract) getParentDataEntryForm().getParentObject();
        }
        if (c != null) {
            txtContract.setText(c.getCode(), c.getDescription());
        } else {
            txtContract.clearField();
        }
        txtPriceTable.setText(gpl.getCode(), gpl.getDescription());
        ContractPriceList cpl = gpl.getContractPriceList();
        // Both date fields are emptied when the price list has no link.
        dfStartDate.setDate(cpl == null ? null : cpl.getStartDate());
        dfEndDate.setDate(cpl == null ? null : cpl.getEndDate());
    }

    protected void initialize() {
        res = ABSResourceBundle.getBundle("Contract_Res");
        lblContract = new JLabel(res.getString("lblContract_Text"));
        txtContract = new JABSRedisplayField();
        txtContract.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPriceTable = new JLabel(res.getString("lblPriceTable_Text"));
        txtPriceTable = new JABSRedisplayField();
        txtPriceTable.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblStartDate = new JLabel(res.getString("lblStartDate"));
        dfStartDate = new JABSDateField();
        // The start date is shown but cannot be edited; only the end date is entered.
        dfStartDate.setEnabled(false);
        lblStartDate.setLabelFor(dfStartDate);
        lblEndDate = new JLabel(res.getString("lblEndDate"));
        dfEndDate = new JABSDateField();
        dfEndDate.setNotNull(true);
        lblEndDate.setLabelFor(dfEndDate);
    }

    @Override
    protected void jbInit() {
        // initialize must run first, because the layout below places the fields it creates.
        initialize();
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();
        gridBagPanel.addComponent(lblContract, 1, 1);
        gridBagPanel.addComponent(txtContract, 1, 2);
        gridBagPanel.addComponent(lblPriceTable, 2, 1);
        gridBagPanel.addComponent(txtPriceTable, 2, 2);
        gridBagPanel.addComponent(lblStartDate, 3, 1);
        gridBagPanel.addComponent(dfStartDate, 3, 2);
        gridBagPanel.addComponent(lblEndDate, 4, 1);
        gridBagPanel.addComponent(dfEndDate, 4, 2);
        this.setLayout(new BorderLayout());
        this.add(gridBagPanel, BorderLayout.CENTER);
    }
}
