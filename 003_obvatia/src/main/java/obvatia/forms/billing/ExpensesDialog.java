/*
 * Shows the expenses of one RouteControl in a JExpenses form with no table model behind it. The
 * form opens in mode 2, with record navigation hidden and Save disabled at first. Saving persists
 * nothing: it clears the changed flag and hands the edited RouteControl back to the parent
 * JRouteControl for display.
 */
package obvatia.forms.billing;

import obvatia.bl.billing.RouteControl;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryDialog;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

public class ExpensesDialog extends JDataEntryDialog {
    ABSResourceBundle res = ABSResourceBundle.getBundle("Settlement_Res");
    JRouteControl parent;
    RouteControl routeControl;

    public ExpensesDialog(int accessLevel, RouteControl routeControl, JRouteControl parent) throws Exception {
        super(accessLevel, null, false);
        setTitleForm(res.getString("titleExpenses"));
        this.titleLabel.setText(res.getString("titleExpenses"));
        this.routeControl = routeControl;
        ((JExpenses)absPresentationObject).setCurrentObject(routeControl);
        absPresentationObject.setMode(2);
        updateNavigationButtons();
        btnSave.setEnabled(false);
        this.parent = parent;
    }

    @Override
    protected JABSPresentationObject createPresentationObject() {
      return new JExpenses();
    }

    @Override
    protected void updateNavigationButtons(){
      btnFirst.setVisible(false);
      btnNext.setVisible(false);
      btnPrevious.setVisible(false);
      btnLast.setVisible(false);
    }
    
    @Override
    synchronized public boolean actionClose() {
        try {
            if (!isVisible()) {
                return true;
            }
            // A hidden dialog closes at once; otherwise closing is refused when canChangeRecord
            // returns false.
            if (!canChangeRecord()) {
                return false;
            }
            setVisible(false);
            return true;
        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
            return false;
        }
    }

    @Override
    public boolean actionSave() {
        absPresentationObject.setSomethingChanged(false);
        routeControl = ((RouteControl) absPresentationObject.getCurrentObject());
        // Returns true without storing anything; the parent only receives the edited object
        // through mapObjectToScreen.
        parent.mapObjectToScreen(routeControl);
        return true;
    }
}
