/*
 * Hosts one JAutomaticFlagTabbed inside a data-entry panel. The superclass obtains it through
 * createPresentationObject, which also links it to this form and gives it the form's access level.
 * jbInit then lets it run its own after-init actions. Key-field focus, first-field focus and Enter
 * handling are left empty, so those actions do nothing on this form.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.Frame;

/**
 * The <tt>obvatia.forms.scan.AutomaticFlagForm</tt> is a wrapper for
 * a <tt>obvatia.swing.JABSPresentationObject</tt> containing one <tt>JAutomaticFlagTabbed</tt>.
 *
 */
public class AutomaticFlagForm extends JDataEntryPanel {
    private ABSResourceBundle res = ABSResourceBundle.getBundle("AutomaticFlags_Res");
    private JAutomaticFlagTabbed jPresentationObject;


    /**
     * Unlike the other constructors, this one takes its title from the "titleAutomaticFlagForm"
     * key instead of "txtTitle".
     */
    public AutomaticFlagForm() {
        setTitle(res.getString("titleAutomaticFlagForm"));
    }

    public AutomaticFlagForm(Frame f) {
        this(0, f);
    }

    public AutomaticFlagForm(int accessType, Frame f) {
        super(accessType, f, "", 0, false);
        setTitle(res.getString("txtTitle"));
    }

    protected JABSPresentationObject createPresentationObject() {
        jPresentationObject = new JAutomaticFlagTabbed();
        jPresentationObject.setParentPresentationObject(this);
        jPresentationObject.setAccessLevel(getAccessLevel());

        return jPresentationObject;
    }

    public void enableKeyFields() {
    }

    public void firstKeyFieldGetFocus() {
    }

    public void firstModifiableFieldGetFocus() {
    }

    protected void actionEnterPressed() {
    }


    protected void jbInit() {
        super.jbInit();
        // The null check covers jbInit running before createPresentationObject has assigned the
        // field.
        if (jPresentationObject != null)
            jPresentationObject.actionsAfterInit();
    }


}
