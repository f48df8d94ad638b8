/*
 * Lets the user pick which routes serve one customer on one delivery day of a delivery scheme,
 * using a two-table chooser where each chosen route becomes a RouteStop tied to the delivery point
 * picked in the header combo box. Routes for the day and scheme are fetched once from the server.
 * getCollectionSelected takes the parent field's current stops as the selection and keeps them as
 * the starting snapshot. getCollectionAvailable wraps each route not already selected with the
 * current delivery point in a new stop flagged 'I', so changing the combo changes what is offered.
 * On save the choice is validated, removals from the snapshot are confirmed, the routes' delivery
 * schemes are checked to cover every delivery week of the customer's scheme, and the result is
 * handed back to the parent field.
 */
package obvatia.forms.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSAvailableOptions;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * model holds the available rows and model1 the selected rows, as the listener and the save code
 * read them; both lists contain RouteStop objects.
 */
public class AvailableRoutesForCustomer extends JABSAvailableOptions {


    private static final String SPACE = " ";

    /**
     * Java runs this initializer only after the superclass constructor returns, so code reached
     * from that constructor sees res as null; createHeaderPanel and getColumnName reload the
     * bundle in that case.
     */
    ABSResourceBundle res = ABSResourceBundle.getBundle("Customer_Res"); //$NON-NLS-1$

    // Header panel's controls
    private JLabel lblCustomer, lblDeliveryDay;
    private JABSRedisplayField txtCustomer, txtDeliveryDay;
    /**
     * Cast to JCustomerDeliveryScheme when reading its delivery points and its year and week
     * fields, so those paths require the parent to be of that type.
     */
    JABSPresentationObject parentForm;


    Day deliveryDay;
    Customer customer;
    /**
     * The customer's own scheme: it selects which routes are loaded, and its frequency and offset
     * week define the weeks the coverage check in saveSelectedItems requires.
     */
    DeliveryScheme forDeliveryScheme;
    /**
     * Source of the starting selection and receiver of the saved result; it stays disabled while
     * the chooser is open.
     */
    RouteForCustomerField parentField;
    /**
     * Snapshot of the non-deleted stops taken by getCollectionSelected; it stays null until then,
     * and getDeletedRoutes compares the current selection against it.
     */
    ArrayList initialSelectedRoutes;

    /**
     * Cache of Route objects for the day and scheme; null means not loaded yet or the last load
     * failed.
     */
    ArrayList allData;

    /**
     * Fee copied onto each newly built stop, but only when isBDE is true.
     */
    private int settingChargeDeliveryFee;

    /**
     * True when the server's database code equals the BDE customer code ignoring case; it stays
     * false if that lookup throws.
     */
    private boolean isBDE;

    /**
     * 0 makes the delivery point optional and 1 makes it mandatory; it falls back to 0 when the
     * setting cannot be read.
     */
    private int ssROUTESTOPDELIVERYPOINT;

    private JLabel lblDeliveryPoint;
    private DeliveryPointComboBox cmbDeliveryPoint;


    public AvailableRoutesForCustomer(int mode, Day day, Customer customer, DeliveryScheme dScheme,
                                      RouteForCustomerField parentField, JABSPresentationObject parentForm) {
        super(mode, null, false);

        // Model index 3 is the DeliveryPoint column of myTableModel; this drops that column from
        // the available table only.
        removeColumnTableModelAvailable(new TableColumn(3, 80));
        settingChargeDeliveryFee = ProxyAppServer.getInstance().getIntegerSettingValue("CHARGEDELIVERYFEE");
        isBDE = false;
        try {
            isBDE = CustomerCode.BDE.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
        } catch (Exception e) {
            ExceptionHandler.handle(e);
        }

        try {
            ssROUTESTOPDELIVERYPOINT = ProxyAppServer.getInstance().getIntegerSettingValue("ROUTESTOPDELIVERYPOINT"); //$NON-NLS-1$
        } catch (Exception ex) {
            ssROUTESTOPDELIVERYPOINT = 0;
        }

        this.parentForm = parentForm;

        setTitleForm(res.getString("Assign_Routes_to")); //$NON-NLS-1$
        setTitleAvailable(res.getString("Available_Routes")); //$NON-NLS-1$
        setTitleSelected(res.getString("Selected_Routes")); //$NON-NLS-1$

        setGridSizeAvailable(new Dimension(250, 100));
        setGridSizeSelected(new Dimension(300, 100));

        deliveryDay = day;
        this.customer = customer;
        this.parentField = parentField;
        forDeliveryScheme = dScheme;
        
        initialSettings();
        refreshArrowToolbar();
    }



