/*
 * Lets the user pick a delivery date for a batch job from a calendar, next to a fixed customer and
 * department that are shown but cannot be edited. While it builds, the dialog asks the app
 * server's delivery manager for the planned date. If there is none, it asks the contract manager
 * for the next delivery date starting tomorrow. A date-change listener and the OK action both run
 * the same delivery-day check, which warns and queues a jump to the next usable date. OK stores
 * the checked date and disposes; Cancel, Escape or closing the window store null. Callers then
 * read the result through getPlannedDeliveryDate.
 */
package obvatia.forms.scan;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.scan.BatchJob;
import obvatia.forms.customer.DepartmentComboBox;
import obvatia.forms.customer.JABSCustomerSearchField;
import obvatia.forms.customer.JABSDateFieldDelivery;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSSelectDeliveryDateField;
import obvatia.swing.button.JABSCancelButton;
import obvatia.swing.button.JABSOKButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.swing.calendar.JABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ChooseDeliveryDateDialog extends javax.swing.JDialog
{
    /**
     * Every label, title and warning text is looked up by key in this bundle.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("OutscanForm_Res");
    /**
	 * batch job
	 */
	private BatchJob batchJob;
    /**
	 * affected delivery date
	 */
	private java.sql.Date plannedDeliveryDate;
    /**
	 * delivery date panel/field
	 */
	private JABSDateFieldDelivery dfDate;
    /**
	 * customer
	 */
	private Customer customer;
    /**
	 * department
	 */
	private Department department;
    /**
	 * customer panel/field
	 */
	private JABSCustomerSearchField srfCustomer;
    /**
	 * department panel/field
	 */
	private DepartmentComboBox cmbDepartment;
    /**
	 * distribution point
	 */
	private DistributionPoint distributionPoint;
    /**
     * The constructor always overwrites this value. It sets the calendar's rendered range and
     * limits how far the automatic correction may move the date.
     */
    private int yearsInFutureRenderCalendar = 99;

    /** Creates new dialog ChooseDeliveryDateDialog */
    public ChooseDeliveryDateDialog(java.awt.Frame parent, boolean modal, Customer customer, Department department, DistributionPoint distributionPoint, BatchJob batchJob)
    {
        // Uses a 99-year calendar horizon.
        this(parent,modal,customer,department,distributionPoint,batchJob,99);
    }

    /**
     * Fields are assigned before init because init reads them. customer, department and
     * distributionPoint must be non-null, since init calls getID on them outside any try block.
     */
    public ChooseDeliveryDateDialog(java.awt.Frame parent, boolean modal, Customer customer, Department department, DistributionPoint distributionPoint, BatchJob batchJob,int yearsInFutureRenderCalendar)
    {
        super(parent, "", modal);
        this.batchJob = batchJob;
        this.customer = customer;
        this.department = department;
        this.distributionPoint = distributionPoint;
        this.yearsInFutureRenderCalendar = yearsInFutureRenderCalendar;
        init();

    }

    /** Checks for selected delivery date. 
      * @return false means the checked date is not usable for delivered batch job
      */
    private boolean wasDeliveryDateSelected()
    { // if the date is no delivery or move-in day, warn and select the next usable date automatically
        // A date is accepted if it is either a delivery-and-visit day or a move-in day. It is
        // rejected only when it is neither.
        if (!dfDate.isDeliveryAndVisitDay(dfDate.getSQLDate()) && !dfDate.isDayWithMoveIn(dfDate.getSQLDate()))
        {
            JOptionPane.showMessageDialog(this,res.getString("msgNotDeliveryDate") + "\n" + res.getString("msgPleaseSelect"),res.getString("msgWarning"),JOptionPane.WARNING_MESSAGE);
            // The correction is queued to run after the current event has been handled, so it
            // happens outside the listener or OK handler that called this method.
            SwingUtilities.invokeLater(
                new Runnable()
                {   
                    public void run()
                    {
                        // The next usable date is searched from today, not from the rejected date.
                        // It is applied only if it is on or before today plus
                        // yearsInFutureRenderCalendar years. With the default of 99, a result
                        // beyond that limit leaves the selection unchanged.
                        if ( ABSUtil.compareSQLDates(dfDate.getNextDeliveryOrMovedInDate(new java.sql.Date(System.currentTimeMillis())), ABSUtil.getDatePlusYears(new java.sql.Date(System.currentTimeMillis()),yearsInFutureRenderCalendar)) <= 0)
                            dfDate.setDate(dfDate.getNextDeliveryOrMovedInDate(new java.sql.Date(System.currentTimeMillis())));
                    }
                }
            );
            // false makes actionOK return early and keep the dialog open.
            return false;
        }
        return true;
    }

    public void init()
    {
        // The title is set first so that getTitle below returns the resource text for the fading
        // header label.
        super.setTitle( res.getString("selectDeliveryDate"));

        JABSFaddingLabel lblTitle = new JABSFaddingLabel();

        lblTitle.setText( getTitle() );

        JLabel lblCustomer = new JLabel();
        lblCustomer.setText( res.getString("lblCustomer_Text") );

        srfCustomer = new JABSCustomerSearchField();
        srfCustomer.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
        srfCustomer.setChangeBackgroundColorOnInactive(false);
        // Customer and department are display-only; they come from the constructor.
        srfCustomer.setEnabled( false );
        srfCustomer.setPersistentObject( customer );

        JLabel lblDepartment = new JLabel();
        lblDepartment.setText(res.getString("lblDepartment_Text"));

        cmbDepartment = DepartmentComboBox.createComboBox();
        cmbDepartment.setPreferredSize( ABSGridBagPanel.LONG_FIELD);
        cmbDepartment.setEnabled(false);
        cmbDepartment.refresh( department );

        JLabel lblDeliveryDate = new JLabel();
        lblDeliveryDate.setText( res.getString("lblDeliveryDate"));

        JABSSelectDeliveryDateField dfPanel = new JABSSelectDeliveryDateField(4,null);
        // Only this field's calendar is placed in the layout; the field itself is used to hold and
        // check the date.
        dfDate = dfPanel.getDateField();
        dfDate.setCustomerID( customer.getID() );
        dfDate.setDepartmentID( department.getID() );
        dfDate.setDistributionPointID( distributionPoint.getID() );
        dfDate.setEnabled(false);
        dfDate.setCheckStops( true );

        JABSCalendar jCalendar = dfDate.getJCalendar();
        // The listener is registered before the initial setDate below, so the loaded date is
        // checked too. Changes are ignored while no customer or department is selected.
        dfDate.addDateChangeListener( new DateChangeListener(){
            public void dateChanged(DateChangeEvent evt)
            {
                if (srfCustomer.getSelectedCustomer() == null || cmbDepartment.getSelectedItem() == null)
                    return;
                wasDeliveryDateSelected();
            }
        });
        dfDate.setYearsInFutureRenderCalendar(yearsInFutureRenderCalendar);
        try
        {
            // This fills the same field that later holds the result. Until OK or Cancel,
            // getPlannedDeliveryDate returns the loaded planned date, or null if none was planned.
            plannedDeliveryDate = ABSUtil.fromLongToDate(ProxyAppServer.getInstance().getDeliveryMgr().getPlannedDeliveryDate(batchJob.getID(), department.getID(), customer.getID()));
            java.sql.Date currentDate = new java.sql.Date (System.currentTimeMillis());
            if (plannedDeliveryDate == null)
                dfDate.setDate(ABSUtil.fromLongToDate( ProxyAppServer.getInstance().getContractMgr().getNextDeliveryDate(ABSUtil.fromDateToLong(ABSUtil.getDatePlusDays(currentDate,1)),customer.getID(),department.getID(),2,true,false,0L,-2L)));
            else
                dfDate.setDate( plannedDeliveryDate );
        } catch(Exception ex)
        {
            // A failure is only logged. The dialog still opens, with whatever date the field
            // already holds.
            ExceptionHandler.handleWithLogOnly(ex,"Error");
        }

        JABSOKButton btnOK = new JABSOKButton();

        // A mouse click and the Enter key both lead to actionOK.
        btnOK.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                actionOK();
            }
        });
        javax.swing.Action okAction = new AbstractAction("ok")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionOK();
            }
        };
        // The key fires on release, and WHEN_IN_FOCUSED_WINDOW makes Enter work whichever
        // component has focus.
        btnOK.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ENTER,0,true), "ok" );
        // The action-map key is the action's name, "ok", so it matches the input-map entry above.
        btnOK.getActionMap().put( okAction.getValue(javax.swing.Action.NAME), okAction );

        JABSCancelButton btnCancel = new JABSCancelButton();

        btnCancel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                actionCancel();
            }
        });
        javax.swing.Action closeAction = new AbstractAction("close")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCancel();
            }
        };
        // Escape, also on release, is bound to actionCancel the same way Enter is bound to OK.
        btnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put( javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE,0,true), "close" );
        btnCancel.getActionMap().put( closeAction.getValue(javax.swing.Action.NAME), closeAction );

        java.awt.Container contentPane = getContentPane();
        ABSGridBagPanel grid = new ABSGridBagPanel();
        grid.addFilledComponent( lblTitle, 1,1, 4,1, GridBagConstraints.HORIZONTAL );
        grid.addComponent( lblCustomer, 2,1 );
        grid.addComponent( srfCustomer, 2,2, 2,1 );
        grid.addComponent( lblDepartment, 3,1 );
        grid.addComponent( cmbDepartment, 3,2, 2,1 );

        grid.addComponent( lblDeliveryDate, 4,1 );
        grid.addComponent( jCalendar, 4,2, 1,3 );

        grid.addComponent( btnOK, 7,2 );
        grid.addComponent( btnCancel, 7,3 );

        contentPane.setLayout(new java.awt.BorderLayout());
        contentPane.add(grid,java.awt.BorderLayout.CENTER);

        // pack sizes the dialog to its components' preferred sizes.
        pack();

        // Closing the window counts as a cancel, so the result is null rather than the loaded
        // planned date.
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosing(java.awt.event.WindowEvent e)
            {
                actionCancel();
            }
        });
    }

    public void actionCancel()
    {
        // null is how a caller tells a cancelled dialog apart from a chosen date.
        setPlannedDeliveryDate(null);
        dispose();
    }

    public void actionOK()
    {
        // A rejected date keeps the dialog open; the warning has already been shown and the
        // correction queued.
        if( !wasDeliveryDateSelected() )
            return;
        // The date is stored before dispose so the caller can read it once the dialog closes.
        setPlannedDeliveryDate( dfDate.getSQLDate() );
        dispose();
    }

    /** selected delivery date, null if the dialog was cancelled
     */
    public java.sql.Date getPlannedDeliveryDate()
    {
        // Before OK or Cancel this is the date loaded in init; afterwards it is the accepted date
        // or null.
        return plannedDeliveryDate;
    }

    public void setPlannedDeliveryDate(java.sql.Date plannedDeliveryDate)
    {
        this.plannedDeliveryDate = plannedDeliveryDate;
    }

}
