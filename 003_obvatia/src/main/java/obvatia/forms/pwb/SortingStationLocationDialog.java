package obvatia.forms.pwb;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * DataEntryDialog that extends JDataEntryDialog
 */
public class SortingStationLocationDialog extends JDataEntryDialog
{

    /** Instance of the i18n resource bundle */
    private ABSResourceBundle i18n = ABSResourceBundle
            .getBundle( "SortingStation_Res" );

    /**
     * Constructor.
     * @param accessLevel acces allowed by the calling object
     * @param myModel Table model that is used to show list of records
     * @throws Exception exception
     */
    public SortingStationLocationDialog( final int accessLevel, final IABSTableModel myModel ) throws Exception {
        // The true flag is passed through to JDataEntryDialog unchanged. The title is set only
        // after the super constructor has run, so the i18n field is available by then.
        super( accessLevel, myModel, true );
        setTitleForm( i18n.getString( "titleSortingStationLocation" ) );
    }

    /**
     * Factory method that creates the JABSPresentationObjects.
     * @return newly created JABSPresentationObject
     */
    protected JABSPresentationObject createPresentationObject() {
        // A new presentation object is built on every call. Each dialog therefore edits through
        // its own location form.
        return new JSortingStationLocation();
    }
}
