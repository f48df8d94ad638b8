/*
 * Runs the soil count entry screen: the user picks a pick-up date and a route, the matching route
 * control and its soil tickets are loaded, and each ticket's lines are shown in an editable
 * SoilTicketLinesTable. A date change refreshes the route combo, and actionRouteSelected then
 * loads the route control and tickets, refills the customer combo and shows the first ticket
 * through populateControls. The fields soilTickets, currentIndex, prevRoute and routeControl hold
 * the loaded state shared by all navigation and search actions. A radio group picks one of four
 * ways to find a ticket (stop, soil ticket number, invoice, customer); ticket and invoice lookups
 * that miss the loaded list go to the server and may switch date and route. canChangeRecord guards
 * every route change against losing unsaved line edits.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilBagTag;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Route;
import obvatia.forms.MainFrame;
import obvatia.forms.customer.CustomerComboBox;
import obvatia.forms.delivery.RouteComboBox;
import obvatia.models.customer.CustomerComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.IScanListener;
import obvatia.scan.JIDCodeField;
import obvatia.scan.ScanEvent;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroup;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * Of the presentation-object hooks, load, create, remove, store and mapScreenToObject have empty
 * bodies, so the only save path in this class is productsTable.actionSave, reached from
 * canChangeRecord.
 */
public final class JSoilCountEntry extends JABSPresentationObject
{
    ABSResourceBundle res; // resource bundle for strings

    protected JLabel lblPickUpDate;
    protected JLabel lblRoute;
    protected JLabel lblDepot;

    protected JABSDateField dfPickUpDate;
    protected JABSRedisplayDate txtRedisplayPickUpDate;
    protected RouteComboBox cmbRoute;
    protected JABSRedisplayField txtDepot;
    protected JLabel lblSelectionOn;
    protected ABSRBBtnGroup btnGroupSelectionOn;

    protected JABSStringTextField txtSoilTicket;
    protected JABSNumberTextField txtStop;
    protected JABSNumberTextField txtInvoice;
    protected CustomerComboBox cmbCustomer;

    protected JABSButton btnFirst;
    protected JABSButton btnPrevious;
    protected JABSButton btnNext;
    protected JABSButton btnLast;

    protected SoilTicketLinesTable productsTable;

    /**
     * Selection mode from the SOILCOUNTSELECTION setting, using the option values of
     * SelectionOnRBBtnGroup: 1 stop, 2 soil ticket, 3 invoice, 4 customer; falls back to 1 when
     * the setting can't be read.
     */
    private int settingSoilCountSelection;
    /**
     * True when the setting is not merely a default; setEnabled then keeps the selection group
     * disabled so the user can't switch mode.
     */
    private boolean isSettingSoilCountSelectionFixed;

    Route route; // current pressed route
    /**
     * Route whose tickets are currently loaded; actionRouteSelected compares against it to skip
     * reloading the same route, and the date listener clears it so the same route loads again for
     * a new date.
     */
    Route prevRoute; // previous pressed route
    RouteControl routeControl; // currently selected routeControl
    /**
     * Indexes here line up with currentIndex; null means no route is loaded, which the stop and
     * customer searches answer with a "select a route" warning.
     */
    ArrayList soilTickets; // list of soilTickets for selected routeControl
    /**
     * Only assigned by populateControls for an in-range index, so it keeps the last valid
     * position; the date listener sets it to -1.
     */
    int currentIndex; // index to the soilTickets arraylist for current record displayed
    boolean initaction = false;
    /**
     * When 0, checkSoilTicket asks before jumping to a ticket whose route differs from prevRoute;
     * any other value switches without asking. Set to 0 if the setting can't be read.
     */
    private int soilCountRouteChangeSystemSetting;
    /**
     * Shows the soil bag tag number found by checkSoilTicket; only placed on the panel when soil
     * ticket copies are enabled.
     */
    private JABSRedisplayField txtSoilBagTagNumber;

    /**
     * Scanner input that isn't placed on the panel; its scan listener in initialize hands each
     * successful scan to actionSoilTicketSelected(String).
     */
    public JIDCodeField IDCodeFieldSoilBagTag;
    /**
     * SOILTICKETCOPY setting; 1 turns on the copy-id handling in checkSoilTicket and widens the
     * ticket field to 14 characters.
     */
    private int soilTicketCopySystemSetting;

    // used to store the soil bag tag number
    private String soilBagTagNumber;
    /**
     * Last date the date listener reloaded routes for; change events carrying the same date are
     * ignored.
     */
    private Date prevPickUpDate;
    
    /**
     * Both res and btnGroupSelectionOn are assigned in initialize, so that method must already
     * have run when this body executes.
     */
    public JSoilCountEntry()
    {
        try
        {
            settingSoilCountSelection = ProxyAppServer.getInstance().getIntegerSettingValue("SOILCOUNTSELECTION");
            // The mode counts as fixed when the server reports that the setting is not just used
            // as a default.
            isSettingSoilCountSelectionFixed = !(ProxyAppServer.getInstance().isSettingUsedAsDefault("SOILCOUNTSELECTION"));
        } catch (Exception e) {
            ExceptionHandler.handleWithDialog(e,res.getString( "msgCannot_retrieve2"));
            // On failure the screen starts in stop mode and the user may change the mode.
            settingSoilCountSelection = 1;
            isSettingSoilCountSelectionFixed = false;
        };

        // set default selection
        btnGroupSelectionOn.setSelectedValue(settingSoilCountSelection);
    }

    public RouteControl getRouteControl()
    {
        return routeControl;
    }

