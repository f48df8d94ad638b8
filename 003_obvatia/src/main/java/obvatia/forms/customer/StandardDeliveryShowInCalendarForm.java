package obvatia.forms.customer;

import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.util.ABSResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The days of the coming weeks on which a standard delivery line delivers: a day of the week with
 * an amount, inside the line's active period and not in one of its temporary stops; above them the
 * amounts its product and size are delivered to the consumption point in each week of the year
 * (ABSCalendarDelivery).
 */
public class StandardDeliveryShowInCalendarForm extends JDialog {

  private static final int DAYS_SHOWN = 8 * 7;

  private final ABSResourceBundle res = ABSResourceBundle.getBundle("StandardDelivery_Res");
  private final DefaultListModel<String> days = new DefaultListModel<String>();
  private final ABSCalendarDelivery calendar = new ABSCalendarDelivery();

  public StandardDeliveryShowInCalendarForm() {
    setTitle(res.getString("titleShowInCalendar"));
    getContentPane().add(new JScrollPane(calendar), BorderLayout.CENTER);
    getContentPane().add(new JScrollPane(new JList<String>(days)), BorderLayout.SOUTH);
    setSize(800, 650);
  }

  public void setStandardDeliveryLine(Customer customer, Department department, StandardDeliveryLine sdl) {
    days.clear();
    setTitle(res.getString("titleShowInCalendar") + " - " + customer.getName() + " / " + department.getNumber());
    Calendar cal = Calendar.getInstance();
    DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
    for (int i = 0; i < DAYS_SHOWN; i++, cal.add(Calendar.DAY_OF_MONTH, 1)) {
      Date date = cal.getTime();
      int amount = amountOn(sdl, cal.get(Calendar.DAY_OF_WEEK));
      if (amount > 0 && sdl.isActive(date) && !sdl.hasWeekStop(date) && !sdl.hasYearWeekStop(date) && !sdl.hasDateStop(date))
        days.addElement(format.format(date) + ": " + amount);
    }
    if (days.isEmpty())
      days.addElement(res.getString("msgNoDeliveryDays"));
    calendar.setCustomer(customer);
    calendar.setDepartment(department);
    calendar.setStdDeliveryLine(sdl);
    ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
    if (plpdp != null && plpdp.getProduct() != null && plpdp.getSizeDefinition() != null && plpdp.getDistributionPoint() != null) {
      calendar.prepareChartData(customer.getID(), department.getID(), plpdp.getProduct().getCode(), plpdp.getSizeDefinition().getCode(),
          plpdp.getDistributionPoint().getID(), calendar.getYear());
      calendar.redrawChart();
    }
  }

  /** Closes the form; it holds nothing to save, so closing always succeeds. */
  public boolean actionClose() {
    setVisible(false);
    dispose();
    return true;
  }

  /** @return the line's amount on a Calendar weekday; the line's day numbers run 1 (Monday) to 7 (Sunday) */
  private static int amountOn(StandardDeliveryLine sdl, int calendarDay) {
    int dayNumber = calendarDay == Calendar.SUNDAY ? 7 : calendarDay - 1;
    if (sdl.getAllAmounts() != null)
      for (AmountPerDay amount : sdl.getAllAmounts())
        if (amount.getDayNumber() == dayNumber)
          return amount.getAmount();
    return 0;
  }
}
