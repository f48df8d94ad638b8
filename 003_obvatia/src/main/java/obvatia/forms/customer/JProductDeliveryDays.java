/*
 * Shows a one-row strip of seven weekday labels, each with a one-letter text field, for entering a
 * delivery type per day. The constructor loads the days from the customer manager and sorts them,
 * and index i then pairs the days, txtDeliveryDay, deliveryDays and allowedValues arrays.
 * setAllowedValues decides which fields are enabled and sets their default letter and colour.
 * setDeliveryDays fills stored values on top of that, and getDeliveryDays reads enabled fields
 * back as DeliveryDay objects of type B, D or P. setAllowedValues should run before
 * setDeliveryDays, because setDeliveryDays picks colours from allowedValues and from each field's
 * enabled state.
 */
package obvatia.forms.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryDay;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSDataEntryField;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSBDTextField;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class JProductDeliveryDays extends JPanel
  implements ABSDataEntryField, PropertyChangeListener, KeyListener, FocusListener
{
  /**
   * A slot stays null when fewer days are loaded or loading fails; such slots get an empty label.
   */
  private Day[] days;
  private boolean isAMM;
  private JABSBDTextField[] txtDeliveryDay;
  /**
   * Records the DeliveryDay given to setDeliveryDays per index; getDeliveryDays builds new objects
   * from the field text instead.
   */
  private DeliveryDay[] deliveryDays;
  /**
   * A non-null entry marks the day as allowed, which keeps its field enabled; an entry of type 'P'
   * paints the field red.
   */
  private DeliveryDay[] allowedValues;
  private String absToolTipText;

  public JProductDeliveryDays()
  {
    this.days = new Day[7];

    this.txtDeliveryDay = new JABSBDTextField[7];
    this.deliveryDays = new DeliveryDay[7];
    this.allowedValues = new DeliveryDay[7];

    this.absToolTipText = null;

    enableEvents(4L);

    // Fourteen columns hold the seven label and field pairs, added alternately in the loop below.
    setLayout(new GridLayout(1, 14, 1, 0));

    try
    {
      SelectionCriteria sc = new SelectionCriteria();
      sc.addCondition("justOneDescription", 1, Boolean.valueOf(true), 9);

      ArrayList dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(sc, Day.class);

      // Sorting fixes the order of days[], which pairs each index with a label and a text field.
      // If fewer than 7 days come back, the remaining labels stay empty; more than 7 overflow the
      // array.
      Collections.sort(dbdays);

      Iterator it = dbdays.iterator();
      int index = 0;

      while (it.hasNext())
      {
        this.days[index] = ((Day)it.next());
        index++;
      }
    } catch (Exception ex) {
      // After an error the days stay null, yet all seven fields are still built, with empty
      // labels.
      ExceptionHandler.handleWithDialog(ex, "Error retrieving days !");
    }

    for (int i = 0; i < 7; i++)
    {
      this.txtDeliveryDay[i] = new JABSBDTextField();
      this.txtDeliveryDay[i].addPropertyChangeListener(this);
      this.txtDeliveryDay[i].addKeyListener(this);
      this.txtDeliveryDay[i].addFocusListener(this);
      this.txtDeliveryDay[i].setUppercase(true);

      // A missing day or a missing description in the current language gives an empty label.
      DescriptionObject dObj = this.days[i] == null ? null : this.days[i].getCode(ABSSettings.getCurrentLanguage());
      JLabel lbl = new JLabel(dObj == null ? "" : dObj.getDescription());
      lbl.setHorizontalAlignment(4);
      add(lbl);
      add(this.txtDeliveryDay[i]);
    }

    getAccessibleContext().setAccessibleName("Control for all days of the week");
    this.isAMM = false;
    try {
      // Set to true only when the database code matches the AMM code, ignoring case; any exception
      // leaves it false.
      this.isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(ProxyAppServer.getInstance().getDatabaseCode());
    } catch (Exception e) {
      this.isAMM = false;
    }
  }

  public ArrayList getDeliveryDays()
  {
    ArrayList result = new ArrayList();

    for (int i = 0; i < 7; i++)
    {
      // Disabled or empty fields are skipped, and only the first character of the text is used as
      // the type.
      if ((!this.txtDeliveryDay[i].isEnabled()) || (this.txtDeliveryDay[i].getText().equals("")))
        continue;
      DeliveryDay dd = new DeliveryDay(this.days[i]);
      dd.setDeliveryType(this.txtDeliveryDay[i].getText().charAt(0));

      // setDeliveryDays paints future-active days with Color.orange, which is the same constant
      // object as Color.ORANGE, so this identity test recognises them.
      if (this.txtDeliveryDay[i].getBackground() == Color.ORANGE) {
        dd.setActiveInFuture(true);
      }
      // Only types B, D and P are returned; for example, a field holding "X" is dropped.
      if ((dd.getDeliveryType() != 'B') && (dd.getDeliveryType() != 'D') && 
        (dd.getDeliveryType() != 'P'))
        continue;
      result.add(dd);
    }

    return result;
  }

  /**
   * Clears every field, then fills in the days that match. Disabled fields get red on AMM and
   * white otherwise, while enabled fields get red for an allowed 'P' and white otherwise. A null
   * or empty list leaves everything cleared.
   */
  public void setDeliveryDays(ArrayList values)
  {
    for (int i = 0; i < 7; i++)
    {
      this.deliveryDays[i] = null;
      this.txtDeliveryDay[i].setText("");

      if (this.txtDeliveryDay[i].isEnabled())
        this.txtDeliveryDay[i].setBackground((this.allowedValues[i] != null) && 
          (this.allowedValues[i].getDeliveryType() == 'P') ? ABSStyleProperties.NEW_RED_COLOR : Color.WHITE);
      else
        this.txtDeliveryDay[i].setBackground(this.isAMM ? ABSStyleProperties.NEW_RED_COLOR : 
          Color.WHITE);
    }

    if ((values == null) || (values.size() == 0))
    {
      return;
    }

    Iterator it = values.iterator();

    while (it.hasNext())
    {
      DeliveryDay dd = (DeliveryDay)it.next();

      for (int i = 0; i < 7; i++)
      {
        // Matching relies on equals between the DeliveryDay and the Day. A later value for the
        // same day overwrites the earlier one.
        if (!dd.equals(this.days[i]))
          continue;
        this.deliveryDays[i] = dd;
        this.txtDeliveryDay[i].setText("" + dd.getDeliveryType());

        // Orange for a future-active day takes precedence over red for 'P'; other types keep the
        // background from the reset loop.
        if (dd.isActiveInFuture())
          this.txtDeliveryDay[i].setBackground(Color.orange);
        else if (dd.getDeliveryType() == 'P') {
          this.txtDeliveryDay[i].setBackground(ABSStyleProperties.NEW_RED_COLOR);
        }
        this.txtDeliveryDay[i].setForeground(Color.BLACK);
      }
    }
  }

  public void setAllowedValues(ArrayList values, ArrayList defaultDeliveryDays)
  {
    // All allowed values are reset first, so days missing from the new list become disallowed.
    for (int i = 0; i < 7; i++) {
      this.allowedValues[i] = null;
    }

    if ((values == null) || (values.size() == 0))
    {
      // With no allowed values, every field is disabled, emptied and painted red.
      for (int i = 0; i < 7; i++)
      {
        this.txtDeliveryDay[i].setEnabled(false);
        this.txtDeliveryDay[i].setText("");
        this.txtDeliveryDay[i].setBackground(ABSStyleProperties.NEW_RED_COLOR);
      }
      return;
    }

    Iterator it = values.iterator();

    while (it.hasNext())
    {
      Day dd = (Day)it.next();

      for (int i = 0; i < 7; i++)
      {
        if (!dd.equals(this.days[i]))
          continue;
        // A DeliveryDay is used as given; a plain Day takes its type from the default entry with
        // the same ID.
        if ((dd instanceof DeliveryDay))
        {
          DeliveryDay currentDay = (DeliveryDay)dd;
          this.allowedValues[i] = currentDay;
          if (currentDay.getDeliveryType() == 'P')
            this.txtDeliveryDay[i].setBackground(ABSStyleProperties.NEW_RED_COLOR);
          else {
            this.txtDeliveryDay[i].setBackground(Color.WHITE);
          }
        }
        else
        {
          DeliveryDay thisDay = new DeliveryDay(dd);

          // When the defaults are null or empty, plain Day entries never become allowed.
          if ((defaultDeliveryDays != null) && (defaultDeliveryDays.size() > 0))
          {
            Iterator itx = defaultDeliveryDays.iterator();
            DeliveryDay defDay = null;
            while (itx.hasNext()) {
              DeliveryDay candidate = (DeliveryDay)itx.next();
              if (candidate.getID() == thisDay.getID()) {
                defDay = candidate;
                break;
              }
            }

            // a day without a matching default stays not allowed
            if (defDay == null)
              continue;
            thisDay.setDeliveryType(defDay.getDeliveryType());

            if (thisDay.getDeliveryType() == 'P')
              this.txtDeliveryDay[i].setBackground(ABSStyleProperties.NEW_RED_COLOR);
            else {
              this.txtDeliveryDay[i].setBackground(Color.WHITE);
            }
            this.allowedValues[i] = thisDay;
          }
        }
      }
    }

    // Text is set only for types P, D and B, while other allowed types keep their current text.
    // Each field is enabled exactly when its day is allowed.
    for (int i = 0; i < 7; i++)
    {
      if (this.allowedValues[i] == null)
      {
        this.txtDeliveryDay[i].setText("");
      } else {
        char deliveryType = this.allowedValues[i].getDeliveryType();
        if ((deliveryType == 'P') || (deliveryType == 'D') || (deliveryType == 'B'))
        {
          this.txtDeliveryDay[i].setText(String.valueOf(this.allowedValues[i].getDeliveryType()));
          this.txtDeliveryDay[i].setForeground(Color.BLACK);
        }
      }
      this.txtDeliveryDay[i].setEnabled(this.allowedValues[i] != null);
    }
  }

  /**
   * A field is enabled only when the panel is enabled and its day is allowed, so enabling the
   * panel never opens disallowed days.
   */
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    for (int i = 0; i < 7; i++)
      this.txtDeliveryDay[i].setEnabled((enabled) && (this.allowedValues[i] != null));
  }

  /**
   * This and the following interface methods keep no state and return fixed answers.
   */
  public void setFieldName(String fieldName)
  {
  }

  public String getFieldName()
  {
    return null;
  }

  public void setNotNullColor(Color notNullColor)
  {
  }

  public Color getNotNullColor() {
    return Color.black;
  }

  public void setNotNullText(String notNullText)
  {
  }

  public String getNotNullText() {
    return null;
  }

  public void setNotNull(boolean isNull)
  {
  }

  public boolean isNotNull() {
    return true;
  }

  /**
   * Returns false as soon as a field that is marked not null is not filled, and true otherwise.
   */
  public boolean isFilled() {
    for (int i = 0; i < 7; i++)
    {
      if ((!this.txtDeliveryDay[i].isNotNull()) || (this.txtDeliveryDay[i].isFilled()))
        continue;
      return false;
    }

    return true;
  }
  public void setABSToolTipText(String absToolTipText) {
    this.absToolTipText = absToolTipText;
  }

  public String getABSToolTipText() {
    return this.absToolTipText;
  }

  /**
   * The same tooltip is copied to each of the seven fields.
   */
  public void setToolTipText(String text) {
    super.setToolTipText(text);
    for (int i = 0; i < 7; i++)
      this.txtDeliveryDay[i].setToolTipText(text);
  }

  public void clearField()
  {
  }

  public void propertyChange(PropertyChangeEvent evt)
  {
    // Old value true and new value false always differ, so every property change in a field
    // reaches the listeners as a selectedItem change.
    firePropertyChange("selectedItem", true, false);
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  {
    // Only the field that lost focus is checked.
    validateValues(e.getSource());
  }

  /**
   * A null argument checks the days in index order; a field argument checks only the matching
   * index.
   */
  public void validateValues(Object txtField)
  {
    for (int i = 0; i < 7; i++) {
      if ((txtField != null) && (txtField != this.txtDeliveryDay[i]))
        continue;
      // The text is accepted when an allowed P or B holds "P", or an allowed B or D holds "B" or
      // "D".
      if ((this.allowedValues[i] != null) && ((((this.allowedValues[i].getDeliveryType() == 'P') || 
        (this.allowedValues[i].getDeliveryType() == 'B')) && this.txtDeliveryDay[i].getText().equals("P")) || 
        ((this.allowedValues[i].getDeliveryType() == 'B') && 
        (this.txtDeliveryDay[i].getText().equals("B") || this.txtDeliveryDay[i].getText().equals("D"))) || 
        ((this.allowedValues[i].getDeliveryType() == 'D') && 
        (this.txtDeliveryDay[i].getText().equals("B") || this.txtDeliveryDay[i].getText().equals("D"))))) {
        return;
      }
      if (txtField != null)
        return;
    }
  }

  /**
   * Each key press of a printable character replaces the field's text with that single key,
   * upper-cased, so a field never holds more than one character from typing; Delete empties it.
   */
  public void keyPressed(KeyEvent e)
  {
    if ((e.getKeyChar() == KeyEvent.CHAR_UNDEFINED) || (Character.isISOControl(e.getKeyChar()) && (e.getKeyCode() != KeyEvent.VK_DELETE)))
      return;
    for (int i = 0; i < 7; i++)
    {
      if (e.getSource() != this.txtDeliveryDay[i])
        continue;
      this.txtDeliveryDay[i].setText(String.valueOf(e.getKeyChar()).toUpperCase());
      return;
    }
  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Only key listeners are removed; after the arrays are nulled, this component must not be used
   * again.
   */
  public void actionDestroy()
  {
    for (int i = 0; i < 7; i++) {
      this.txtDeliveryDay[i].removeKeyListener(this);
      this.txtDeliveryDay[i] = null;
    }
    this.days = null;
    this.txtDeliveryDay = null;
    this.deliveryDays = null;
    this.allowedValues = null;
  }

  public void printDeliveryDays(String text)
  {
    ArrayList days = getDeliveryDays();
    if ((days != null) && (days.size() > 0))
    {
      Iterator it = days.iterator();
      while (it.hasNext())
      {
        DeliveryDay day = (DeliveryDay)it.next();
      }
    }
  }
}
