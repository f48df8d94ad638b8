package obvatia.bl.applicationaccess;

import java.util.ArrayList;

/**
 * A domain object that carries the values of the flex fields (user-defined fields) of its dialog.
 */
public interface IFlexFieldsAwarePO {

	ArrayList<DialogFlexFields> getAllDialogFlexFields();

	void setAllDialogFlexFields(ArrayList<DialogFlexFields> allDialogFlexFields);
}
