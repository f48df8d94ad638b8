/*
 * Lets a caller get or replace a control's appendix list, refresh it after selection, and enable
 * it.
 */
package obvatia.forms.billing;

import java.util.ArrayList;

/**
 * <p>Title: IPrintAppendixesControl</p>
 */
public interface IPrintAppendixesControl {
    public ArrayList getAppendixes();

    public void setAppendixes(ArrayList al);

    public void refreshAfterSelectingAppendixes();

    public void setEnabled(boolean enabling);
}
