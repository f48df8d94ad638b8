/*
 * Wraps a JCharacteristics presentation in a data entry panel whose title comes from the
 * Characteristics_Res bundle. createPresentationObject builds that presentation, keeps it in a
 * field, and passes it this panel as parent along with the panel's access level. enableKeyFields
 * relies on that field already being set. The focus and enter-key hooks are left empty.
 */
package obvatia.forms.garment;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * The characteristics and their templates (JCharacteristics), as the flexible fields' form shows their groups.
 */
public class CharacteristicsForm extends JDataEntryPanel
{
    private JCharacteristics presentation;

    public CharacteristicsForm(Frame f)
    {
        // Access type 0 is passed on when the caller gives none.
        this(0, f);
    }
    public CharacteristicsForm(int nAccessType, Frame f)
    {
        super(nAccessType, f, "", false);
        setTitle(ABSResourceBundle.getBundle("Characteristics_Res").getString("Characteristics"));
    }

    protected void actionEnterPressed() {
    }

    protected JABSPresentationObject createPresentationObject()
    {
        presentation = new JCharacteristics();
        presentation.setParentPresentationObject(this);
        presentation.setAccessLevel(getAccessLevel());
        return presentation;
    }

    public void firstKeyFieldGetFocus()
    {
    }

    /**
     * Enabling the key fields reloads the tables.
     */
    public void enableKeyFields()
    {
        // Throws NullPointerException if called before createPresentationObject has stored the
        // presentation.
        presentation.populateTables();
    }

    public void firstModifiableFieldGetFocus()
    {
    }
}
