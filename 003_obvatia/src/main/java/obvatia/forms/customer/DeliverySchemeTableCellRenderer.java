/*
 * Table cell renderer that shows a DeliveryScheme as its code and its description in the current
 * language, for example code W1 and description Weekly as "W1 - Weekly".
 */
package obvatia.forms.customer;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.swing.ABSSettings;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows a delivery scheme cell as "code - description". */
public class DeliverySchemeTableCellRenderer extends DefaultTableCellRenderer {

  protected void setValue(Object value) {
    if (value instanceof DeliveryScheme) {
      DeliveryScheme scheme = (DeliveryScheme) value;
      // Without a description in the current language, only the code is shown.
      setText(scheme.getDescription(ABSSettings.getCurrentLanguage()) == null ? scheme.getCode()
          : scheme.getCode() + " - " + scheme.getDescription(ABSSettings.getCurrentLanguage()).getDescription());
    } else {
      // Any other value is shown the default way.
      super.setValue(value);
    }
  }
}
