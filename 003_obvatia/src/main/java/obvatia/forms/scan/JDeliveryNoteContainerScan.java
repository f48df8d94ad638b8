/*
 * Drives a scanning screen that walks through a list of packing notes one at a time and records
 * the containers scanned against the current note. A caller passes the notes to setPackingNotes,
 * then calls setCurrentPN for each step. That call fills the read-only header fields, reloads the
 * note's stored containers from the server into the table and sets the next container sequence
 * number. isLastNote tells whether another note remains. Each scanned ID code reaches the table
 * model's setValueAt, which resolves the container for the note's customer, saves it through the
 * delivery manager and only then appends it as a row.
 */
package obvatia.forms.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.forms.delivery.JPackingNoteContainer;
import obvatia.forms.delivery.PackingNoteContainerTable;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JIDCodeLabel;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class JDeliveryNoteContainerScan extends JABSPresentationObject
{

    /**
     * Loaded from BatchDeliveryNote_Res in initialize; setValueAt also reads its error texts from
     * here, so initialize must run before any scan is handled.
     */
    ABSResourceBundle res;
    private JABSRedisplayField txtRoute;
    private JABSRedisplayField txtCustomer;
    private JABSRedisplayField txtDepartment;
    private JABSRedisplayField txtConsumptionPoint;
    private JABSRedisplayField txtDeliveryPoint;
    private JABSRedisplayField txtDeliveryNoteNo;
    private JLabel lblRoute;
    /**
     * setCurrentPN disables this field and txtRedisplayDate shows it, so the delivery date of the
     * current note is display-only.
     */
    private JABSDateField dfDate;
    private JABSRedisplayDate txtRedisplayDate;
    private JLabel lblCustomer;
    private JIDCodeLabel lblPrimaryID;
    private PackingNoteContainerTable containersTable;
    private JABSFaddingLabel lblContainerScan;
    private JABSFaddingLabel lblLastScanned;
    private JABSFaddingLabel lblLastScannedNo;
    private JABSFaddingLabel lblDispatchInfo;
    /**
     * Holds the list given to setPackingNotes. itPN walks over it and currentPN holds the element
     * last returned, so both stay null until setPackingNotes and setCurrentPN have run.
     */
    ArrayList packingNotes;
    PackingNote currentPN;
    Iterator itPN;
    /**
     * Next sequence number for a scanned container. setPackingNotes resets it to 1, setCurrentPN
     * sets it to the number of stored containers plus one, and createPackingNoteContainer
     * post-increments it. For a note with 4 stored containers the next scan gets 5 and the counter
     * moves to 6.
     */
    short seqNrContainer;

    /**
     * Returns null here, so every check against "GarmentDeliveryNote" in initialize and
     * setCurrentPN takes the other path. The route sits first, and the delivery point, dispatch
     * info and delivery note number are neither placed nor filled.
     */
    protected String getCallingDialog()
    {
        return null;
    }

    /**
     * Builds the labels and fields, the scan-only containers table and the grid layout; jbInit is
     * its only caller here.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("BatchDeliveryNote_Res");

        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute_Text"));

        txtRoute = new JABSRedisplayField();
        txtRoute.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblRoute.setLabelFor(txtRoute);

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text"));

        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        JLabel lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text1"));

        txtDepartment = new JABSRedisplayField();
        txtDepartment.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDepartment.setLabelFor(txtDepartment);

        JLabel lblConsumptionPoint = new JLabel();
        lblConsumptionPoint.setText(res.getString("lblConsumptionPoint_Text1"));

        txtConsumptionPoint = new JABSRedisplayField();
        txtConsumptionPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblConsumptionPoint.setLabelFor(txtConsumptionPoint);

        JLabel lblDeliveryNoteNo = new JLabel();
        lblDeliveryNoteNo.setText(res.getString("lblDeliveryNoteNo_Text"));

        txtDeliveryNoteNo = new JABSRedisplayField();
        txtDeliveryNoteNo.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDeliveryNoteNo.setLabelFor(txtDeliveryNoteNo);

        JLabel lblDeliveryPoint = new JLabel();
        lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text"));

        txtDeliveryPoint = new JABSRedisplayField();
        txtDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        lblDeliveryPoint.setLabelFor(txtDeliveryPoint);

        lblDispatchInfo = new JABSFaddingLabel();
        lblDispatchInfo.setText(res.getString("lblDispatchInfo_Text"));

        JLabel lblDate = new JLabel();
        lblDate.setText(res.getString("lblDate_Text"));

        dfDate = new JABSDateField();
        lblDate.setLabelFor(dfDate);
        dfDate.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        txtRedisplayDate = new JABSRedisplayDate();
        txtRedisplayDate.setRedisplayFor(dfDate);
        txtRedisplayDate.setEnabled(false);
        txtRedisplayDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);

        // The overrides below make the table a scan-only list: no data entry dialog, no extra
        // toolbar buttons, an empty deleteRecord and an empty refreshToolbar.
        containersTable = new PackingNoteContainerTable(this, false, false, false)
        {

            @Override
            protected DataEntryFormIC createDataEntryDialog() throws Exception
            {
                return null;
            }

            @Override
            public void deleteRecord(long id) throws Exception
            {
            }

            @Override
            protected ArrayList getButtonsToolBarSpecial()
            {
                return null;
            }

            @Override
            protected void configureTable()
            {
                // Only the ID code field is initialized here; initialize later places
                // getFakeIDCodeField under the table as the scan input.
                initializeIDCodeField();
            }

            @Override
            protected IABSTableModel initTableModel()
            {
                PackingNoteContainerTableModel model = new PackingNoteContainerTableModel()
                {

                    @Override
                    public void setValueAt(Object aValue, int row, int col)
                    {
                        // The scanned ID code arrives as the cell value, and the cast expects a
                        // String. An empty code returns at once without re-arming the field.
                        String idCode = (String) aValue;
                        if (idCode.equals("")) {
                            return;
                        }

                        Customer pnCustomer = null;
                        // The note's customer is passed to determineContainer along with the ID
                        // code. currentPN must already have been set by setCurrentPN, or this
                        // dereference fails.
                        pnCustomer = JDeliveryNoteContainerScan.this.currentPN.getCustomer();
                        Container container = null;
                        container = JPackingNoteContainer.determineContainer(getParentFrame(), idCode, "", container, pnCustomer);
                        // With an exchange cart, a container that fails validation against the
                        // table's parent note is treated like an unresolved code.
                        if (hasExchangeCart() && (container != null)) {
                            //validate exchange
                            PackingNote pn = (PackingNote) getParentObject();
                            if (!JPackingNoteContainer.validateExchangeCart(getParentFrame(), container, pn)) {
                                container = null;
                            }
                        }
                        PackingNoteContainer pnc = new PackingNoteContainer();
                        if (container != null) {
                            // isValidIdCode decides whether the container may still be added. A
                            // false result is reported with the already-added message, and the
                            // field is then re-armed.
                            if (isValidIdCode(container.getPrimaryID())) {

                                pnc.setContainer(container);
                                pnc.setContainerType(container.getContainerType());
                                // Tare weight starts at the container type's default.
                                pnc.setTareWeight(container.getContainerType().getDefaultTareWeight());
                                try {
                                    // The container is saved on the server before the row is
                                    // shown. If saving fails, the error dialog appears, no row
                                    // is added and the field is re-armed for the next scan.
                                    createPackingNoteContainer(pnc);
                                } catch (Exception e) {
                                    ExceptionHandler.handleWithDialog(e, "Error");
                                    startEditing();
                                    return;
                                }
                                try {
                                    // The new line is the last row, so with 3 rows after the
                                    // insert, row index 2 receives the container. A failure here
                                    // only shows a dialog; the container was already saved above,
                                    // and the last-scanned label keeps its old value.
                                    insertNewLine();
                                    int rows = tableModel.getRowCount();
                                    updateObject(rows - 1, pnc);
                                    JDeliveryNoteContainerScan.this.lblLastScannedNo.setText(idCode);
                                } catch (Exception e) {
                                    ExceptionHandler.handleWithDialog(e, "Error");
                                }
                            } else {
                                JOptionPane.showMessageDialog(null, JDeliveryNoteContainerScan.this.res.getString("msgContainerAlreadyAdded"), JDeliveryNoteContainerScan.this.res.getString("msgError"), JOptionPane.ERROR_MESSAGE);
                                startEditing();
                                return;
                            }
                        } else {
                            // No container was resolved, or the exchange check rejected it: no row
                            // is added and the field is cleared and enabled again.
                            startEditing();
                        }
                    }

                    @Override
                    protected Object getValueAtColumn(IPOChild poChild, int col)
                    {
                        // Only columns 0, 1 and 7 return values, matching the three columns built
                        // in initTableColumnModel; every other index gives null.
                        PackingNoteContainer pnc = (PackingNoteContainer) poChild;
                        switch (col) {
                            case 0:
                                return Integer.valueOf(pnc.getSequenceNumber());

                            case 1:
                                // A row without a container shows a null ID rather than failing.
                                return pnc.getContainer() != null ? pnc.getContainer().getPrimaryID() : null;
                        }
                        if (col == 7) {
                            return (pnc.getContainerType() != null) ? pnc.getContainerType().getCode() : "";
                        }
                        return null;
                    }
                };
                return model;
            }

            @Override
            protected TableColumnModel initTableColumnModel()
            {
                // Column indices refer to model columns, so the third visible column shows model
                // column 7, the container type code. The widths are 60, 100 and 150.
                TableColumnModel tcm = new DefaultTableColumnModel();

                TableColumn column = new TableColumn(0, 60);
                tcm.addColumn(column);
                column = new TableColumn(1, 100);
                tcm.addColumn(column);
                column = new TableColumn(7, 150);
                tcm.addColumn(column);
                return tcm;
            }

            @Override
            protected void refreshToolbar()
            {
            }

            @Override
            protected void startEditing()
            {
                // Clears the field, opens the COM ports and enables the field for the next code.
                // If opening the ports throws, a dialog is shown but the field is still made
                // editable and enabled.
                this.getFakeIDCodeField().setText("");

                try {
                    this.getFakeIDCodeField().openComPorts();
                } catch (Exception e) {
                    ExceptionHandler.handleWithDialog(e, "Error");
                }
                this.getFakeIDCodeField().setEditable(true);
                this.getFakeIDCodeField().setEnabled(true);
            }

            @Override
            public void scanEnd()
            {
                // Reverses startEditing: the ports are closed and the field is disabled and
                // emptied.
                this.getFakeIDCodeField().closeComPorts();
                this.getFakeIDCodeField().setEditable(false);
                this.getFakeIDCodeField().setEnabled(false);
                this.getFakeIDCodeField().setText("");
            }

            @Override
            public void createPackingNoteContainer(PackingNoteContainer pnc) throws Exception
            {
                // Links the container to the current note and takes the next sequence number
                // before the server call, so a failing save still advances the counter. The ID
                // returned by addPackingNoteContainer becomes the record's ID, and the db flag is
                // then set to 'X'.
                pnc.setPackingNoteID(JDeliveryNoteContainerScan.this.currentPN.getID());
                pnc.setSequenceNumber(JDeliveryNoteContainerScan.this.seqNrContainer++);
                pnc.setID(ProxyAppServer.getInstance().getDeliveryMgr().addPackingNoteContainer(pnc));
                pnc.setDbFlag('X');
            }
        };

        // Height is fixed at 280; the width is the panel's width at the moment initialize runs.
        containersTable.setPreferredSize(new Dimension(this.getWidth(), 280));

        lblPrimaryID = new JIDCodeLabel();
        lblPrimaryID.setText(res.getString("lblPrimaryID_Text"));

        lblContainerScan = new JABSFaddingLabel();
        lblContainerScan.setText(res.getString("lblContainerScan_Text"));

        lblLastScanned = new JABSFaddingLabel();
        lblLastScanned.setText(res.getString("lblLastScanned_Text"));

        lblLastScannedNo = new JABSFaddingLabel();
        lblLastScannedNo.setText("  ");

        // create the main panel
        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        // line counts grid rows. With getCallingDialog returning null this gives route 1, customer
        // 2, department 3, consumption point 4, date 5 and the table at 6.
        int line = 1;

        //route
        if ((getCallingDialog() == null) || !getCallingDialog().equals("GarmentDeliveryNote")) {
            mainPanel.addComponent(lblRoute, line, 1);
            mainPanel.addComponent(txtRoute, line++, 2, 3, 1);
        }

        //customer
        mainPanel.addComponent(lblCustomer, line, 1);
        mainPanel.addComponent(txtCustomer, line++, 2, 3, 1);
        //department
        mainPanel.addComponent(lblDepartment, line, 1);
        mainPanel.addComponent(txtDepartment, line++, 2, 3, 1);
        //consumption point
        mainPanel.addComponent(lblConsumptionPoint, line, 1);
        mainPanel.addComponent(txtConsumptionPoint, line++, 2, 4, 1);
        if ((getCallingDialog() != null) && getCallingDialog().equals("GarmentDeliveryNote")) {
            //delivery point
            mainPanel.addComponent(lblDeliveryPoint, line, 1);
            mainPanel.addComponent(txtDeliveryPoint, line++, 2, 4, 1);
            mainPanel.addFilledComponent(lblDispatchInfo, line++, 1, 4, 1, 2);
        }
        // date
        mainPanel.addComponent(lblDate, line, 1);
        mainPanel.addComponent(dfDate, line, 2);
        mainPanel.addComponent(txtRedisplayDate, line++, 3, 2, 1);
        if ((getCallingDialog() != null) && getCallingDialog().equals("GarmentDeliveryNote")) {
            // route
            mainPanel.addComponent(lblRoute, line, 1);
            mainPanel.addComponent(txtRoute, line++, 2, 3, 1);

            //delivery note Nr.
            mainPanel.addComponent(lblDeliveryNoteNo, line, 1);
            mainPanel.addComponent(txtDeliveryNoteNo, line++, 2, 3, 1);
        }
        //containers table
        mainPanel.addFilledComponent(containersTable, line++, 1, 4, 3, 1);
        // After the table, line is 7 and jumps to 11, so the scan label lands on row 11, the ID
        // field on 12 and the last-scanned labels on 13.
        line = line + 4;

        mainPanel.addFilledComponent(lblContainerScan, line++, 1, 4, 1, 2);

        mainPanel.addComponent(lblPrimaryID, line, 1);
        // The table's fake ID code field is the scanning input; startEditing and scanEnd switch it
        // on and off.
        mainPanel.addComponent(containersTable.getFakeIDCodeField(), line++, 2, 3, 1);

        mainPanel.addFilledComponent(lblLastScanned, line, 1, 2, 1, 2);
        mainPanel.addFilledComponent(lblLastScannedNo, line, 3, 2, 1, 2);

        // add the main panel to the window
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    protected void jbInit()
    {
        initialize();
    }

    public boolean isLastNote()
    {
        // itPN is assigned only by setPackingNotes, which must run first. A true result means the
        // next setCurrentPN call returns false.
        return !itPN.hasNext();
    }

    public void setPackingNotes(ArrayList packingNotes)
    {
        // Starts a fresh pass over the notes. The field keeps the caller's list itself, and the
        // iterator walks that same list.
        this.packingNotes = packingNotes;
        this.itPN = packingNotes.iterator();
        seqNrContainer = 1;
    }

    public ArrayList getPackingNotes()
    {
        return packingNotes;
    }

    //true if a containerList must be scanned
    public boolean setCurrentPN()
    {
        // Advances to the next note and returns true; once the notes are used up, nothing changes
        // and false is returned. Each part missing from the note clears its field with empty
        // strings.
        if (itPN.hasNext()) {
            currentPN = (PackingNote) itPN.next();

            if (currentPN.getRoute() != null) {
                txtRoute.setText(String.valueOf(currentPN.getRoute().getRouteNumber()), currentPN.getRoute().getDescription());
            } else {
                txtRoute.setText("", "");
            }
            if (currentPN.getCustomer() != null) {
                txtCustomer.setText(String.valueOf(currentPN.getCustomer().getNumber()), currentPN.getCustomer().getName());
            } else {
                txtCustomer.setText("", "");
            }
            if (currentPN.getDepartment() != null) {
                txtDepartment.setText(String.valueOf(currentPN.getDepartment().getNumber()), currentPN.getDepartment().getDescription());
            } else {
                txtDepartment.setText("", "");
            }
            if (currentPN.getDistributionPoint() != null) {
                txtConsumptionPoint.setText(String.valueOf(currentPN.getDistributionPoint().getDistributionPointNumber()), currentPN.getDistributionPoint().getDescription());
            } else {
                txtConsumptionPoint.setText("", "");
            }
            if ((getCallingDialog() != null) && getCallingDialog().equals("GarmentDeliveryNote")) {
                if (currentPN.getDeliveryPoint() != null) {
                    txtDeliveryPoint.setText(currentPN.getDeliveryPoint().getCode(), currentPN.getDeliveryPoint().getDescription());
                } else {
                    txtDeliveryPoint.setText("", "");
                }
                // A note number of 0 or less leaves the field empty.
                if (currentPN.getNoteNumber() > 0) {
                    txtDeliveryNoteNo.setText(String.valueOf(currentPN.getNoteNumber()));
                } else {
                    txtDeliveryNoteNo.setText("");
                }
            }
            dfDate.setDate(currentPN.getDeliveryDate());
            dfDate.setEnabled(false);

            // Rows from the previous note are removed before this note's stored containers are
            // loaded. Focus moves to the scan field so the next code goes there.
            containersTable.getTableModel().removeAllRows();
            containersTable.getFakeIDCodeField().requestFocusInWindow();

            try {
                // A load failure is only logged. The checks below then use whatever container list
                // the note already held, which may be null.
                currentPN.setAllPNContainers(ProxyAppServer.getInstance().getCustomerMgr().genericLoadAll(currentPN.getID(), PackingNoteContainer.class));
            } catch (ServerArchipelException e) {
                ExceptionHandler.handleWithLogOnly(e, e.getMessage());
            }
            if (currentPN.getAllPNContainers() != null) {
                containersTable.populate(currentPN.getAllPNContainers());
                // Numbering continues after the stored containers. The cast to short wraps once
                // the count reaches 32767, giving -32768.
                seqNrContainer = (short) (currentPN.getAllPNContainers().size() + 1);
            } else {
                // With no stored list, numbering restarts at 1.
                seqNrContainer = 1;
            }
            return true;
        }
        return false;
    }

    /**
     * @return Returns the currentPN.
     */
    public PackingNote getCurrentPN()
    {
        return currentPN;
    }
}