    @Override
    public void initialSettings() {
        super.initialSettings();
        // Filling the lists and the combo box can fire the combo's item listener, which raises the
        // change flag; clearing it here makes a freshly loaded chooser count as unchanged.
        setSomethingChanged(false);
    }


    @Override
    protected IABSTableModel initTableModel() {
        return new myTableModel();
    }


    @Override
    protected TableColumnModel initTableColumnModel() {

        TableColumnModel tcm = new DefaultTableColumnModel();
        tcm.addColumn(new TableColumn(0, 80));
        tcm.addColumn(new TableColumn(1, 120));
        tcm.addColumn(new TableColumn(2, 30));
        tcm.addColumn(new TableColumn(3, 80));
        return tcm;
    }

    @Override
    public ArrayList getInitialCollectionAvailable() {
        // Routes are loaded from the server once and cached. After a load failure an empty list is
        // returned and the load is tried again on the next call.
        if (allData == null) {
            allData = new ArrayList();
            try {
                allData = ProxyAppServer.getInstance().getDeliveryMgr().getAllRoutesForDayAndScheme(
                                                                                                    deliveryDay.getID(), forDeliveryScheme);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                allData = null;
                return new ArrayList();
            }
        }
        return allData;
    }


    @Override
    public ArrayList getCollectionSelected() {

        // Each stop's delivery point is handed to the combo through refreshExtraObjectAndSelect,
        // and the combo is enabled as soon as it holds more than one item. Stops flagged 'D' are
        // left out, so removals passed back by an earlier save do not reappear as selected.
        ArrayList selectedArray = new ArrayList();

        if (parentField.getRoutes() != null) {
            Iterator it = parentField.getRoutes().iterator();
            while (it.hasNext()) {
                RouteStop route = (RouteStop) it.next();
                cmbDeliveryPoint.refreshExtraObjectAndSelect(route.getDeliveryPoint());
                if (cmbDeliveryPoint.getItemCount() > 1 && !cmbDeliveryPoint.isEnabled()) {
                    cmbDeliveryPoint.setEnabled(true);
                }
                if (route.getDbFlag() != 'D')
                    selectedArray.add(route);
            }
        }
        // After the loop the combo is reset to its null item, so no stop's delivery point stays
        // chosen. The returned list is also kept as the baseline for getDeletedRoutes.
        cmbDeliveryPoint.setSelectedNullItem();
        initialSelectedRoutes = selectedArray;
        return selectedArray;
    }


