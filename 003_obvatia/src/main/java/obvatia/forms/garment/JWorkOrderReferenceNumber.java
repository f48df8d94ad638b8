/*
 * Edits one work order reference number. mapObjectToScreen fills the fields, the customers tab and
 * the in-use-by tab from a WorkOrderReferenceNumber, and mapScreenToObject writes the fields and
 * the customer rows back. load, create and store pass the object to the garment manager on the
 * application server, and every exception goes to ExceptionHandler. initialize creates every
 * component the mapping methods touch, and jbInit calls it before laying them out. The expected
 * complete date cannot be edited and is taken from the latest expected date among the customer
 * rows.
 */
package obvatia.forms.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.sql.Date;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class JWorkOrderReferenceNumber extends JABSPresentationObject
{
    private ABSResourceBundle res;

    private JLabel lblNumber;
    private JABSRedisplayField txtNumber;
    private JLabel lblDescription;
    private JABSStringTextField txtDescription;
    private JLabel lblDateInactive;
    private JABSDateField dfDateInactive;
    private JLabel lblExpectedCompleteDate;
    private JABSDateField dfExpectedCompleteDate;

    private JTabbedPane tabbedPane;
    private WorkOrderReferenceCustomerTable customers;
    private InUseByWorkOrderTable inUseByWorkOrders;

    public JWorkOrderReferenceNumber()
    {
        this.setCurrentObject(new WorkOrderReferenceNumber(-1L));
    }

    protected void mapObjectToScreen(PersistentObject po)
    {
        WorkOrderReferenceNumber woreferencenumber = (WorkOrderReferenceNumber)po;
        // The inactive date cannot be edited in any mode: new entries get a computed date, and
        // existing ones show their stored date.
        dfDateInactive.setEnabled(false);
        // In mode 1 the number comes from a database sequence whose name ends with the current
        // business unit's code, so each business unit draws from its own sequence. If the call
        // throws, nextVal keeps 0 and 0 is shown.
        if (getMode() == 1) {
            long nextVal = 0;
            try {
                nextVal =
                    ProxyAppServer.getInstance().getAppServerMgr().getSequenceNextVal("SEQ_WOREFERENCENUMBER_" +
                                                                                      ABSSettings.getCurrentBusinessUnit().getCode());
            } catch (Exception e) {
                ExceptionHandler.handle(e);
            }

            txtNumber.setText(nextVal + "");

            // a new reference becomes inactive one week from today
            Calendar calendar = GregorianCalendar.getInstance();
            // Adding to DAY_OF_YEAR rolls over month and year ends, because GregorianCalendar.add
            // carries into the larger fields.
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            dfDateInactive.setDate(new Date(calendar.getTimeInMillis()));

        } else {
            txtNumber.setText(woreferencenumber.getReferenceNumber() + "");
            dfDateInactive.setDate(woreferencenumber.getDateInactive());
        }
        txtDescription.setText(woreferencenumber.getDescription());
        customers.populate(woreferencenumber.getAllWorkOrderRefereceCustomers());
        // The ID is set before populate so the in-use-by table loads the work orders for this
        // reference number.
        inUseByWorkOrders.setWorkOrderReferenceNumberID(woreferencenumber.getID());
        inUseByWorkOrders.populate();
        dfExpectedCompleteDate.setEnabled(false);
        dfExpectedCompleteDate.setDate(this.calculateExpectedDeliveryDate());
    }

    protected void mapScreenToObject(PersistentObject po)
    {
        WorkOrderReferenceNumber woreferencenumber = (WorkOrderReferenceNumber)po;
        // parseLong throws NumberFormatException on non-numeric text. The field is filled only by
        // mapObjectToScreen, which always writes a number.
        woreferencenumber.setReferenceNumber(Long.parseLong(txtNumber.getText()));
        woreferencenumber.setDescription(txtDescription.getText());
        woreferencenumber.setDateInactive(dfDateInactive.getSQLDate());
        woreferencenumber.setBusinessUnit(ABSSettings.getCurrentBusinessUnit());
        // The full data array is handed over, including rows flagged 'D', so customer removals
        // reach the object.
        woreferencenumber.setAllWorkOrderRefereceCustomers(customers.getTableModel().getDataArray());
    }

    public boolean validateObject()
    {
        // The customer check runs only after the inherited validation passes. For example, two
        // rows that are both flagged 'D' leave hasChildren false, so an error dialog is shown and
        // false is returned.
        boolean superValidate = super.validateObject();
        if (superValidate) {
            boolean hasChildren = false;
            Iterator it = customers.getTableModel().getDataArray().iterator();
            while (it.hasNext()) {
                IPOChild w = (IPOChild)it.next();
                if (w.getDbFlag() != 'D') {
                    hasChildren = true;
                }
            }
            if (!hasChildren) {
                JOptionPane.showMessageDialog(this, res.getString("AddAtLeastOneCustomer"), res.getString("Error"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return superValidate;
    }

    public PersistentObject load(long oID)
    {
        try {
            // On any failure the exception is handled and null is returned instead of an object.
            return ProxyAppServer.getInstance().getGarmentMgr().genericLoad(oID,
                    WorkOrderReferenceNumber.class);
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return null;
        }
    }

    public void store()
    {
        try {
            ProxyAppServer.getInstance().getGarmentMgr().genericUpdate(getCurrentObject());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void create()
    {
        try {
            WorkOrderReferenceNumber w = (WorkOrderReferenceNumber)getCurrentObject();
            // The ID returned by the server is stored on the current object. If genericCreate
            // throws, the object keeps its previous ID.
            w.setID(ProxyAppServer.getInstance().getGarmentMgr().genericCreate(w));
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    public void remove()
    {
    }

    //////////////////////////////////////////////////////////
    // GUI building Methods
    //////////////////////////////////////////////////////////
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("WorkOrderReferenceNumber_Res");

        //Number
        lblNumber = new JLabel();
        lblNumber.setText(res.getString("lblNumber"));
        txtNumber = new JABSRedisplayField();
        txtNumber.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblNumber.setLabelFor(txtNumber);

        //Description
        lblDescription = new JLabel();
        lblDescription.setText(res.getString("lblDescription"));
        txtDescription = new JABSStringTextField();
        txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        // The description is required and limited to 25 characters.
        txtDescription.setNotNull(true);
        txtDescription.setNoOfChars(25);
        lblDescription.setLabelFor(txtDescription);

        //DateInactive
        lblDateInactive = new JLabel();
        lblDateInactive.setText(res.getString("lblDateInactive"));
        dfDateInactive = new JABSDateField();
        dfDateInactive.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblDateInactive.setLabelFor(dfDateInactive);

        //ExpectedCompletDate
        lblExpectedCompleteDate = new JLabel();
        lblExpectedCompleteDate.setText(res.getString("lblExpectedCompleteDate"));
        dfExpectedCompleteDate = new JABSDateField();
        dfExpectedCompleteDate.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
        lblExpectedCompleteDate.setLabelFor(dfExpectedCompleteDate);

        //Customers
        tabbedPane = new JTabbedPane();
        // The customer table's toolbar locks adding and deleting once an object is shown and its
        // inactive date compares at or before today. Otherwise the inherited toolbar rules apply.
        customers = new WorkOrderReferenceCustomerTable() {
            protected void refreshToolbar()
            {
                if ((JWorkOrderReferenceNumber.this.getObject() != null) &&
                        (ABSUtil.compareSQLDates(JWorkOrderReferenceNumber.this.dfDateInactive.getDate(),
                                                 new Date(System.currentTimeMillis())) <= 0)) {
                    btnAdd.setEnabled(false);
                    btnDelete.setEnabled(false);
                } else {
                    super.refreshToolbar();
                }
            }

        };
        customers.setParentPresentationObject(this);

        tabbedPane.add(res.getString("titleCustomers"), customers);

        //InUseBy
        inUseByWorkOrders = new InUseByWorkOrderTable();
        tabbedPane.add(res.getString("titleInUseBy"), inUseByWorkOrders);
    }

    protected void jbInit()
    {
        this.initialize();

        ABSGridBagPanel mainPanel = new ABSGridBagPanel();
        // Each row's last component uses line++, so a label and its field share one row: the
        // number is on row 1, the description on row 2 and both dates on row 3.
        int line = 1;
        mainPanel.addComponent(lblNumber, line, 1);
        mainPanel.addComponent(txtNumber, line++, 2);

        mainPanel.addComponent(lblDescription, line, 1);
        mainPanel.addComponent(txtDescription, line++, 2, 2, 1);

        mainPanel.addComponent(lblDateInactive, line, 1);
        mainPanel.addComponent(dfDateInactive, line, 2);
        mainPanel.addComponent(lblExpectedCompleteDate, line, 3, 1, 1);
        mainPanel.addComponent(dfExpectedCompleteDate, line++, 4);

        JPanel wrapperMainPanel = new JPanel(new BorderLayout());
        // Placing the grid at WEST keeps it at its preferred width instead of stretching it across
        // the form.
        wrapperMainPanel.add(mainPanel, BorderLayout.WEST);

        this.setLayout(new BorderLayout());
        add(wrapperMainPanel, BorderLayout.NORTH);
        add(tabbedPane, BorderLayout.CENTER);
    }

    //////////////////////////////////////////////////////////
    // Getter Setter Methods
    //////////////////////////////////////////////////////////
    public InUseByWorkOrderTable getInUseByWorkOrders()
    {
        return this.inUseByWorkOrders;
    }

    public WorkOrderReferenceCustomerTable getWOReferenceCustomerTable()
    {
        return this.customers;
    }

    /**
     * ABSUtil.getABSMinDate() seeds the running maximum. A row's expected complete date replaces
     * it whenever the current maximum compares below that date. If no row beats the seed,
     * including when the table is empty or null, null is returned, so the field is left blank.
     */
    protected Date calculateExpectedDeliveryDate()
    {
        Date maxExpectedDeliveryDate = ABSUtil.getABSMinDate();
        if ((customers.getTableModel().getDataArray() != null) &&
            (!customers.getTableModel().getDataArray().isEmpty())) {
            java.util.Iterator it = customers.getTableModel().getDataArray().iterator();
            while (it.hasNext()) {
                WorkOrderReferenceCustomer wor = (WorkOrderReferenceCustomer)it.next();
                if (ABSUtil.compareSQLDates(maxExpectedDeliveryDate, wor.getExpectedCompleteDate()) <
                    0) {
                    maxExpectedDeliveryDate = wor.getExpectedCompleteDate();
                }
            }
        }
        if (ABSUtil.compareSQLDates(maxExpectedDeliveryDate, ABSUtil.getABSMinDate()) ==
            0) {
            maxExpectedDeliveryDate = null;
        }
        return maxExpectedDeliveryDate;
    }
}
