/*
 * Edits one StandardDeliveryLine: active and inactive dates, location, fixed rent quantity and the
 * per-day amounts in a JVerticalDayAmounts. The host passes context through the setters before
 * mapping. When the ROUTEOPTTCS module is present, each day row gets a button that calls
 * actionDeliveryInstructions, which opens a StandardDeliveryAmntDetailsForm in its own JFrame and
 * writes its result back into the line when that window closes. The static dayNumber is shared
 * state: it is set when such a window opens or is activated, and JStandardDeliveryInstructions
 * stamps it on every instruction it saves.
 */
package obvatia.forms.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.Day;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSNumberTextField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTextField;
import obvatia.swing.JVerticalDayAmounts;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One standard delivery line of a consumption point: active period, location, fixed rent quantity
 * and the delivery amount of each day of the week; with module ROUTEOPTTCS a day's delivery
 * instructions open beside it (StandardDeliveryAmntDetailsForm) and are kept in the line until it is saved.
 */
public class JStandardDeliveryHistory extends JABSPresentationObject {

  /** the ID of the day whose delivery instructions are open (read by StandardDeliveryAmntDetailsTable) */
  public static int dayNumber;

  private ABSResourceBundle res;
  private JABSDateField dtActive;
  private JABSDateField dtInactive;
  private JABSTextField txtLocation;
  private JABSNumberTextField txtFixRentQty;
  /** the days of the week the line delivers on, with their amounts */
  private JVerticalDayAmounts dayAmounts;

  private boolean openFromContract;
  private boolean useFromPLPC;
  /**
   * Context set by the host. Of these, mapScreenToObject copies only standardDelivery and
   * productListPerCustomer into the line.
   */
  private DistributionPoint distributionPoint;
  private StandardDelivery standardDelivery;
  private Customer customer;
  private ProductListPerCustomer productListPerCustomer;
  private JABSPresentationObject plpcPresentation;
  private RouteAssistantTransaction routeAssistantTransaction;

  public JStandardDeliveryHistory() {
    // Each form starts on a new empty line until a route assistant transaction supplies its own.
    setCurrentObject(new StandardDeliveryLine());
  }

  public JStandardDeliveryHistory(Object dialog, boolean openFromContract) {
    this();
    this.openFromContract = openFromContract;
  }

  public JStandardDeliveryHistory(Object dialog, RouteAssistantTransaction rat) {
    this();
    setRouteAssistantTransaction(rat);
  }

  public void setUseFromPLPC(boolean useFromPLPC) {
    this.useFromPLPC = useFromPLPC;
  }

  public void setDistributionPointAndStandardDelivery(DistributionPoint dip, StandardDelivery sd) {
    this.distributionPoint = dip;
    this.standardDelivery = sd;
  }

  public void setCustomer(Customer customer) {
    this.customer = customer;
  }

  public void setProductListPerCustomer(ProductListPerCustomer plpc) {
    this.productListPerCustomer = plpc;
  }

  public void setPlpcPresentation(JABSPresentationObject plpcPresentation) {
    this.plpcPresentation = plpcPresentation;
  }

  /** The line edited is the route assistant transaction's standard delivery line, where it has one. */
  public void setRouteAssistantTransaction(RouteAssistantTransaction rat) {
    this.routeAssistantTransaction = rat;
    // The transaction is kept even when it has no line, and then the current line stays as it was.
    if (rat != null && rat.getSdl() != null)
      setCurrentObject(rat.getSdl());
  }

