package obvatia.models.customer;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * The sequence numbers of standard deliveries of a distribution point, as Byte values.
 */
public class SequenceComboModel extends DefaultComboBoxModel {

    public SequenceComboModel(List<Byte> sequences) {
        if (sequences != null)
            for (Byte b : sequences)
                addElement(b);
    }
}
