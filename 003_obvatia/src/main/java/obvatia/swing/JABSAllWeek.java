/*
 * Shows one control for each of seven days, either check boxes or integer spin fields, in a row or
 * a column. The constructor loads the days from the server, sorts them and stores them by
 * position, so index i links each day to its label and control. In check box mode, selectedValues
 * holds the selected Day objects; in spin mode it holds AmountPerDay entries matched to days with
 * equals. Changes in the inner controls are passed on as property changes on this panel. Most
 * ABSDataEntryField methods do nothing and return fixed values.
 */
package obvatia.swing;

import obvatia.bl.AmountPerDay;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Day;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JABSAllWeek extends JPanel implements ABSDataEntryField {

  ABSResourceBundle res = ABSResourceBundle.getBundle("Dialog_Res");

  public static final int CHECK_BOX = 1;
  public static final int SPIN_FIELD = 2;

  /**
   * Positions 0 to 6 follow the sorted order from the server and line up with labels and
   * components.
   */
  private Day[] days = null;
  /**
   * Used as label text when a day has no description in the current language.
   */
  private static String[] defaultDayCodes = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};
  private int type = CHECK_BOX;
  private int alignement = SwingConstants.HORIZONTAL;

  private JLabel[] labels = new JLabel[7];
  private JComponent[] components = new JComponent[7];

  /**
   * Holds Day objects in CHECK_BOX mode and AmountPerDay objects in SPIN_FIELD mode.
   */
  private ArrayList selectedValues = null;
  private String absToolTipText = null;

  public JABSAllWeek(int type) {
    this(type, SwingConstants.HORIZONTAL);
  }

  public JABSAllWeek(int type, int alignement) {
    this.type = type;
    this.alignement = alignement;
    if (alignement == SwingConstants.VERTICAL) {
      // In a column, spin mode uses two columns (label and field); check box mode uses one,
      // because each check box carries its own text. In a row, GridLayout fills line by line, so
      // the seven labels added first form the top row and the controls the bottom row.
      setLayout(new GridLayout(7, type == SPIN_FIELD ? 2 : 1, 3, 0));
    } else {
      setLayout(new GridLayout(2, 7, 3, 0));
    }

    enableEvents(AWTEvent.FOCUS_EVENT_MASK);

    JCheckBox cb = null;
    JABSSpinField sp = null;

    // acquire the days using proxy
    if (days == null) {
      try {
        List<Day> dbdays = ProxyAppServer.getInstance().getCustomerMgr().genericGetAll(null, Day.class);
        // Sorting uses Day's natural order, which decides which day lands at each index.
        Collections.sort(dbdays);
        Iterator<Day> it = dbdays.iterator();
        int index = 0;
        days = new Day[7];
        while (it.hasNext()) {
          days[index] = it.next();
          index++;
        }
      } catch(Exception ex) {
        ExceptionHandler.handle(ex);
      }
    }

    // labels construction
    if (alignement != SwingConstants.VERTICAL || type == SPIN_FIELD) {
      for(int i = 0; i < 7; i++) {
        DescriptionObject dObj = days[i].getCode(ABSSettings.getCurrentLanguage());
        String text = dObj == null ? defaultDayCodes[i] : dObj.getDescription();
        labels[i] = new JLabel(text, JLabel.CENTER);
        add(labels[i]);
      }
    }

    // components construction
    switch (type) {
      case CHECK_BOX:
        MyCBListener cbListener = new MyCBListener();
        for(int i = 0; i < 7; i++) {
          cb = new JCheckBox();
          cb.setSelected(false);
          cb.addItemListener(cbListener);
          if (alignement == SwingConstants.VERTICAL) {
            DescriptionObject dObj = days[i].getCode(ABSSettings.getCurrentLanguage());
            String text = dObj == null ? defaultDayCodes[i] : dObj.getDescription();
            cb.setText(text);
            cb.setVerticalAlignment(JCheckBox.CENTER);
          } else {
            cb.setHorizontalAlignment(JCheckBox.CENTER);
          }
          components[i] = cb;
          add(components[i]);
        }
        break;

      case SPIN_FIELD:
        MySPListener spListener = new MySPListener();
        for(int i = 0; i < 7; i++) {
          sp = new JABSSpinField();
          sp.setEditable(true);
          sp.addPropertyChangeListener(spListener);
          components[i] = sp;
          // In a column, the labels already fill slots 0 to 6, so inserting at 2i+1 puts each
          // field right after its label. For example, field 0 goes to slot 1 after the first
          // label, and field 1 goes to slot 3 after the second.
          if (alignement == SwingConstants.VERTICAL) add(components[i], 2 * i + 1); else add(components[i]);
        }
        break;

      default:
        break;
    }

    getAccessibleContext().setAccessibleName(res.getString("msgControl_for_all_days"));
  }

  /**
   * Check box mode rebuilds the list from the ticked days. Spin mode writes every field's value
   * into the current list, adding an entry for each missing day (zero amounts too), and returns
   * that same, changed list.
   */
  public ArrayList getSelectedValues() {
    switch (type) {
      case CHECK_BOX:
        selectedValues = new ArrayList();
        JCheckBox cb = null;
        for(int i = 0; i < 7; i++) {
          cb = (JCheckBox) components[i];
          if (cb.isSelected()) selectedValues.add(days[i]);
        }
        break;

      case SPIN_FIELD:
        JABSSpinField sp = null;
        for(int i = 0; i < 7; i++) {
          sp = (JABSSpinField) components[i];
          insertOrUpdateAmount(days[i], sp.getIntValue());
        }
        break;

      default:
        break;
    }

    return selectedValues;
  }

  public void setSelectedValues(ArrayList selectedValues) {
    this.selectedValues = selectedValues;
    switch (type) {
      case CHECK_BOX:
        updateCheckBoxes();
        break;

      case SPIN_FIELD:
        updateSpinFields();
        break;

      default:
        break;
    }
  }

  public void setEnabledFields(ArrayList enabledDays) {
    JComponent comp = null;
    for(int i = 0; i < 7; i++) {
      comp = components[i];
      // A day is enabled only if the list contains it by equals; a null list disables all seven.
      comp.setEnabled((enabledDays != null && enabledDays.indexOf(days[i]) != -1) ? true : false);
      if (alignement != SwingConstants.VERTICAL || type == SPIN_FIELD) {
        labels[i].setEnabled(comp.isEnabled());
      }
    }
  }

  /**
   * Does nothing in check box mode.
   */
  public void setMinMaxValues(int min, int max) {
    JABSSpinField sp = null;
    if (type == SPIN_FIELD) {
      for(int i = 0; i < 7; i++) {
        sp = (JABSSpinField) components[i];
        sp.setMinMaxValues(min, max);
      }
    }
  }

  private void updateCheckBoxes() {
    JCheckBox cb = null;
    for(int i = 0; i < 7; i++) {
      cb = (JCheckBox) components[i];
      cb.setSelected(selectedValues != null && selectedValues.indexOf(days[i]) != -1);
    }
  }

  private void updateSpinFields() {
    JABSSpinField sp = null;
    for(int i = 0; i < 7; i++) {
      sp = (JABSSpinField) components[i];
      sp.setIntValue(getAmountForDay(days[i]));
    }
  }

  private int getAmountForDay(Day day) {
    // A null list is replaced by an empty one, so days with no entry read as 0.
    if (selectedValues == null) selectedValues = new ArrayList();
    AmountPerDay sda;
    for(Iterator it = selectedValues.iterator(); it.hasNext(); ) {
      sda = (AmountPerDay) it.next();
      if (sda.equals(day)) return sda.getAmount();
    }
    return 0;
  }

  private void insertOrUpdateAmount(Day day, int amount) {
    if (selectedValues == null) selectedValues = new ArrayList();
    AmountPerDay sda;
    for(Iterator it = selectedValues.iterator(); it.hasNext(); ) {
      sda = (AmountPerDay) it.next();
      if (sda.equals(day)) {
        sda.setAmount(amount);
        return;
      }
    }
    // Days not found get a new entry, so after one pass the list covers all seven days.
    sda = new AmountPerDay(day, amount);
    selectedValues.add(sda);
  }

  // listener for check boxes
  private class MyCBListener implements ItemListener {
    public void itemStateChanged(ItemEvent ie) {
      // Old and new values differ on purpose, so the change event is always fired; listeners see
      // only that something changed.
      firePropertyChange("selectedItem", true, false);
    }
  }

  // listener for spin fields
  private class MySPListener implements PropertyChangeListener {
    public void propertyChange(PropertyChangeEvent ev) {
      // Only changes to the spin field's text are passed on.
      if (ev.getPropertyName().equals("text")) {
        firePropertyChange("text", true, false);
      }
    }
  }

  //--- ABSDataEntryField methods --------------------------------------------------------------------------------

  public void setFieldName(String fieldName) {}
  public String getFieldName() {
    return null;
  }

  public void setNotNullColor(Color notNullColor) {}
  public Color getNotNullColor() {
    return Color.black;
  }

  public void setNotNullText(String notNullText) {}
  public String getNotNullText() {
    return null;
  }

  public void setNotNull(boolean isNull) {}
  public boolean isNotNull() {
    return false;
  }

  public boolean isFilled() {
    // Always reports filled, so the panel never blocks a required-field check.
    return true;
  }

  public void setABSToolTipText(String absToolTipText) {
    this.absToolTipText = absToolTipText;
  }
  public String getABSToolTipText() {
    return absToolTipText;
  }

  /**
   * The same tooltip is copied to all seven controls.
   */
  public void setToolTipText(String text) {
    super.setToolTipText(text);
    for(int i = 0; i < 7; i++) {
      components[i].setToolTipText(text);
    }
  }

  /**
   * Turns all seven controls on or off together and overrides any earlier setEnabledFields choice.
   */
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    for(int i = 0; i < 7; i++) {
      components[i].setEnabled(enabled);
    }
  }

  public void clearField() {}

  public void actionDestroy() {}
}