    /**
     * Fills the header fields and the lines table from a SoilTicket; a null object leaves the
     * screen as it is.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        SoilTicket soilTicket = (SoilTicket)po;
        if (soilTicket == null)
            return;

        txtStop.setValue(soilTicket.getRouteStopNumber());
        txtSoilTicket.setText(String.valueOf(soilTicket.getSoilTicketNumber()));
        txtInvoice.setValue(soilTicket.getInvoiceNumber());
        // The customer combo items carry soil ticket IDs (rewritten in actionRouteSelected), so
        // the row is chosen by the ticket's ID rather than the customer's.
        cmbCustomer.setSelectedItemByID(soilTicket.getID());

        productsTable.setSoilTicket(soilTicket);
    }

    protected void mapScreenToObject(PersistentObject po)
    {
    }

    public PersistentObject load(long oID)
    {
        return null;
    }

    public void create()
    {
    }

    public void remove()
    {
    }

    public void store() throws Exception
    {
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
    }

    // Route selected; load its route control and soil tickets
    public void actionRouteSelected()
    {
        // Fires on every combo action, including programmatic selection from the date listener and
        // the lookups, so an empty selection is ignored.
        if (cmbRoute.getSelectedItem()==null)
            return;

        route = (Route)cmbRoute.getSelectedItem();
        // Returning here when the same route is selected again stops the list from reloading when
        // another code path re-selects that route, including the revert below.
        if (prevRoute != null && route.getID()==prevRoute.getID())
            return;

        // If unsaved line edits are kept, the combo is put back on the previous route and nothing
        // is loaded.
        if (!canChangeRecord())
        {
            cmbRoute.setSelectedItem(prevRoute);
            return;
        }
        // Depot code comes from the route; a route without a depot shows an empty depot field.
        if(route.getDepot() != null)
            txtDepot.setText(((Route)cmbRoute.getSelectedItem()).getDepot().getCode());
        else
            txtDepot.setText("");

        // Fields are cleared before loading, so a failed or empty load leaves a blank screen with
        // navigation disabled.
        emptyControls();
        try
        {
            // prevRoute is set before the server call, so a failed load still counts as this route
            // and selecting it again won't retry until the date changes.
            prevRoute = route;
            // get routeControl for the selected pick-up date
            routeControl = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDate(
                    route.getID(),
                    ABSUtil.fromDateToLong(dfPickUpDate.getSQLDate()));
            // A soil count status of 3 only raises a message; loading still continues.
            if (routeControl.getSoilcountstatus()==3)
                JOptionPane.showMessageDialog(
                                this,
                                res.getString("msgSoil_Count_for_this"),
                                 res.getString("msgWarning2"),
                                JOptionPane.ERROR_MESSAGE);
            // get all SoilTicket for routeControl
            soilTickets = null;
            SelectionCriteria sc = new SelectionCriteria();
            // Fetches every SoilTicket whose routeControl matches this route control's ID; the
            // list order is what the navigation buttons step through.
            sc.addCondition("routeControl", 1, Long.valueOf(routeControl.getID()), 9);
            soilTickets = (ArrayList)ProxyAppServer.getInstance().getBillingMgr().genericGetAll(sc,SoilTicket.class);
            // With no tickets the method stops after the error, leaving soilTickets empty so
            // navigation stays disabled.
            if (soilTickets == null || soilTickets.size() == 0)
            {
                JOptionPane.showMessageDialog(
                            MainFrame.getInstance(),
                            res.getString("msgThere_are_no_soil"),
                            res.getString("msgError"),
                            JOptionPane.ERROR_MESSAGE);
                 return;
            }
            ArrayList customers = new ArrayList();

            // Each ticket's customer is turned into a combo row for that ticket: the real customer
            // ID moves into the TDC code, the ID becomes the ticket ID, and the name gets " - "
            // plus the ticket number, e.g. "Smith" with ticket 1234 becomes "Smith - 1234". These
            // customer objects are changed in place.
            for (Iterator it = soilTickets.iterator(); it.hasNext();)
            {
                SoilTicket st = (SoilTicket)it.next();
                st.getCustomer().setTdcCode(st.getCustomer().getID());
                st.getCustomer().setID(st.getID());
                st.getCustomer().setName(st.getCustomer().getName() + " - " + st.getSoilTicketNumber());
                customers.add(st.getCustomer());
            }

            cmbCustomer.refresh(customers);

            // Loading resets the changed flag before showing the first ticket, so the fresh record
            // doesn't count as edited.
            setSomethingChanged(false);
            actionFirst();
        }
        catch (Exception e) {
            ExceptionHandler.handle(e);
        }
    }

    /**
     * Opens the screen on a given route control by setting its original driving date and route,
     * loading it, then locking date and route so the user can only work inside it.
     */
    public void setSelectedRouteControl(RouteControl rc)
    {
        dfPickUpDate.setDate(rc.getOriginalDrivingDate());
        cmbRoute.setSelectedItem(rc.getRoute());
        actionRouteSelected();
        dfPickUpDate.setEnabled(false);
        cmbRoute.setEnabled(false);
    }

    public void clearAllFields()
    {
    }

    /**
     * Blanks every field and the lines table and disables the navigation buttons; the loaded
     * ticket list and currentIndex are kept.
     */
    protected void emptyControls()
    {
        txtStop.setValue(0l);
        txtSoilTicket.setText("");
        txtInvoice.setValue(0l);
        cmbCustomer.setSelectedItem(null);
        productsTable.clearTable();
        activateFirstLastButtons(false);
        setSomethingChanged(false);
        txtSoilBagTagNumber.setText("");
    }

