package obvatia.forms.customer;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Editable combo of the names of the people a customer's random surveys were held with; a name
 * typed in is added to the list.
 */
public class SurveyContactPersonComboBox extends JComboBox {

    private final DefaultComboBoxModel model = new DefaultComboBoxModel();

    public SurveyContactPersonComboBox() {
        setModel(model);
    }

    /** lists the given names */
    public void refresh(Collection names) {
        model.removeAllElements();
        if (names != null)
            for (Object name : names)
                if (name != null)
                    model.addElement(String.valueOf(name));
    }

    /** adds a typed name that is not listed yet and selects it */
    public void refreshAddValue(String name) {
        if (name == null || name.trim().length() == 0)
            return;
        if (model.getIndexOf(name) < 0)
            model.addElement(name);
        model.setSelectedItem(name);
    }

    public void clearField() {
        setSelectedItem(null);
    }
}