    @Override
    public ArrayList getCollectionAvailable() {

        ArrayList actualCollectionAvailable = new ArrayList();
        ArrayList collectionSelected;
        // The first call has no snapshot yet and builds it. Later calls use the selected table's
        // current rows, so routes moved during the session are also hidden from the available
        // list.
        if (initialSelectedRoutes == null) {
            collectionSelected = getCollectionSelected();
        } else {
            collectionSelected = model1.getDataArray();
        }
        //Iterate through the initial collection available and add it to a new collection
        //when its id doesn't exist in the collectionSelected

        Iterator it = initialCollectionAvailable.iterator();

        while (it.hasNext()) {

            Route route = (Route) it.next();
            // A fresh RouteStop is built for every route on every call; stops for routes already
            // selected are discarded.
            RouteStop routeStop = new RouteStop();

            routeStop.setRoute(route);
            // New stops get the route as their return route, the dialog's customer, flag 'I', stop
            // type 3 and, for BDE, the configured fee. setDrivingDay changes the Route object
            // itself, so every stop built from that route sees this day.
            if (!routeInCollectionSelected(collectionSelected, route)) {
                routeStop.setReturnRoute(route);
                routeStop.setCustomer(customer);
                routeStop.setDbFlag('I');
                routeStop.getRoute().setDrivingDay(deliveryDay);
                routeStop.setStopType(3);
                if (isBDE) {
                    routeStop.setDeliveryFee(settingChargeDeliveryFee);
                }
                actualCollectionAvailable.add(routeStop);
            }
        }
        return actualCollectionAvailable;
    }