  protected void jbInit() {
    res = ABSResourceBundle.getBundle("StandardDeliveryHistory_Res");
    dtActive = new JABSDateField();
    dtInactive = new JABSDateField();
    txtLocation = new JABSTextField(20);
    txtFixRentQty = new JABSNumberTextField(6);
    ABSGridBagPanel panel = new ABSGridBagPanel();
    panel.addComponent(new JLabel(res.getString("col11")), 1, 1);
    panel.addComponent(dtActive, 1, 2);
    panel.addComponent(new JLabel(res.getString("col12")), 2, 1);
    panel.addComponent(dtInactive, 2, 2);
    panel.addComponent(new JLabel(res.getString("col15")), 3, 1);
    panel.addComponent(txtLocation, 3, 2);
    panel.addComponent(new JLabel(res.getString("col35")), 4, 1);
    panel.addComponent(txtFixRentQty, 4, 2);
    // The empty default lets the panel be built with no days when the server call fails.
    ArrayList<Day> days = new ArrayList<Day>();
    try {
      days = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    // If the module check fails, the failure is only logged and the form opens without instruction
    // buttons.
    boolean routeOptics = false;
    try {
      routeOptics = ProxyAppServer.getInstance().hasModule(ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEOPTTCS");
    } catch (Exception e) {
      ExceptionHandler.handleWithLogOnly(e, "");
    }
    dayAmounts = new JVerticalDayAmounts(days, routeOptics, this);
    // The routeOptics test in the loop condition means no listener is added without the module.
    // With it, indexes 0 to 6 of btnTxt each get one, so btnTxt must hold at least seven buttons.
    for (int i = 0; routeOptics && i < 7; i++) {
      // A final copy of the index, because the lambda can capture only an effectively final
      // variable.
      final int day = i;
      dayAmounts.btnTxt[i].addActionListener(e -> actionDeliveryInstructions(day));
    }
    dayAmounts.setDaysHeaderText(res.getString("lblDays"));
    dayAmounts.setAmountsHeaderText(res.getString("lblAmounts"));
    // The day table spans both columns of row 5 and keeps its own size.
    panel.addFilledComponent(dayAmounts, 5, 1, 2, 1, java.awt.GridBagConstraints.NONE);
    setLayout(new BorderLayout());
    add(panel, BorderLayout.CENTER);
  }

  protected void mapObjectToScreen(PersistentObject po) {
    StandardDeliveryLine sdl = (StandardDeliveryLine) po;
    // toCalendar passes null through, so a line without dates shows empty date fields.
    dtActive.setValue(toCalendar(sdl.getDateActive()));
    dtInactive.setValue(toCalendar(sdl.getDateInactive()));
    txtLocation.setText(sdl.getLocation());
    txtFixRentQty.setValue(sdl.getFixedRentQuantity());
    dayAmounts.setValues(sdl.getAllAmounts());
  }

  protected void mapScreenToObject(PersistentObject po) {
    StandardDeliveryLine sdl = (StandardDeliveryLine) po;
    sdl.setDateActive(dtActive.getDate());
    sdl.setDateInactive(dtInactive.getDate());
    sdl.setLocation(txtLocation.getText());
    sdl.setFixedRentQuantity((int) txtFixRentQty.getValue());
    // The links are set only when the host supplied them, so a null context does not clear a link
    // the line already has.
    if (standardDelivery != null)
      sdl.setStandardDelivery(standardDelivery);
    if (productListPerCustomer != null)
      sdl.setProductListPerCustomer(productListPerCustomer);
    setAmounts(sdl);
  }

  private void setAmounts(StandardDeliveryLine sdl) {
    sdl.setAllAmounts(dayAmounts.getValues());
  }

  /** Takes the day amounts on screen into the line (a day's details were opened). */
  public void setSDLAMounts() {
    setAmounts((StandardDeliveryLine) getCurrentObject());
  }

  /** Drops the delivery instructions of day {@code i} (0 = first day) from the line. */
  public void removeSDLAMounts(int i) {
    StandardDeliveryLine sdl = (StandardDeliveryLine) getCurrentObject();
    ArrayList<AmountPerDay> amounts = sdl.getAllAmounts();
    // With no amounts, or an index past the last one, nothing is removed.
    if (amounts == null || i >= amounts.size())
      return;
    // The ID of the i-th amount selects the details. Every one of them is then removed from the
    // line's full detail list.
    ArrayList<StandardDeliveryAmntDetails> details = sdl.getAllAmountsDetails((int) amounts.get(i).getID());
    sdl.getAllAmountsDetails().removeAll(details);
  }

  /**
   * Opens the delivery instructions of day {@code i} (0 = first day) of the line; once they are
   * closed, the line holds that day's instructions as they were left.
   */
  public void actionDeliveryInstructions(int i) {
    StandardDeliveryLine sdl = (StandardDeliveryLine) getCurrentObject();
    // Takes the amounts on screen into the line first, so index i and the amount that instruction
    // quantities are checked against include anything just typed.
    setSDLAMounts();
    ArrayList<AmountPerDay> amounts = sdl.getAllAmounts();
    if (amounts == null || i >= amounts.size())
      return;
    // The amount's ID is the day ID. For example, i = 2 uses the ID of the third amount.
    final int dayId = (int) amounts.get(i).getID();
    // Set before the form is built, so the instructions it creates get this day.
    dayNumber = dayId;
    // the form stands in a window of its own, which it keeps on top while it is open
    JFrame window = new JFrame(ABSResourceBundle.getBundle("StandardDeliveryAmntDetails_Res").getString("titleStandardDeliveryAmntDetails"));
    StandardDeliveryAmntDetailsForm form = new StandardDeliveryAmntDetailsForm(getAccessLevel(), window, sdl);
    // Closing goes through windowClosing, and the window is disposed only when form.actionClose()
    // returns true; otherwise it stays open.
    window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        // Windows for several days can be open at once, so activating one sets the shared
        // dayNumber back to its own day.
        dayNumber = dayId;
      }

      public void windowClosing(WindowEvent e) {
        if (form.actionClose())
          window.dispose();
      }

      public void windowClosed(WindowEvent e) {
        // When the form returns no list, the line keeps its details unchanged.
        if (form.getAllAmountsDetails() == null)
          return;
        // Gives addAll a list to add to when the line had no details yet.
        if (sdl.getAllAmountsDetails() == null)
          sdl.setAllAmountsDetails(new ArrayList());
        // The day's old details are removed before the form's list is added, so they are replaced,
        // not doubled. A day that had 2 instructions and came back with 3 ends up holding those 3.
        removeSDLAMounts(i);
        sdl.getAllAmountsDetails().addAll(form.getAllAmountsDetails());
        // Marks the form changed, so the line with its new details is saved with the form.
        setSomethingChanged(true);
      }
    });
    window.getContentPane().add(form);
    window.pack();
    // The window opens centred over this form.
    window.setLocationRelativeTo(this);
    window.setVisible(true);
  }
  private static Calendar toCalendar(java.util.Date date) {
    if (date == null)
      return null;
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    return cal;
  }
}
