package obvatia.forms.garment;

import obvatia.bl.garment.StockRoom;
import obvatia.forms.customer.NonBusinessDaysForm;

/**
 * The non-business days of one stockroom, on the shared non-business days form.
 */
public class StockroomNonBusinessDaysForm extends NonBusinessDaysForm {

  public StockroomNonBusinessDaysForm(int accessLevel, StockRoom stockroom) {
    super(4);
    setParentPO(stockroom);
    setAccessLevel(accessLevel);
  }
}