    /**
     * A route counts as selected only when a selected stop has the same route ID and a delivery
     * point equal by ID to the combo's current choice. For example, with route 7 selected at point
     * A and point B chosen in the combo, route 7 is offered as available again.
     */
    private boolean routeInCollectionSelected(ArrayList collectionSelected, Route route) {
        Iterator it = collectionSelected.iterator();
        while (it.hasNext()) {
            RouteStop rs = (RouteStop) it.next();
            if (rs.getRoute().getID() == route.getID() &&
                ABSUtil.equalsObjectByID(DeliveryPoint.class,rs.getDeliveryPoint(), (DeliveryPoint) cmbDeliveryPoint.getSelectedItem())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selected stops serve as table objects unchanged, so saveSelectedItems passes the same
     * RouteStop instances on to the parent field.
     */
    @Override
    public PersistentObject selectedObject2TableObject(PersistentObject po) {
        RouteStop rs = (RouteStop) po;
        return rs;
    }


    @Override
	public void fillHeaderPanelControls() {
		txtCustomer.setText(String.valueOf(customer.getNumber()), customer.getName());
		// The day is shown by its description in the current language, or by its day number when
		// that language has no description.
		if (deliveryDay.getDescription(ABSSettings.getCurrentLanguage()) != null) {
			txtDeliveryDay.setText(deliveryDay.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
		} else {
			txtDeliveryDay.setText(String.valueOf(deliveryDay.getDayNumber()));
		}
		
		// The combo is filled with the customer's delivery points. In parent modes 1 and 4, with a
		// negative customer ID, the parent form's own delivery points replace that list when it
		// holds any.
		if(customer!=null)					                                                                                                            
			  cmbDeliveryPoint.refresh(customer.getID());  
		
		if ((parentForm.getMode() == 1 || parentForm.getMode() == 4) && customer.getID() < 0 && ((JCustomerDeliveryScheme)parentForm).getDeliveryPoints().size() > 0) {
			ArrayList deliveryPoints = ((JCustomerDeliveryScheme)parentForm).getDeliveryPoints();
			cmbDeliveryPoint.getComboModel().setDataArray(deliveryPoints);
		}
		
		// The combo starts with no delivery point chosen and is enabled once it has more than one
		// item. Setting values other than 0 and 1 leave its not-null flag as it was.
		cmbDeliveryPoint.setSelectedNullItem();
		if (cmbDeliveryPoint.getItemCount() > 1 && !cmbDeliveryPoint.isEnabled()) {
			cmbDeliveryPoint.setEnabled(true);
		}
		// if option is zero, then field DeliveryPoint is not mandatory
		if (ssROUTESTOPDELIVERYPOINT == 0) {
			cmbDeliveryPoint.setNotNull(false);
			// if option is one, then field DeliveryPoint is mandatory
		} else if (ssROUTESTOPDELIVERYPOINT == 1) {
			cmbDeliveryPoint.setNotNull(true);
		}
    }

    @Override
    protected void createHeaderPanel() {

        // This guard covers calls made before the field initializers have run, such as from the
        // superclass constructor.
        if (res == null)
            res = ABSResourceBundle.getBundle("Customer_Res"); //$NON-NLS-1$

        ABSGridBagPanel panel = new ABSGridBagPanel();

        headerPanel = new JPanel();

        lblCustomer = new JLabel();
        lblCustomer.setText(res.getString("lblCustomer_Text")); //$NON-NLS-1$
        txtCustomer = new JABSRedisplayField();
        txtCustomer.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblCustomer.setLabelFor(txtCustomer);

        lblDeliveryDay = new JLabel();
        lblDeliveryDay.setText(res.getString("lblDeliveryDay_Text")); //$NON-NLS-1$
        txtDeliveryDay = new JABSRedisplayField();
        txtDeliveryDay.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblDeliveryDay.setLabelFor(txtDeliveryDay);

        lblDeliveryPoint = new JLabel();
        lblDeliveryPoint.setText(res.getString("lblDeliveryPoint_Text")); //$NON-NLS-1$
        cmbDeliveryPoint = DeliveryPointComboBox.createComboBox(true);
        cmbDeliveryPoint.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbDeliveryPoint.setHighlightUnavailableObject(true, false);
        cmbDeliveryPoint.addItemListener(new ItemListener() {
            // Index seen at the previous event. It starts at -1, so the first event always counts
            // as a change.
            private int currSelectedIndex = -1;

            @Override
            public void itemStateChanged(ItemEvent e) {
                // A standard JComboBox fires DESELECTED for the old item and then SELECTED for the
                // new one, and getSelectedIndex already returns the new index during both. The
                // first event updates currSelectedIndex, so a normal switch marks the change and
                // refreshes the available list once. A change from no selection fires only
                // SELECTED, which marks the change without a refresh.
                if (e.getStateChange() == ItemEvent.DESELECTED && isItemValueChanged()) {
                    setSomethingChanged(true);
                    // populateAvailable runs only when the available table already has rows; the
                    // available list depends on the chosen delivery point through
                    // routeInCollectionSelected.
                    ArrayList availableRoutes = model.getDataArray();
                    if (availableRoutes != null && availableRoutes.size() > 0) {
                        populateAvailable();
                    }
                }
                if (e.getStateChange() == ItemEvent.SELECTED && isItemValueChanged()) {
                    setSomethingChanged(true);
                }
            }

            private boolean isItemValueChanged() {
                if (currSelectedIndex != cmbDeliveryPoint.getSelectedIndex()) {
                    currSelectedIndex = cmbDeliveryPoint.getSelectedIndex();
                    return true;
                }
                return false;
            }
        });

        // ROW 1
        panel.addComponent(lblCustomer, 1, 1);
        panel.addComponent(txtCustomer, 1, 2);

        // ROW 2
        panel.addComponent(lblDeliveryDay, 2, 1);
        panel.addComponent(txtDeliveryDay, 2, 2);

        // ROW 3
        panel.addComponent(lblDeliveryPoint, 3, 1);
        panel.addComponent(cmbDeliveryPoint, 3, 2);

        // In the WEST slot of a BorderLayout the grid keeps its preferred width instead of
        // stretching across the header.
        headerPanel.setLayout(new BorderLayout());
        headerPanel.add(panel, BorderLayout.WEST);
    }


    /**
     * Shows one RouteStop per row: route number, route description, stop number and delivery point
     * code, with an empty string when the stop has no delivery point.
     */
    private class myTableModel extends ABSPOTableModel {

        public myTableModel() {
            super();
        }

        private myTableModel(ArrayList objectList) {
            super(objectList);
        }

        @Override
        public int getColumnCount() {
            return 4;
        }

        @Override
        public String getColumnName(int col) {
            if (res == null)
                res = ABSResourceBundle.getBundle("Customer_Res"); //$NON-NLS-1$
            switch (col) {
                case 0:
                    return res.getString("Number"); //$NON-NLS-1$
                case 1:
                    return res.getString("Description"); //$NON-NLS-1$
                case 2:
                    return res.getString("Stop"); //$NON-NLS-1$
                case 3:
                    return res.getString("DeliveryPoint"); //$NON-NLS-1$
                default:
                    return null;
            }
        }

        @Override
        public Class getColumnClass(int col) {
            switch (col) {
                case 0:
                    return Integer.class;
                case 1:
                    return String.class;
                case 2:
                    return Integer.class;
                case 3:
                    return String.class;
                default:
                    return null;
            }
        }

        @Override
        public Object getValueAt(int row, int col) {
            RouteStop rs = (RouteStop) getObjectAt(row);
            switch (col) {
                case 0:
                    return rs.getRoute().getRouteNumber();
                case 1:
                    return rs.getRoute().getDescription();
                case 2:
                    return rs.getStopNumber();
                case 3:
                    return rs.getDeliveryPoint() != null ? rs.getDeliveryPoint().getCode() : "";
                default:
                    return null;
            }
        }


        @Override
        public void addObject(Object obj) {

            // A new stop entering the table takes the combo's current delivery point unless it
            // already has one, so the point chosen when the route is added stays with it. A null
            // combo choice leaves it null, and the row is added even if this step throws.
            RouteStop rs = (RouteStop) obj;
            try {
                if (rs.getDbFlag() == 'I' && rs.getDeliveryPoint() == null) {
                    //	set the selected delivery point for every record inserted in table
                    rs.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            super.addObject(obj);

        }

    }


    @Override
    public boolean actionClose() {
        try {

            // With the window in state 1 and unsaved changes, it is set back to state 0 at the
            // same location and size and shown, so it is visible while canChangeRecord decides.
            if (getState() == 1 && isSomethingChanged()) {
                Point p = getLocation();
                Dimension size = getSize();
                setState(0);
                setLocation(p);
                setSize(size);
                setVisible(true);
            }

            // A false result keeps the window open, and the parent field stays disabled.
            if (!canChangeRecord()) {
                return false;
            }

            // These calls undo the disabling done in actionOpen before the window is disposed.
            parentField.requestFocus();
            parentField.repaint();
            parentField.enableField();
            setSomethingChanged(false);
            dispose();
            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }


    @Override
    public boolean actionSave() {

        // Unlike actionClose, a successful save only hides the window. A failed validation or a
        // cancelled warning returns false and keeps it open.
        if (saveSelectedItems()) {
            parentField.requestFocus();
            parentField.repaint();
            parentField.enableField();
            this.setVisible(false);
            setSomethingChanged(false);
            return true;
        } else {
            return false;
        }
    }


    public boolean actionOpen(int mode, JABSTablePanel tablePanel, JABSPresentationObject parentPresentationObject) {
        // The parent field is disabled while the chooser is open; actionSave and actionClose
        // enable it again. initialSettings reloads the lists and clears the change flag.
        parentField.setEnabled(false);
        this.setMode(parentPresentationObject.getMode());
        this.setState(0);

        if (parentPresentationObject != null)
            this.setParentObject(parentPresentationObject.getCurrentObject());

        initialSettings();
        this.setVisible(true);
        setSomethingChanged(false);
        return true;
    }

    private ArrayList getDeletedRoutes() {
        // Requires the snapshot from getCollectionSelected. A snapshot stop missing from the
        // selected table counts as deleted only when flagged 'U' or 'D', and its flag is set to
        // 'D' here. Example: snapshot A flagged 'U' and B flagged 'I', with both removed from the
        // selection, returns only A, now flagged 'D'. Membership is tested with RouteStop.equals.
        ArrayList deletedRoutes = new ArrayList();
        ArrayList selectedRoutes = model1.getDataArray();
        Iterator it = initialSelectedRoutes.iterator();
        while (it.hasNext()) {
            RouteStop rs = (RouteStop) it.next();
            if (!selectedRoutes.contains(rs) && (rs.getDbFlag() == 'U' || rs.getDbFlag() == 'D')) {
                rs.setDbFlag('D');
                deletedRoutes.add(rs);
            }
        }
        return deletedRoutes;
    }


    // find the greatest common divisor of two given no1 and no2
    private int greatestCommonDivisor(int no1, int no2) {
        // Euclid's algorithm: gcd(6, 4) computes 6%4=2, then 4%2=0, and returns 2. A zero no2
        // throws ArithmeticException on the first modulo, so every frequency passed in must be
        // non-zero.
        int mod;
        do {
            mod = no1 % no2;
            no1 = no2;
            no2 = mod;
        } while (mod != 0);
        return no1;
    }

    @Override
    protected boolean saveSelectedItems() {
        // Without changes the save reports success and leaves the parent field untouched.
        if (!isSomethingChanged()) {
            return true;
        }

        if (!validateSelectedValues()) {
            return false;
        }
        // Set to true once a delivery week of the customer's scheme is found that no selected
        // route covers.
        boolean doQuestion = false;
        ArrayList model2 = new ArrayList();
        Iterator it2;
        short currentSequence = 1;
        try {
            Iterator it = model1.getDataArray().iterator();
            while (it.hasNext()) {
                PersistentObject tablePo = selectedObject2TableObject((PersistentObject) it.next());
                model2.add(tablePo);
            }

            // newRoutes holds only the selected stops, while model2 may later also receive the
            // deleted stops. In mode 2 the two lists handed to the parent therefore differ.
            ArrayList newRoutes = new ArrayList();
            newRoutes.addAll(model2);
            // set the returnRoute of the new routes to the old routes returnRoute
            if (parentField.getRoutes() != null) {
                ArrayList oldRoutes = new ArrayList();
                oldRoutes.addAll(parentField.getRoutes());
                // Only a one-for-one replacement carries over the old stop's return route; with
                // any other counts each stop keeps the return route it already had.
                if (oldRoutes.size() == 1 && newRoutes.size() == 1) {
                    RouteStop oldRouteStop = (RouteStop) oldRoutes.get(0);
                    RouteStop newRouteStop = (RouteStop) newRoutes.get(0);
                    newRouteStop.setReturnRoute(oldRouteStop.getReturnRoute());
                }
            }
            
            int greatestCommonDiv, product;
            // With no selected routes the coverage check is skipped entirely, so no warning is
            // shown.
            if (newRoutes.size() > 0) {
                it2 = newRoutes.iterator();
                RouteStop routeStop = (RouteStop) it2.next();

                // If Mandatory use the first selected DeliveryPoint( has been validated this field )
                if (ssROUTESTOPDELIVERYPOINT == 1 && cmbDeliveryPoint.getSelectedItem() != null && routeStop.getDbFlag() == 'I' && routeStop.getDeliveryPoint() == null) {
                    // set the selected delivery point for first record to save
                    routeStop.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
                }
                // set the Active Date of RouteStop
                routeStop.setActiveDate(ABSUtil.getDateFromYearWeekDay(((JCustomerDeliveryScheme) parentForm).sfYear.getIntValue(), ((JCustomerDeliveryScheme) parentForm).sfWeek.getIntValue(), ABSUtil.fromABSToJavaDayOfWeek(deliveryDay.getDayNumber())));

                // Only the first stop gets an active date, built from the parent form's year and
                // week fields and the delivery day converted to a Java day of week. The loop below
                // gives the other stops the delivery-point fill-in but no active date.
                Route r = routeStop.getRoute();
                DeliveryScheme ds = r.getDeliveryScheme();
                // The scheme is reloaded from the contract manager so the check uses its stored
                // frequency and offset. If the load throws, the route's own scheme object is kept
                // and used.
                try {
                    ds = (DeliveryScheme) ProxyAppServer.getInstance().getContractMgr().genericLoad(ds.getID(),
                                                                                                    DeliveryScheme.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //=====--------- set the sort sequence -----==================================================================
                setSortSequence(routeStop);
                //=====================================================================================================

                r.setDeliveryScheme(ds);
                // Coverage check: the selected routes' frequencies and the customer's frequency are
                // folded into their least common multiple, so every week index from 0 to product-1 recurs with the same
                // pattern. With frequencies 2 and 3, the gcd is 1 and product becomes 2*3/1 = 6,
                // so six weeks are examined.
                greatestCommonDiv = ds.getFrequency();
                product = greatestCommonDiv;
                // Each further stop is reloaded and sequenced the same way, and product becomes
                // the least common multiple so far. With product 4 and frequency 6 the gcd is 2,
                // so product becomes 4*6/2 = 12.
                while (it2.hasNext() && !doQuestion) {
                    routeStop = (RouteStop) it2.next();

                    //	 If Mandatory use the first selected DeliveryPoint( has been validated this field )
                    if (ssROUTESTOPDELIVERYPOINT == 1 && cmbDeliveryPoint.getSelectedItem() != null && routeStop.getDbFlag() == 'I' && routeStop.getDeliveryPoint() == null) {
                        // set the selected delivery point
                        routeStop.setDeliveryPoint((DeliveryPoint) cmbDeliveryPoint.getSelectedItem());
                    }
                    r = routeStop.getRoute();

                    ds = r.getDeliveryScheme();
                    try {
                        ds = (DeliveryScheme) ProxyAppServer.getInstance().getContractMgr().genericLoad(ds.getID(),
                                                                                                        DeliveryScheme.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //=====--------- set the sort sequence -----============================================
                    setSortSequence(routeStop);
                    //=====================================================================================

                    r.setDeliveryScheme(ds);
                    greatestCommonDiv = greatestCommonDivisor(product, ds.getFrequency());
                    product *= ds.getFrequency();
                    product /= greatestCommonDiv;
                }
                // The customer's own frequency is folded in last, so product is a multiple of
                // every frequency involved.
                greatestCommonDiv = greatestCommonDivisor(product, forDeliveryScheme.getFrequency());
                product *= forDeliveryScheme.getFrequency();
                product /= greatestCommonDiv;
                // Week i is a customer delivery week when i modulo its frequency equals its offset
                // week, and each such week needs a selected route whose reloaded scheme passes the
                // same test. Example: customer frequency 2, offset 0, and one route of frequency
                // 4, offset 0, give product 4. Week 0 is covered, but week 2 gives 2%4=2, not 0,
                // so the warning is raised.
                for (int i = 0; i < product; i++) {
                    if (i % forDeliveryScheme.getFrequency() == forDeliveryScheme.getOffsetWeek()) {
                        it2 = newRoutes.iterator();
                        boolean covered = false;
                        while (it2.hasNext() && !doQuestion) {
                            ds = ((RouteStop) it2.next()).getRoute().getDeliveryScheme();
                            if (i % ds.getFrequency() == ds.getOffsetWeek()) {
                                covered = true;
                            }
                        }
                        if (!covered) {
                            doQuestion = true;
                        }
                    }
                }
            }


            // The warning names the delivery day; any answer but OK aborts the save and keeps the
            // window open.
            if (doQuestion) {
                int op = JOptionPane.showConfirmDialog(this,
                                                       res.getString("msgSchemeNotCovered") + SPACE + txtDeliveryDay.getText(), //$NON-NLS-1$
                                                       res.getString("msgWarning"), //$NON-NLS-1$
                                                       JOptionPane.OK_CANCEL_OPTION);
                if (op != JOptionPane.OK_OPTION) {
                    return false;
                }
            }

            // Only in parent mode 2 are the removed stops, flagged 'D' by getDeletedRoutes,
            // appended to model2 so the parent receives them. newRoutes was copied earlier and
            // does not contain them.
            if (parentForm.getMode() == 2) {// the removed routes are passed on flagged as deleted
                ArrayList deletedRoutes = getDeletedRoutes();
                model2.addAll(deletedRoutes);
            }

            parentField.setRoutesForCustomer(model2);
            parentField.setRoutes(newRoutes);

            return true;
        } catch (Exception e) {
            ExceptionHandler.handle(e);
            return false;
        }
    }

    private void setSortSequence(RouteStop routeStop) {
        // Only new stops, flagged 'I', get a sort sequence. The DELIVERYSORTSEQREUSAGE setting (0
        // if unreadable) and the ROUTESORTING module (treated as absent if the check fails) are
        // read on every call. A sequence is requested only when the module is present and the
        // setting is not negative; a server error is only logged, and the stop's sort sequence is
        // left as it was.
        if (routeStop.getDbFlag() == 'I') {
            int ssDeliverySortSeqReusage;
            try {
                ssDeliverySortSeqReusage = ProxyAppServer.getInstance().getIntegerSettingValue("DELIVERYSORTSEQREUSAGE");
            } catch (Exception ex) {
                ssDeliverySortSeqReusage = 0;
            }		    
					    
			boolean hasRouteSorting;
			try {
				hasRouteSorting = ProxyAppServer.getInstance().hasModuleForCurrentPlant("ROUTESORTING"); //$NON-NLS-1$
		    } catch (Exception ex) {
		    	hasRouteSorting = false;
		    }
			if(hasRouteSorting && ssDeliverySortSeqReusage >= 0){
		    	try {
		    		routeStop.setSortSequence(ProxyAppServer.getInstance().getDeliveryMgr().getFirstUniqueSequence(
					    										routeStop.getRoute().getID(), 
					    										ssDeliverySortSeqReusage));
		    	} catch (ServerArchipelException e1) {
					ExceptionHandler.handleWithLogOnly(e1, "sort seq");
		    	}
		    }
        }
    }

    
    private boolean validateDeliveryPoint() {
       // With setting 1 and nothing chosen in the combo, an error dialog is shown and false is
       // returned. With setting 0, any choice, including none, passes.
       if (ssROUTESTOPDELIVERYPOINT==1&&cmbDeliveryPoint.getSelectedItem()== null) {
           JOptionPane.showMessageDialog(AvailableRoutesForCustomer.this, res.getString("errorMissingDeliveryPoint"),
                                         res.getString("msgWarning"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public boolean validateSelectedValues() {
        if (!validateDeliveryPoint()) {
            return false;
        }

        // getDeletedRoutes already flags the removed stops 'D' here, before the user has answered.
        ArrayList deleted = getDeletedRoutes();
        ArrayList data = model1.getDataArray();
        if (deleted.size() > 0) {

            // 0 is the Yes answer; No or closing the dialog both take the restoring branch.
            if (0 != JOptionPane.showConfirmDialog(this,
                                                   res.getString("msgMoving_route"), //$NON-NLS-1$
                                                   "Warning", //$NON-NLS-1$
                                                   JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE)) {

                // the user declined: put the removed routes back into the selection
                Iterator it = deleted.iterator();
                while (it.hasNext()) {
                    RouteStop rs = (RouteStop) it.next();
                    // Resetting to 'U' undoes the 'D' that getDeletedRoutes just set. Validation
                    // then fails, so the save stops with those stops selected again.
                    rs.setDbFlag('U');
                    data.add(rs);
                }
                model1.setDataArray(data);
                return false;
            }
        }
        return true;
    }

    // a route can only be selected when a mandatory delivery point is chosen
    @Override
    protected boolean isValidToSelect() {
        // This uses the same error dialog as saving, so a refused selection is explained to the
        // user.
        return validateDeliveryPoint();
    }

}
