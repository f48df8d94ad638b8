package obvatia.forms.ts.components;

import obvatia.forms.ts.TSUtils;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.sql.Date;
import java.text.DateFormat;
import java.time.LocalDate;

import javax.swing.JPanel;

/**
 * Panel for handling date in TS clients.
 * 
 * 
 */
public class DateTSPanel extends JPanel {

  /** The txtDeliveryDate panel. */
  private JABSRedisplayField txtDeliveryDate;

  /** The day of week field. */
  private JABSRedisplayDate dfDayOfWeek;

  /** The btnDecreaseDate panel. */
  private JABSButton btnDecreaseDate;

  /** The btnIncreaseDate panel. */
  private JABSButton btnIncreaseDate;

  /** The date of today. */
  private Date currentDate;

  /** The date that is selected. */
  private Date selectedDate;

  /** The days in the past. */
  private int daysInThePast;

  /** The days in the future. */
  private int daysInTheFuture;


  /**
   * Instantiates a new date TS panel.
   */
  public DateTSPanel() {
    super(new BorderLayout());
    // selectedDate stays null until setDate or setDefaultDate is called; the arrow buttons need it
    // set first.
    initialize();
    addComponents();
  }

  /**
   * Initializes the components.
   */
  private void initialize() {
    // Today's date is captured once at construction, so the range does not move if the panel stays
    // open past midnight.
    currentDate = Date.valueOf(LocalDate.now());

    txtDeliveryDate = new JABSRedisplayField();
    txtDeliveryDate.setPreferredSize(new Dimension(200, 60));
    txtDeliveryDate.setFont(TSUtils.FIELD_PREFERRED_FONT);

    dfDayOfWeek = new JABSRedisplayDate();
    dfDayOfWeek.setPreferredSize(new Dimension(200, 60));
    dfDayOfWeek.setFont(TSUtils.FIELD_PREFERRED_FONT);

    btnIncreaseDate = TSUtils.getStandardTSClientButton("",
        ABSIconProvider.getInstance().getImageIcon(TSUtils.INCREASE_ICON_PATH));
    btnIncreaseDate.addActionListener(l -> actionChangeDate(1));

    btnDecreaseDate = TSUtils.getStandardTSClientButton("",
        ABSIconProvider.getInstance().getImageIcon(TSUtils.DECREASE_ICON_PATH));
    btnDecreaseDate.addActionListener(l -> actionChangeDate(-1));

    // The default range is one day either side of today; setDateRange can change it.
    daysInThePast = 1;
    daysInTheFuture = 1;
  }

  /**
   * Adds the components.
   */
  private void addComponents() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    panel.add(btnDecreaseDate);
    panel.add(txtDeliveryDate);
    panel.add(btnIncreaseDate);

    add(panel, BorderLayout.NORTH);
    add(dfDayOfWeek, BorderLayout.SOUTH);

  }

  /**
   * Action change date.
   *
   * @param dayNo - the days number to increase or decrease the actual date
   */
  private void actionChangeDate(int dayNo) {
    // Example: with selectedDate 10 June, dayNo -1 gives 9 June.
    selectedDate = ABSUtil.getDatePlusDays(selectedDate, dayNo);
    txtDeliveryDate.setText(DateFormat.getDateInstance().format(selectedDate));
    dfDayOfWeek.setDate(selectedDate);
    enableButtons();
  }

  /**
   * Enable buttons.
   */
  private void enableButtons() {
    // With daysInThePast 1 and today 10 June, decrease is enabled only while the selected date is
    // after 9 June.
    btnDecreaseDate
        .setEnabled(ABSUtil.compareSQLDates(selectedDate, ABSUtil.getDatePlusDays(currentDate, -daysInThePast)) > 0);
    btnIncreaseDate
        .setEnabled(ABSUtil.compareSQLDates(selectedDate, ABSUtil.getDatePlusDays(currentDate, daysInTheFuture)) < 0);
  }

  /**
   * Sets how much days can get back and forwards.
   *
   * @param daysInThePast - the days in the past
   * @param daysInTheFuture - the days in the feature
   */
  public void setDateRange(int daysInThePast, int daysInTheFuture) {
    // Button states are recalculated on the next setDate or date change, not here.
    this.daysInThePast = daysInThePast;
    this.daysInTheFuture = daysInTheFuture;
  }

  /**
   * Gets the selected date.
   *
   * @return the selected date
   */
  public Date getSelectedDate() {
    return selectedDate;
  }


  /**
   * Sets the selected date to the date of today.
   */
  public void setDefaultDate() {
    setDate(currentDate);
  }

  /**
   * Sets the selected date.
   *
   * @param date - the new selected date
   */
  public void setDate(Date date) {
    selectedDate = date;
    // A null date fails when formatted, so callers must pass a real date.
    txtDeliveryDate.setText(DateFormat.getDateInstance().format(selectedDate));
    dfDayOfWeek.setDate(selectedDate);
    enableButtons();
  }

  /**
   * Dispose buttons.
   */
  public void actionDestroy() {
    if (btnDecreaseDate != null) {
      btnDecreaseDate.actionDestroy();
      btnDecreaseDate = null;
    }

    if (btnIncreaseDate != null) {
      btnIncreaseDate.actionDestroy();
      btnIncreaseDate = null;
    }

  }
}