    /**
     * Shows the ticket at index by reloading it from the server and making it the current object.
     * With 5 tickets, index 5 or -1 empties the screen while currentIndex stays at its last valid
     * value; with no list loaded it does nothing.
     */
    protected void populateControls(int index)
    {
        if (soilTickets == null)
            return;

        if (index < 0 || index >= soilTickets.size())
        {
            emptyControls();
            return;
        }

        currentIndex = index;
        SoilTicket soilTicket = (SoilTicket)soilTickets.get(index);
        try
        {
            // load fresh object
            soilTicket = (SoilTicket)ProxyAppServer.getInstance().getBillingMgr().genericLoad(soilTicket.getID(), SoilTicket.class);
            // A load failure shows a dialog and leaves the previous current object in place.
            setCurrentObject(soilTicket);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e,res.getString( "msgCannot_retrieve_Soil"));
        }
    }

    /**
     * Returns whether the user may leave the current ticket. With no unsaved line edits it is
     * true; otherwise a yes/no/cancel dialog decides: No discards the edits (true), Yes returns
     * the result of productsTable.actionSave, and Cancel or closing the dialog keeps the record
     * (false).
     */
    protected boolean canChangeRecord()
    {
        if (productsTable.isSomethingChanged())
        {
            int option = JOptionPane.showConfirmDialog(this,
                                        res.getString( "msgYou_made_some_changes"),
                                        res.getString( "msgConfirmation"),
                                        JOptionPane.YES_NO_CANCEL_OPTION);
            if (JOptionPane.NO_OPTION == option)
            {
                return true;
            }
            else if (JOptionPane.CANCEL_OPTION == option || JOptionPane.CLOSED_OPTION ==option )
            {
                // Cancel puts the header fields back to the current ticket, since the triggering
                // search may already have changed them, but leaves the lines table as edited.
                SoilTicket soilTicket = (SoilTicket)soilTickets.get(currentIndex);
                // populate screen anew for current Soil
                txtStop.setValue(soilTicket.getRouteStopNumber());
                txtSoilTicket.setText(String.valueOf(soilTicket.getSoilTicketNumber()));
                txtInvoice.setValue(soilTicket.getInvoiceNumber());
                cmbCustomer.setSelectedItemByID(soilTicket.getID());
                return false ;
            }
            else
                return productsTable.actionSave();
        }
        else
            return true;
    }

    /**
     * Each button is enabled only when a step in that direction exists. With 5 tickets and
     * currentIndex 0, First and Previous are off and Next and Last on; at index 4 it is the
     * reverse; at index 2 all four are on.
     */
    private void activateFirstLastButtons(boolean enabled)
    {
        if (soilTickets == null || soilTickets.size() == 0 || !enabled)
        {
            btnFirst.setEnabled(false);
            btnNext.setEnabled(false);
            btnPrevious.setEnabled(false);
            btnLast.setEnabled(false);
        }
        else
        {
            btnFirst.setEnabled(currentIndex > 0);
            btnPrevious.setEnabled(currentIndex > 0);
            btnNext.setEnabled(currentIndex < soilTickets.size()-1);
            btnLast.setEnabled(currentIndex < soilTickets.size()-1);
        }
    }

    /**
     * Navigation stays enabled only in stop mode; in the other modes the record is still shown but
     * the buttons are disabled.
     */
    protected void actionFirst()
    {
        populateControls(0);
        activateFirstLastButtons(btnGroupSelectionOn.getSelectedValue() == 1);
    }

    /**
     * Unlike actionFirst, this and the next two methods enable the buttons whatever the selection
     * mode is.
     */
    protected void actionLast()
    {
        populateControls(soilTickets.size()-1);
        activateFirstLastButtons(true);
    }

    /**
     * At the last ticket currentIndex+1 is out of range, so populateControls empties the screen
     * while currentIndex stays on the last ticket.
     */
    protected void actionNext()
    {
        populateControls(currentIndex+1);
        activateFirstLastButtons(true);
    }

    protected void actionPrevious()
    {
        populateControls(currentIndex-1);
        activateFirstLastButtons(true);
    }

    protected void actionStopSelected()
    {
        // The stop number field holds a long; it is narrowed to int for the comparison.
        int stopNr = (int)txtStop.getValue();
        if (soilTickets != null)
        {
            boolean found = false;
            int index = -1;
            // The index starts at -1 and is raised once per element including the match, and the
            // loop stops right after a match, so a match on the third ticket leaves index 2. The
            // first ticket with that stop number wins.
            for (Iterator it = soilTickets.iterator(); it.hasNext() && !found; )
            {
                SoilTicket st = (SoilTicket)it.next();
                found = st.getRouteStopNumber() == stopNr;
                index++;
            }
            if (!found)
            {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgThere_is_no_soil"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                // An unknown stop number redisplays the current ticket, undoing what was typed.
                populateControls(currentIndex);
                return;
            }
            else
                populateControls(index);
        }
        else
        {
            JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgPlease_select_a_Route"),
                        res.getString("msgWarning2"),
                        JOptionPane.WARNING_MESSAGE);
            emptyControls();
        }
    }

    /**
     * Finds a ticket by number on the server and loads its route. Returns 0 when shown, -1 when
     * blank, "0", starting with "-", unknown or on error, -2 when the ticket has no route control,
     * belongs to another plant or isn't in the reloaded list, -3 when its route control's soil
     * tickets aren't printed, and 1 when the user declines switching routes.
     */
    protected int checkSoilTicket(String soilTicketNr)
    {
        // Input with a leading "-" counts as invalid, while a "-" later in the text is left for
        // the copy handling or the number parse.
        if (soilTicketNr.trim().equals("") || soilTicketNr.trim().equals("0") || soilTicketNr.indexOf("-") == 0)
        {
            return -1;
        }
        else
        {
            try
            {
                boolean soilBagTagFound = false;

                // Reset on every call so a tag number from an earlier lookup is never shown for
                // this one.
                soilBagTagNumber = null;

                // if soilTicketCopySystemSetting is set to "YES"
                if ( soilTicketCopySystemSetting == 1)
                {
                    // Input longer than the configured ticket number length is treated as a soil
                    // bag tag number whose last two characters are the copy id. With length 10, a
                    // 12-character input keeps its full text as the tag number and its first 10
                    // characters as the ticket number.
                    if (ABSSettings.getCurrentBusinessUnit().getSoilTicketNumberLength() < soilTicketNr.trim().length())
                    {
                        // get serialnumber of soilBagTag(L235-1111111-00), the last two digits are the copy id
                        soilBagTagNumber = soilTicketNr;

                        // get the soil ticket number without the copy id
                        soilTicketNr = soilTicketNr.substring(0, soilTicketNr.length() - 2);

                        // load the soilBagTag object
                        try
                        {
                            // A tag with no linked ticket ends the lookup with a message and
                            // returns 0, so callers show nothing more; an unknown tag falls back
                            // to the stripped number; a load error is shown and the stripped
                            // number is used.
                            SoilBagTag soilBagTag = (SoilBagTag) ProxyAppServer.getInstance().getBillingMgr().getSoilBagTag(soilBagTagNumber);

                            // if no SoilTicket is linked to the SoilBagTag show an error
                            if ( soilBagTag != null && soilBagTag.getSoilTicket() == null)
                            {
                                JOptionPane.showMessageDialog(this,
                                        res.getString("msgNoSoilTicketLinkedToSBT"),
                                        res.getString("msgError"),
                                        JOptionPane.ERROR_MESSAGE);
                                return 0;
                            }
                            else if (soilBagTag != null)
                            {
                                // A found tag replaces the ticket number with the linked ticket's
                                // number, and the tag's status is updated on the server right
                                // away, before the ticket itself is checked.
                                soilTicketNr = soilBagTag.getSoilTicket().getSoilTicketNumber() + "";
                                soilBagTagFound = true;
                                ProxyAppServer.getInstance().getBillingMgr().updateStatus(soilBagTagNumber);
                            }
                            else
                                soilBagTagNumber = null;
                        }
                        catch (Exception ex)
                        {
                            ExceptionHandler.handleWithDialog(ex, res.getString("Error"));
                        }
                    }
                }

                SelectionCriteria sc = new SelectionCriteria();
                // The number is parsed with Long.valueOf, so non-numeric input throws, is handled
                // by the catch below and returns -1.
                sc.addCondition("soilTicketNumber", 1, Long.valueOf(soilTicketNr), 9);
                ArrayList data = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
                                                                     sc,
                                                                     SoilTicket.class);
                if (data == null || data.size() == 0)
                {
                    return -1;	// "msgThere_is_no_soil1"
                }
                else
                {
                    // Only the first match is used if several tickets share the number.
                    SoilTicket soilticket = (SoilTicket)data.get(0);
                    // Focus returns to the ticket field before any result, so on a -2 or -3 the
                    // user stays in the field.
                    txtSoilTicket.requestFocus();
                    // A ticket is only accepted for the current business unit's plant; one without
                    // a route control is rejected the same way.
                    if (soilticket.getRouteControl() == null ||
                            soilticket.getRouteControl().getPlant().getID() != ABSSettings.getCurrentBusinessUnit().getPlant().getID())
                    {
                        return -2;
                    }
                    else if (!soilticket.getRouteControl().isSoilTicketPrinted())
                    {
                        return -3;
                    }

                    boolean answerYes = true;

                    // With route-change confirmation on, the user is asked only when both routes
                    // are known and differ; otherwise answerYes stays true.
                    if (soilCountRouteChangeSystemSetting == 0)
                    {
                        Route route = soilticket.getRouteControl().getRoute();
                        if (route != null  && prevRoute != null && route.getID() != prevRoute.getID())
                        {
                            answerYes = JOptionPane.showConfirmDialog(
                                this,
                                res.getString("msgSoil_ticket_doesn_t"),
                                res.getString("msgQuestion"),
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
                        }
                    }

                    // A declined switch is only honoured while a route is selected; with no route
                    // selected the lookup continues as if the user agreed.
                    if (cmbRoute.getSelectedItem() != null && !answerYes)
                        return 1;
                    // Switching the date fires the date listener, which may clear the list and
                    // reload routes; the route is then selected and loaded, and repeat loads of
                    // the same route stop at the check in actionRouteSelected.
                    dfPickUpDate.setDate(soilticket.getRouteControl().getDrivingDate());
                    cmbRoute.setSelectedItem(soilticket.getRouteControl().getRoute());
                    actionRouteSelected();
                    boolean loaded = false;
                    // The ticket must also be in the list loaded for its route and date; if not,
                    // -2 is returned and the route just loaded stays on screen.
                    if (soilTickets != null)
                        for (Iterator it = soilTickets.iterator(); it.hasNext() && !loaded; )
                            loaded = String.valueOf(((SoilTicket)it.next()).getSoilTicketNumber()).equals(soilTicketNr);
                    if (!loaded)
                        return -2;
                    txtSoilTicket.setText(soilTicketNr);
                    if (soilBagTagNumber != null)
                        txtSoilBagTagNumber.setText(soilBagTagNumber);
                    // The field now holds a number that is in the loaded list, so this nested call
                    // finds it and populates the record without calling back into this method.
                    actionSoilTicketSelected();
                    return 0;
                }
            }
            catch (Exception e)
            {
               ExceptionHandler.handle(e);
               return -1;
            }
        }
    }


    /**
     * Same lookup as checkSoilTicket but by invoice number, with the same return codes; only the
     * first matching ticket is used.
     */
    protected int checkInvoiceNumber(long invoiceNr)
    {
        try
        {
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("invoiceNumber", 1, Long.valueOf(invoiceNr), 9);
            ArrayList data = (ArrayList) ProxyAppServer.getInstance().getBillingMgr().genericGetAll(
                                                                 sc,
                                                                 SoilTicket.class);
            if (data == null || data.size() == 0)
            {
                return -1;	// "msgThere_is_no_soil2"
            }
            else
            {
                SoilTicket soilticket = (SoilTicket)data.get(0);
                txtInvoice.requestFocus();
                if (soilticket.getRouteControl() == null ||
                        soilticket.getRouteControl().getPlant().getID() != ABSSettings.getCurrentBusinessUnit().getPlant().getID())
                {
                    return -2;
                }
                else if (!soilticket.getRouteControl().isSoilTicketPrinted())
                {
                    return -3;
                }

                // Here the confirmation is asked whenever any route is selected, with no system
                // setting involved; No returns 1 and leaves the screen as it was.
                if (cmbRoute.getSelectedItem() != null &&
                    JOptionPane.showConfirmDialog(
                        this,
                        res.getString("msgInvoicenumber_doesn_t"),
                        res.getString("msgQuestion"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                    return 1;

                dfPickUpDate.setDate(soilticket.getRouteControl() == null ? null : soilticket.getRouteControl().getDrivingDate());
                cmbRoute.setSelectedItem(soilticket.getRouteControl() == null ? null : soilticket.getRouteControl().getRoute());
                dfPickUpDate.setDate(soilticket.getRouteControl().getDrivingDate());
                cmbRoute.setSelectedItem(soilticket.getRouteControl().getRoute());
                // Loads the ticket's route; as with soil tickets, the invoice must be in the
                // reloaded list or -2 is returned.
                actionRouteSelected();
                boolean loaded = false;
                if (soilTickets != null)
                    for (Iterator it = soilTickets.iterator(); it.hasNext() && !loaded; )
                        loaded = ((SoilTicket)it.next()).getInvoiceNumber() == invoiceNr;
                if (!loaded)
                    return -2;
                txtInvoice.setValue(invoiceNr);
                // The invoice is now in the loaded list, so the nested call finds and shows it
                // without looking it up again.
                actionInvoiceSelected();
                return 0;
            }
        }
        catch (Exception e)
        {
           ExceptionHandler.handle(e);
           return -1;
        }
    }

    protected void actionSoilTicketSelected()
    {
        actionSoilTicketSelected(null);
    }
    
    /**
     * Finds the entered or scanned number in the loaded list and shows it; a scanned IDCode is
     * used instead of the field text. Misses go through checkSoilTicket, whose return code chooses
     * the error message; 1 and 0 show none.
     */
    protected void actionSoilTicketSelected(String IDCode)
    {
        String soilTicketNr;
        if(IDCode == null)
            soilTicketNr = txtSoilTicket.getText();
        else
            soilTicketNr = IDCode;

        if (soilTickets != null)
        {
            boolean found = false;
            int index = -1;
            for (Iterator it = soilTickets.iterator(); it.hasNext() && !found; )
            {
                SoilTicket st = (SoilTicket)it.next();
                if (String.valueOf(st.getSoilTicketNumber()).equals(soilTicketNr))
                    found = true;
                index++;
            }
            if (!found)
            {
                // checkSoilTicket can reload date, route and list; a 0 means it already showed the
                // ticket, so nothing remains to do.
                int ret = checkSoilTicket(soilTicketNr);
                if (ret == 0)
                    return;
                else
                {
                    txtSoilTicket.requestFocus();
                    if (ret == -1)
                    {
                        JOptionPane.showMessageDialog(
                                this,
                                res.getString("msgThere_is_no_soil1"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                    }

                    if (ret == -2)
                    {
                        JOptionPane.showMessageDialog(
                                MainFrame.getInstance(),
                                res.getString("msgThere_are_no_soilroute"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    if (ret == -3)
                    {
                        JOptionPane.showMessageDialog(
                                MainFrame.getInstance(),
                                res.getString("msgRoute_not_soilready"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    // On any failure the last valid ticket is shown again, replacing the rejected
                    // input.
                    populateControls(currentIndex);
                    return;
                }
            }
            else
                populateControls(index);
        }
        else
        {
            // With no route loaded, a failed lookup clears the screen instead of restoring a
            // record.
            int ret = checkSoilTicket(soilTicketNr);
                if (ret == 0)
                    return;
                else
                {
                    txtSoilTicket.requestFocus();
                    if (ret == -1)
                    {
                        JOptionPane.showMessageDialog(
                                this,
                                res.getString("msgThere_is_no_soil1"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                    }

                    if (ret == -2)
                    {
                         JOptionPane.showMessageDialog(
                                    MainFrame.getInstance(),
                                    res.getString("msgThere_are_no_route"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
                     }
                    if (ret == -3)
                    {
                        JOptionPane.showMessageDialog(
                                    MainFrame.getInstance(),
                                    res.getString("msgRoute_not_ready"),
                                    res.getString("msgError"),
                                    JOptionPane.ERROR_MESSAGE);
                    }
                    emptyControls();
                }
        }
    }

    /**
     * Invoice counterpart of actionSoilTicketSelected: matches on invoice number in the loaded
     * list and falls back to checkInvoiceNumber, whose return code chooses the message.
     */
    protected void actionInvoiceSelected()
    {
        long invoiceNr = txtInvoice.getValue();
        if (soilTickets != null)
        {
            boolean found = false;
            int index = -1;
            for (Iterator it = soilTickets.iterator(); it.hasNext() && !found; )
            {
                SoilTicket st = (SoilTicket)it.next();
                if (st.getInvoiceNumber() == invoiceNr)
                    found = true;
                index++;
            }
            if (!found)
            {
                int ret = checkInvoiceNumber(txtInvoice.getValue());
                if (ret == 0)
                    return;
                else
                {
                    txtInvoice.requestFocus();
                    if (ret == -1)
                    {
                        JOptionPane.showMessageDialog(
                            this,
                            res.getString("msgThere_is_no_soil2"),
                            res.getString("msgError"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                    if (ret == -2)
                    {
                        JOptionPane.showMessageDialog(
                                MainFrame.getInstance(),
                                res.getString("msgThere_are_no_route"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    if (ret == -3)
                    {
                        JOptionPane.showMessageDialog(
                                MainFrame.getInstance(),
                                res.getString("msgRoute_not_ready"),
                                res.getString("msgError"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                    populateControls(currentIndex);
                    return;
                }
            }
            else
                populateControls(index);
        }
        else
        {
            // In this branch the -2 and -3 messages come before the return-code check, so a -1
            // still reaches the "no soil" message below and every failure ends with empty
            // controls.
            int ret = checkInvoiceNumber(txtInvoice.getValue());
            if (ret == -2)
            {
                JOptionPane.showMessageDialog(
                        MainFrame.getInstance(),
                        res.getString("msgThere_are_no_route"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
            }
            if (ret == -3)
            {
                JOptionPane.showMessageDialog(
                        MainFrame.getInstance(),
                        res.getString("msgRoute_not_ready"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
            }
            if (ret == 0)
                return;
            else
            {
                txtInvoice.requestFocus();
                if (ret == -1)
                {
                    JOptionPane.showMessageDialog(
                            this,
                            res.getString("msgThere_is_no_soil2"),
                            res.getString("msgError"),
                            JOptionPane.ERROR_MESSAGE);
                }
                emptyControls();
            }
        }
    }

    /**
     * Combo rows carry soil ticket IDs (see actionRouteSelected), so the selected row is matched
     * against each ticket's ID; an empty selection is ignored.
     */
    protected void actionCustomerSelected()
    {
        Customer cust = (Customer)cmbCustomer.getSelectedItem();
        if (cust == null)
            return;

        if (soilTickets != null)
        {
            boolean found = false;
            int index = -1;
            for (Iterator it = soilTickets.iterator(); it.hasNext() && !found; )
            {
                SoilTicket st = (SoilTicket)it.next();
                if (cust.getID() == st.getID())
                    found = true;
                index++;
            }
            if (!found)
            {
                JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgThere_is_no_soil3"),
                        res.getString("msgError"),
                        JOptionPane.ERROR_MESSAGE);
                // A row that matches no loaded ticket restores the current record.
                populateControls(currentIndex);
                return;
            }
            else
                populateControls(index);
        }
        else
        {
            JOptionPane.showMessageDialog(
                        this,
                        res.getString("msgPlease_select_a_Route"),
                        res.getString("msgWarning2"),
                        JOptionPane.WARNING_MESSAGE);
            emptyControls();
        }
    }

    /**
     * Builds all controls, their listeners and the layout. The resource bundle and system settings
     * are read first because labels, the ticket field width and the bag tag field's placement
     * depend on them.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("SoilCountEntry_Res");
        // get system setting for SOILCOUNTROUTECHANGE
        try
        {
            soilCountRouteChangeSystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SOILCOUNTROUTECHANGE");
            // get integer value of system setting SOILTICKETCOPY
            soilTicketCopySystemSetting = ProxyAppServer.getInstance().getIntegerSettingValue("SOILTICKETCOPY");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithDialog(e,res.getString( "msgCannot_retrieve2"));
            // If either setting can't be read both fall back to 0: route changes need confirmation
            // and copy handling is off.
            soilCountRouteChangeSystemSetting = 0;
            soilTicketCopySystemSetting = 0;
        }

        lblPickUpDate = new JLabel();
        lblPickUpDate.setText(res.getString("lblPickUpDate_Text"));
        // clearField is overridden with an empty body so a clear request leaves the pick-up date
        // in place.
        dfPickUpDate = new JABSDateField() {
            public void clearField() {
              }
        };
        // The default pick-up date is yesterday, today's date minus one day.
        dfPickUpDate.setDate(ABSUtil.getDatePlusDays(
            new Date(Calendar.getInstance().getTime().getTime()), -1));
        dfPickUpDate.addPropertyChangeListener(new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Acts only on a real date change: clears the screen and the loaded state, reloads
                // the routes with soil count route controls for that date, and loads the
                // still-selected route if there is one. prevRoute is cleared first so that route
                // isn't skipped as unchanged.
                if (evt.getPropertyName().equals("selectedItem"))
                    if ( prevPickUpDate == null ||
                            ABSUtil.compareSQLDates
                                (prevPickUpDate, dfPickUpDate.getSQLDate()) != 0)
                    {
                        emptyControls();
                        routeControl = null;
                        soilTickets = null;
                        currentIndex = -1;
                        prevRoute = null;
                        cmbRoute.refreshForSoilCountRouteControls(dfPickUpDate.getSQLDate());
                        if (cmbRoute.getSelectedItem() != null)
                            actionRouteSelected();

                        prevPickUpDate = dfPickUpDate.getSQLDate();
                    }
            }
        }
        );
        txtRedisplayPickUpDate = new JABSRedisplayDate();
        txtRedisplayPickUpDate.setPreferredSize(new Dimension(120, 19));
        // Read-only field that mirrors the chosen pick-up date.
        txtRedisplayPickUpDate.setRedisplayFor(dfPickUpDate);

        lblRoute = new JLabel();
        lblRoute.setText(res.getString("lblRoute_Text"));
        cmbRoute = RouteComboBox.createComboBox();
        cmbRoute.setPreferredSize(new Dimension(260, 19));
        cmbRoute.refreshForSoilCountRouteControls(dfPickUpDate.getSQLDate());
        // The route combo starts with no selection, so nothing loads until the user picks a route.
        cmbRoute.setSelectedItem(null);
        cmbRoute.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionRouteSelected();
            }
        });
        lblRoute.setLabelFor(cmbRoute);

        lblDepot = new JLabel();
        lblDepot.setText(res.getString("lblDepot_Text"));
        txtDepot = new JABSRedisplayField();
        txtDepot.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

        lblSelectionOn = new JLabel();
        lblSelectionOn.setText(res.getString("lblSelectionOn_Text"));
        btnGroupSelectionOn = new SelectionOnRBBtnGroup().createABSRBBtnGroup();
        // SelectionOnListener enables only the search field of the chosen mode.
        btnGroupSelectionOn.addPropertyChangeListener(new SelectionOnListener());

        // Each search field overrides setEnabled so any enable request only takes effect in its
        // own mode (1 for stop here), keeping the other fields locked when the whole panel is
        // enabled.
        txtStop = new JABSNumberTextField() {
            public void setEnabled(boolean enabled) {
                 super.setEnabled( enabled &&
                    btnGroupSelectionOn.getSelectedValue() == 1 );
            }
        };
        txtStop.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtStop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionStopSelected();
            }
        });

        txtSoilTicket = new JABSStringTextField() {
            public void setEnabled(boolean enabled) {
                super.setEnabled( enabled &&
                    btnGroupSelectionOn.getSelectedValue() == 2 );
            }
        };
        // With copies on, the field holds two extra characters for the copy id that
        // checkSoilTicket strips, 14 instead of 12.
        if (soilTicketCopySystemSetting == 1)
            txtSoilTicket.setNoOfChars(14);
        else
            txtSoilTicket.setNoOfChars(12);

        txtSoilTicket.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtSoilTicket.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                actionSoilTicketSelected();
            }
        });
        // Leaving the field also runs the lookup; temporary focus loss, such as switching windows,
        // is ignored so it doesn't fire a search.
        txtSoilTicket.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (e.isTemporary())
                    return;
                actionSoilTicketSelected();
            }
        });

        txtSoilBagTagNumber = new JABSRedisplayField();
        txtSoilBagTagNumber.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

        txtInvoice = new JABSNumberTextField()
        {
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(
                   enabled &&
                    btnGroupSelectionOn.getSelectedValue() == 3
                );
            }
        };
        txtInvoice.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        txtInvoice.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionInvoiceSelected();
            }
        });
        txtInvoice.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                if (e.isTemporary())
                    return;
                actionInvoiceSelected();
            }
        });

        // Column 1 of the customer combo gets a header for the "name - ticket number" text built
        // in actionRouteSelected.
        CustomerComboModel customerCmbModel = new CustomerComboModel()
        {
            public String getColumnName(int col)
            {
                if (col == 1)
                    return res.getString("Name_SoilTicketNo");
                else
                    return super.getColumnName(col);
            }
        };

        cmbCustomer = new CustomerComboBox(customerCmbModel) {
            public void setEnabled(boolean enabled)
            {
                super.setEnabled( enabled &&
                    btnGroupSelectionOn.getSelectedValue() == 4 );
            }
        };
        cmbCustomer.setPreferredSize(ABSGridBagPanel.LONG_2_FIELD);
        cmbCustomer.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionCustomerSelected();
            }
        });

        btnFirst = new JABSButton();
        btnFirst.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveAllLeft.gif"));
        btnFirst.setToolTipText(res.getString("btnFirst_ToolTipText"));
        btnFirst.setPreferredSize(new Dimension(30, 30));
        btnFirst.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionFirst();
            }
        });
        Action firstAction = new AbstractAction("first")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionFirst();
            }
        };
        // Ctrl+Home runs on key release anywhere in the focused window; Previous, Next and Last
        // below get Ctrl+Left, Ctrl+Right and Ctrl+End the same way.
        btnFirst.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK, true), "first");
        btnFirst.getActionMap().put(firstAction.getValue(Action.NAME), firstAction);


        btnPrevious = new JABSButton();
        btnPrevious.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/prior.gif"));
        btnPrevious.setToolTipText(res.getString("btnPrevious_ToolTipText"));
        btnPrevious.setPreferredSize(new Dimension(30, 30));
        btnPrevious.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionPrevious();
            }
        });
        Action previousAction = new AbstractAction("previous")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionPrevious();
            }
        };
        btnPrevious.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK, true), "previous");
        btnPrevious.getActionMap().put(previousAction.getValue(Action.NAME), previousAction);

        btnNext = new JABSButton();
        btnNext.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        btnNext.setPreferredSize(new Dimension(30, 30));
        btnNext.setToolTipText(res.getString("btnNext_ToolTipText"));
        btnNext.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionNext();
            }
        });
        Action nextAction = new AbstractAction("next")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionNext();
            }
        };
        btnNext.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK, true), "next");
        btnNext.getActionMap().put(nextAction.getValue(Action.NAME), nextAction);

        btnLast = new JABSButton();
        btnLast.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/MoveAllRight.gif"));
        btnLast.setPreferredSize(new Dimension(30, 30));
        btnLast.setToolTipText(res.getString("btnLast_ToolTipText"));
        btnLast.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                actionLast();
            }
        });
        Action lastAction = new AbstractAction("last")
        {
            public void actionPerformed(ActionEvent e)
            {
                actionLast();
            }
        };
        btnLast.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK, true), "last");
        btnLast.getActionMap().put(lastAction.getValue(Action.NAME), lastAction);

        productsTable = new SoilTicketLinesTable(this);
        productsTable.setPreferredSize(new Dimension(300, 330));

        // Accepting every configuration means each scanned code reaches the scan listener, which
        // treats it as a soil ticket or bag tag number.
        IDCodeFieldSoilBagTag = new JIDCodeField()
        {
            public boolean doesMatchConfiguration(UniqueIdConfiguration uidConfiguration, String idCode)
            {
              return true;                
            }
        };
        try
        {
            IDCodeFieldSoilBagTag.setShowErrorMsg(false);
            IDCodeFieldSoilBagTag.addScanListener(new IScanListener() {
                public void scanPerformed(ScanEvent event){
                    // Scanned codes take the same path as a typed ticket number, including the
                    // copy-id handling.
                    if(event.isScanOk())
                    {
                         actionSoilTicketSelected(event.getIDCode());
                    }
                    else
                    {
                         JOptionPane.showMessageDialog(getParentFrame(),
                                                       event.getErrorMessage(), res.getString("msgError"),
                                                       JOptionPane.ERROR_MESSAGE);
                         // A failed scan shows the scanner's error text and then calls
                         // clearAllFields.
                         clearAllFields();
                    }
                }
            });
            // A port that can't be opened is only logged, so the screen still works with keyboard
            // entry.
            IDCodeFieldSoilBagTag.openComPorts();
        } catch(Exception e) {
            ExceptionHandler.handleWithLogOnly(e, res.getString("msgError"));
        }

        ABSGridBagPanel panel = new ABSGridBagPanel();

        // Components are placed by row and column in the grid panel; the four option buttons share
        // column 2 of rows 2 to 5, each beside its search field in column 3.
        panel.addComponent(lblPickUpDate,1,1);
        panel.addComponent(dfPickUpDate,1,2,1,1);
        panel.addComponent(txtRedisplayPickUpDate,1,3,1,1);

        panel.addComponent(lblRoute,1,4,1,1);
        panel.addComponent(cmbRoute,1,5,5,1);

        panel.addComponent(lblDepot,1,10,1,1);
        panel.addComponent(txtDepot,1,11,1,1);

        panel.addComponent(lblSelectionOn,2,1);
        panel.addComponent(btnGroupSelectionOn.getRBButton(1), 2, 2, 1, 1);
        panel.addComponent(btnGroupSelectionOn.getRBButton(2), 3, 2, 1, 1);
        panel.addComponent(btnGroupSelectionOn.getRBButton(3), 4, 2, 1, 1);
        panel.addComponent(btnGroupSelectionOn.getRBButton(4), 5, 2, 1, 1);
        panel.addComponent(txtStop, 2, 3, 1, 1);
        panel.addComponent(txtSoilTicket, 3, 3, 1, 1);
        // soil bag tag number is only shown when soil ticket copies are used
        if (soilTicketCopySystemSetting == 1)
            panel.addComponent(txtSoilBagTagNumber, 3, 4, 1, 1);
        panel.addComponent(txtInvoice, 4, 3, 1, 1);
        panel.addComponent(cmbCustomer, 5, 3, 6, 1);

        // The navigation buttons share row 2 with the stop field, the only mode that leaves them
        // enabled.
        panel.addComponent(btnFirst, 2, 4, 1, 1);
        panel.addComponent(btnPrevious, 2, 5, 1, 1);
        panel.addComponent(btnNext, 2, 6, 1, 1);
        panel.addComponent(btnLast, 2, 7, 1, 1);

        this.setLayout(new BorderLayout());
        this.add(panel,BorderLayout.NORTH);
        this.add(productsTable,BorderLayout.CENTER);
    }

    protected void jbInit()
    {
        initialize();
    }
    
    /**
     * After the superclass enables or disables the panel, a fixed selection setting relocks the
     * option group.
     */
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        if (isSettingSoilCountSelectionFixed)
        {
            btnGroupSelectionOn.setEnabled(false);
        }
    }

    /**
     * Enables the one search field that fits the chosen mode, and only at access level 0;
     * navigation buttons are turned on only in stop mode. The fields' own setEnabled overrides
     * also check the mode.
     */
    private class SelectionOnListener implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getSource() == btnGroupSelectionOn)
            switch (btnGroupSelectionOn.getSelectedValue())
            {
                case 1 :
                    // getAccessLevel() == 0 gates the active field, so at other access levels
                    // every search field stays disabled.
                    txtStop.setEnabled(getAccessLevel() == 0);
                    txtSoilTicket.setEnabled(false);
                    txtInvoice.setEnabled(false);
                    cmbCustomer.setEnabled(false);
                    activateFirstLastButtons(true);
                  break;

                case 2 :
                    txtStop.setEnabled(false);
                    txtSoilTicket.setEnabled(getAccessLevel() == 0);
                    txtInvoice.setEnabled(false);
                    cmbCustomer.setEnabled(false);
                    activateFirstLastButtons(false);
                  break;

                  case 3 :
                    txtStop.setEnabled(false);
                    txtSoilTicket.setEnabled(false);
                    txtInvoice.setEnabled(getAccessLevel() == 0);
                    cmbCustomer.setEnabled(false);
                    activateFirstLastButtons(false);
                  break;

                  case 4 :
                    txtStop.setEnabled(false);
                    txtSoilTicket.setEnabled(false);
                    txtInvoice.setEnabled(false);
                    cmbCustomer.setEnabled(getAccessLevel() == 0);
                    activateFirstLastButtons(false);
                  break;

                  default: break;
            }
        }
    }

    /**
     * Defines the four options of the selection group; the values 1 to 4 are the mode numbers
     * checked throughout this class.
     */
    private class SelectionOnRBBtnGroup extends ABSRBBtnGroupModel
    {
        SelectionOnRBBtnGroup()
        {
            optionValues = new int [4];
            optionText = new String[4];
            optionValues[0] = 1;
            optionText[0] = res.getString( "lblStop");
            optionValues[1] = 2;
            optionText[1] = res.getString( "lblSoil_Ticket_");
            optionValues[2] = 3;
            optionText[2] = res.getString( "lblInvoice_");
            optionValues[3] = 4;
            optionText[3] = res.getString( "lblCustomer");
        }
    }


    /**
     * After a save, focus returns to the active mode's search field with its text selected so the
     * next number can be typed straight over it.
     */
    public void actionsAfterSave()
    {
        switch (btnGroupSelectionOn.getSelectedValue())
        {
            case 1:
                txtStop.requestFocus();
                txtStop.selectAll();
                break;
            case 2:
                txtSoilTicket.requestFocus();
                txtSoilTicket.selectAll();
                break;
            case 3:
                txtInvoice.requestFocus();
                txtInvoice.selectAll();
                break;
            case 4:
                // For the customer combo the editor gets focus and its focusGained handler is
                // invoked directly; the editor must implement FocusListener or the cast fails.
                cmbCustomer.getEditor().getEditorComponent().requestFocus();
                ((FocusListener) cmbCustomer.getEditor()).focusGained(null);
                break;
        }
    }


    /**
     * Releases the scanner ports and the lines table before detaching the option group listener;
     * productsTable is nulled afterwards, so it must not be used after this call.
     */
    public void actionDestroy()
    {
      super.actionDestroy();
      if(IDCodeFieldSoilBagTag != null)
      {
          IDCodeFieldSoilBagTag.closeComPorts();
      }
        if(productsTable!=null){
            productsTable.actionDestroy();
            productsTable.setParentObject(null);
            productsTable = null;
        }
       btnGroupSelectionOn.removePropertyChangeListener(btnGroupSelectionOn.getPropertyChangeListeners()[0]);
    }

}
