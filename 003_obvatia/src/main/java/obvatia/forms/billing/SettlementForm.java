/*
 * Drives a Swing data-entry panel for settling one route's route control for a driving date. The
 * date field, route combo and their listeners load the record from the billing server through
 * actionEnterPressed and afterFillRouteControl. Those steps set the shared flags
 * routeControlAlreadySettled, routeControlNotImportedPocketPC and enableCompleteSettlementButton,
 * which then pick between modify and inquiry and decide which toolbar buttons show in setMode,
 * actionGoToInvoices and actionGoToSettlement. Completing a settlement saves first, runs a set of
 * server checks, then hands the work to a daemon thread that reports progress through a callback,
 * exports the created invoices to PDF and calls actionAfterCompleteSettlement back on the event
 * thread.
 */
package obvatia.forms.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.Route;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTable;
import obvatia.swing.JDataEntryPanel;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSExitButton;
import obvatia.swing.button.JABSInvoicesButton;
import obvatia.swing.button.JABSPrintButton;
import obvatia.swing.calendar.DateChangeEvent;
import obvatia.swing.calendar.DateChangeListener;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JABSProgressBar;
import obvatia.util.JGenerationProgress;
import obvatia.util.SelectionCriteria;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.rmi.RemoteException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The dialog which allows to enter the details for a Settlement (Route Control).
 */

public class SettlementForm extends JDataEntryPanel {

  /**
   * Assigned only in initToolBar, and MyThread loads its own copy of the same bundle; the
   * constructor's setTitle call needs this to be set already.
   */
  ABSResourceBundle res;

  /**
   * May be null; when it is set, closing a non-independent form re-enables its start-settlement
   * controls.
   */
  private RouteStatusControlTable parentTable;

  private JABSButton btnInvoices;
  private JABSExitButton btnExit;
  private JABSButton btnInquiry;
  /**
   * Public, and with btnPrint the only toolbar buttons other classes can reach; created in
   * initToolBar.
   */
  public JABSButton btnCompleteSettlement;

  public JABSPrintButton btnPrint;
  

  /**
   * When false, the parent frame is closed after save or cancel.
   */
  private boolean independentForm = true;
  /**
   * Filled by afterFillRouteControl when a route control is loaded.
   */
  private boolean routeControlAlreadySettled = false;
  /**
   * Filled by afterFillRouteControl when a route control is loaded.
   */
  private boolean routeControlNotImportedPocketPC = false;
  
  /**
   * Replaced by each MyThread; run reads its callback object from here, so it is shared with the
   * thread that completes the settlement.
   */
  private JGenerationProgress progressDlg;
  /**
   * Updated by every setAccessLevel call, including the ones made by actionInquiry and
   * afterFillRouteControl.
   */
  private int innitialAccessLevel;
  /**
   * Caches canCloseSettlement from the last successful load so setMode(2) can enable or disable
   * the complete button without asking again.
   */
  private boolean enableCompleteSettlementButton = false;
  String formName;
  /**
   * Last route seen by the combo listener; reset to null after save or cancel so that picking the
   * same route again reloads it.
   */
  Object oldItem;
  /**
   * Last driving date seen by the date listener, compared against the next date to compute
   * sameDate.
   */
  Date oldDate;
  /**
   * True when the last date change left the date unchanged; the combo listener reloads only if the
   * route or this date differs.
   */
  private boolean sameDate = false;

  public SettlementForm(java.awt.Frame f) {
	// Delegates with access level 0 and no parent table.
	this(0, f);
  }

  public SettlementForm( int accessLevel, java.awt.Frame f) {
	this(null,accessLevel, f);
  }

  public SettlementForm(RouteStatusControlTable parentTable, int accessLevel, java.awt.Frame f) {
	// After this call the presentation object must already be a JRouteControl, because every cast
	// below depends on it.
	super( accessLevel,  f,"", 0);
	setTitle(res.getString("titleSettlement"));
	// Both buttons stay hidden until setMode(2) or actionGoToSettlement shows them.
	if (btnInvoices != null) btnInvoices.setVisible(false);
	if ( this.btnCompleteSettlement != null) btnCompleteSettlement.setVisible(false);

	this.parentTable = parentTable;
	formName = this.getFormName();

	((JRouteControl)absPresentationObject).dfDrivingDate.addDateChangeListener( new DateChangeListener() {
               public void dateChanged(DateChangeEvent e) {
                 if (e.getSource().equals(((JRouteControl)absPresentationObject).dfDrivingDate)
                         && ((JRouteControl)absPresentationObject).cmbRoute != null) {
                   //when date changes - refresh the list with routes which have RouteControl for the date specified.
                   ((JRouteControl)absPresentationObject).cmbRoute.refreshForRouteControls(
                           ((JRouteControl)absPresentationObject).dfDrivingDate.getSQLDate(), true);
                   JABSDateField dfDate = (JABSDateField)e.getSource();
                   Date newDate = dfDate.getSQLDate();
                   // Two null dates count as the same; a null next to a set date does not.
                   sameDate = (newDate != null ? newDate.equals(oldDate) : (oldDate == null));
                   oldDate = newDate;
                }
            }
        });
             // Reloads only when the picked route differs from oldItem or the date has changed
             // since the last check. For example, picking route A again on the same date does
             // nothing, while picking A after the date moved from the 3rd to the 4th reloads it.
             class MyActionListener implements ActionListener {
           public void actionPerformed(java.awt.event.ActionEvent evt) {
               ((JRouteControl)absPresentationObject).dfDrivingDate.setValueBeforeKeyPressed(null);
               if (evt.getSource() != ((JRouteControl)absPresentationObject).cmbRoute) return;
               JComboBox cb = (JComboBox)evt.getSource();
               Object newItem = cb.getSelectedItem();
               boolean sameRoute = (newItem != null ? newItem.equals(oldItem) : oldItem == null);
               oldItem = newItem;
               if (!sameRoute ||
                       !sameDate) {
                    actionEnterPressed(); // user modified the value in the combo
                }
            }
        }
             ((JRouteControl)absPresentationObject).cmbRoute.addActionListener(new MyActionListener());
        // the form opens with yesterday as driving date
        Date yesterday = new Date( Calendar.getInstance().getTime().getTime());
        yesterday = ABSUtil.getDatePlusDays( yesterday,  -1);
        RouteControl rc = new RouteControl();

        rc.setDrivingDate(yesterday);
        // The blank RouteControl carries only the date, so the form opens with nothing loaded.
        absPresentationObject.setCurrentObject( rc);
        innitialAccessLevel = accessLevel;
        ((JRouteControl) absPresentationObject).dfDrivingDate.setDate(yesterday);
  }

  /**
   * Listeners are detached only after the superclass agrees to destroy; when it refuses, the
   * buttons keep working.
   */
  public boolean actionDestroy() {
        if (!super.actionDestroy()) {
            return false;
        }
        btnInvoices.removeActionListener(actionListener2);
        goToInvoicesAction = null;
        btnCompleteSettlement.removeActionListener(actionListener3);
        completeSettlementAction = null;
       return true;
  }
  /**
   * In mode 3 everything is locked except the date and route, so the user can still choose another
   * record.
   */
  public void setAccessLevel( int accessLevel) {
	super.setAccessLevel(accessLevel);
	innitialAccessLevel = accessLevel;
	if (this.getMode() == 3 && this.absPresentationObject != null) {
	  disableAllFields();
	  enableKeyFields();
	}
  }

  public void firstModifiableFieldGetFocus() {
	((JRouteControl)absPresentationObject).txtTotalChargeMinusAdj.grabFocus();
  }

  public PersistentObject getParentObject() {
	return null;
  }

  /**
   * Does nothing until the presentation object and its date field exist.
   */
  public void firstKeyFieldGetFocus() {
    if (absPresentationObject == null ||
        ((JRouteControl) absPresentationObject).dfDrivingDate == null) {
        return;
    }
    ((JRouteControl) absPresentationObject).dfDrivingDate.grabFocus();
  }

  /**
   * Key fields are locked while editing so the loaded record cannot be swapped underneath the
   * edit.
   */
  public void actionModify() {
	super.actionModify();
	this.disableKeyFields();
  }
  /**
   * Disable the key fields and switch to read-only access.
   */
  public void actionInquiry() {
    disableKeyFields();
    setAccessLevel(1);
  }

  /**
   * Read-only when the access level is 1, when the record is already settled, or when the user
   * declined to edit a record not yet imported from the Pocket PC; otherwise the record opens for
   * modification.
   */
  public void actionAfterLoad() {
	if (this.getAccessLevel() == 1 || routeControlAlreadySettled || routeControlNotImportedPocketPC) {
	  actionInquiry();
    } else {
	  actionModify();
    }
  }

  public void enableAllFields() {
	super.enableAllFields();
	if (this.absPresentationObject != null) {
	  this.absPresentationObject.setEnabled( true);
    }
  }

  public void disableAllFields(){
    super.disableAllFields();
    if (this.absPresentationObject != null) {
      absPresentationObject.setEnabled(false);
    }
  }

  /**
   * Always returns false; records are loaded from the key fields, not through this call.
   */
  public boolean actionOpen( int mode, JABSTable table, PersistentObject object) {
    return false;
  }

  /**
   * Loads the Route Control for the selected route and date; clears the form if there is none.
   */
  protected void actionEnterPressed() { // user entered the route id and press Enter key
    // Both a route and a date must be chosen; if either is missing the current screen stays as it
    // is.
    if (absPresentationObject == null) {
        return;
    }
    try {
      Date date = ((JRouteControl)absPresentationObject).dfDrivingDate.getSQLDate();
      Route route = (Route) ((JRouteControl)absPresentationObject).cmbRoute.getSelectedItem();
      if (route == null || date == null) {
          return;
      }
      // The date is sent as a long from ABSUtil.fromDateToLong.
      RouteControl rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDateC( route.getID(), ABSUtil.fromDateToLong(date));
	  // No route control exists for this pair, so the form is reset to defaults and cannot be
	  // modified or printed.
	  if (rc == null) {
		absPresentationObject.setCurrentObject( new RouteControl());
		absPresentationObject.fillDefaultValues();
		disableModifyingButtons();
		btnPrint.setEnabled(false);
		return;
      }
	  // The loaded object is given the route picked in the combo before it is shown.
	  rc.setRoute( route);
	  afterFillRouteControl(rc);
    } catch (Exception e) {
      ExceptionHandler.handle( e, res.getString("msgRoute_Control_not"),true);
      absPresentationObject.fillDefaultValues();
    }
  }

  /**
   * Sets the shared state for a freshly loaded record, then chooses modify or inquiry through
   * actionAfterLoad.
   */
  private void afterFillRouteControl( RouteControl rc) {
	// Print is enabled before the try, so a failure below still leaves it enabled while a blank
	// RouteControl is shown.
	btnPrint.setEnabled(true);
	try {
	  absPresentationObject.setCurrentObject( rc);

	  // Settlement status 3 is the value actionAfterCompleteSettlement also writes through
	  // fillSettlementStatus(3).
	  routeControlAlreadySettled = ( rc.getSettlementstatus() == 3);

      // (1) check if the Route Control must be read only or not.
	  routeControlNotImportedPocketPC = checkForPocketPC(rc);
	  // Amount decimals come from the route control's plant, through its country, to that
	  // country's default currency.
	  int decimalsNr = rc.getPlant().getCountry().getDefaultCurrency().getInvoiceAmountDecimals();
	  ((JRouteControl)absPresentationObject).setDecimals(decimalsNr);
	}
    catch (Exception ex) {
      // On failure the method returns before any access-level or button changes.
      ExceptionHandler.handle( ex);
      absPresentationObject.setCurrentObject( new RouteControl());
      return;
    }

    // Read once per load; setMode(2) applies it later.
    enableCompleteSettlementButton =((JRouteControl)absPresentationObject).canCloseSettlement();
    // Everything is disabled first so that actionModify or actionInquiry decides which fields come
    // back.
    disableAllFields();
    if( !routeControlAlreadySettled){
  		  // Reset to 0 so that an earlier inquiry's access level of 1 does not make this unsettled
  		  // record read-only. Settled records keep their current level, but actionAfterLoad sends
  		  // them to inquiry anyway.
  		  setAccessLevel( 0);
    }
    actionAfterLoad();
  }

  /**
   * Returns true if the Route Control must be opened read only.
   *(1)Only a Route Control with Open status is checked for not being imported from the Pocket PC.
   *(2)If it is not imported yet then ask the user with a yes/no dialog; answering No makes it read only.
   */

  public boolean checkForPocketPC( RouteControl rc) {
	// Stays false if the status is not 1 or the server call fails, so those records are never made
	// read-only here.
	boolean notImportedFromPocketPC = false;
    if ( rc.getSettlementstatus() == 1) {
      try {
        notImportedFromPocketPC = ProxyAppServer.getInstance().getBillingMgr().isRouteControlNotImportedFromPocketPC( rc.getID());
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
	}
	boolean readOnly = false;
	if (notImportedFromPocketPC) {
	  // if Route Control is not imported from Pocket Pc yet then ask the user with a yes/no dialog.
	  Object[] options = {res.getString("btnYes"), res.getString("btnNo")};
	  // The initial 1 is always overwritten by the dialog's result.
	  int ctrl = 1;
	  // No is the default button. Closing the dialog returns JOptionPane.CLOSED_OPTION (-1), which
	  // is not 1, so the record stays editable.
	  ctrl = JOptionPane.showOptionDialog( this,res.getString("msgPDA_RouteAssistant_In_Use"),res.getString("msgQuestion"),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options ,options[1]);
	  // the second option (No) opens the Route Control read only
	  readOnly = ctrl == 1;
	}
	// True only when the record was flagged and the user chose No.
	return readOnly;
  }

  /**
   * The passed object supplies only the route and driving date; the record shown is a fresh copy
   * from the server.
   */
  public void fillRouteControl( RouteControl rc) {
    try {
	  // re-load the Route Control from the data base.
	  rc = (RouteControl) ProxyAppServer.getInstance().getBillingMgr().getRouteControlForRouteAndDateC( rc.getRoute().getID(), ABSUtil.fromDateToLong( rc.getDrivingDate()));

	  ((JRouteControl)absPresentationObject).dfDrivingDate.setDate( rc.getDrivingDate()); // in order to trigger listener
	  // If the server found no route control, the null result has already failed on the previous
	  // line and the catch shows a blank RouteControl.
	  if( rc.getRoute() != null) {
		((JRouteControl)absPresentationObject).cmbRoute.refresh( rc.getRoute());
		((JRouteControl)absPresentationObject).cmbRoute.setSelectedItem( rc.getRoute());
      }
	  // The reloaded copy goes through the same flag and access logic as a load started from the
	  // combo.
	  afterFillRouteControl( rc);
    }
    catch( Exception ex){
      ExceptionHandler.handle( ex);
      absPresentationObject.setCurrentObject( new RouteControl());
      return;
    }
  }

  public void disableKeyFields() {
    enableKeyFields( false);
  }

  public void enableKeyFields() {
	enableKeyFields( true);
  }

  /**
   * The key fields are the driving date and the route combo; both are toggled together.
   */
  public void enableKeyFields( boolean enable) {
    if (absPresentationObject == null) {
        return;
    }
	((JRouteControl)absPresentationObject).dfDrivingDate.setEnabled( enable);
	((JRouteControl)absPresentationObject).cmbRoute.setEnabled( enable);
  }

  protected JABSPresentationObject createPresentationObject() {
    
    JRouteControl absPresentationObject1;
    
	absPresentationObject1 = new JRouteControl();
	// Links the JRouteControl back to this panel as its parent.
	absPresentationObject1.setParentPresentationObject(this);
	return absPresentationObject1;
  }

  public boolean actionSave() {
	  // The extra steps run only after a successful save; a failed save returns false with the
	  // form unchanged.
	  if (super.actionSave()) {
		  // When embedded in another frame, a successful save closes that frame and hands control
		  // back to the parent table.
		  if (!independentForm) {
			  absPresentationObject.actionDestroy();
			  if (parentTable != null) {
				  parentTable.setEnableControlsForStartSettlement(true);
			  }
			  if (this.getParentFrame() != null) {
			  	this.getParentFrame().dispose();
			  }
		  }
		  // Cleared so that selecting the same route afterwards triggers a reload.
		  oldItem = null;
		  return true;
	  }
	  return false;
  }

  public void actionCancel() {
    super.actionCancel();
    // Same teardown as a successful save: destroy, re-enable the parent table's controls, close
    // the frame.
    if (!independentForm) {
		absPresentationObject.actionDestroy();
		if (parentTable != null) {
			parentTable.setEnableControlsForStartSettlement(true);
		}
		if (this.getParentFrame() != null) {
			this.getParentFrame().dispose();
		}
    }
    oldItem = null;
  }

  protected PersistentObject getPersistentObject() {
	return null;
  }

  ActionListener actionListener2;
  /**
   * Loads the resource bundle, then builds the extra toolbar buttons and adds them to the toolbar.
   */
  protected void initToolBar() {
    super.initToolBar();
    res = ABSResourceBundle.getBundle( "Settlement_Res");
	// Kept in a field so actionDestroy can remove it later.
	actionListener2 = new ActionListener() {
	  public void actionPerformed(java.awt.event.ActionEvent e)
	  {
		actionGoToInvoices();
	  }
	};
	btnInvoices = new JABSInvoicesButton(true);
	btnInvoices.addActionListener(actionListener2);
        goToInvoicesAction = new AbstractAction("goToInvoices") {
        public void actionPerformed(ActionEvent e) {
                actionGoToInvoices();
            }
        };
       // F2 works anywhere in the focused window and fires on key release (the true argument). It
       // is mapped by the action's name, which must match the ActionMap key on the next line.
       btnInvoices.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0, true), "goToInvoices");
       btnInvoices.getActionMap().put(goToInvoicesAction.getValue(Action.NAME), goToInvoicesAction);

       btnInvoices.setToolTipText(res.getString( "btnInvoices_ToolTipText")+ "(F2)");
	// (1) create a new button key name = btnComplete_Settlement val=Complete Settlement
	btnCompleteSettlement = new JABSButton( true);
	btnCompleteSettlement.setText( res.getString( "btnComplete_Settlement"));
	btnCompleteSettlement.setIcon( ABSIconProvider.getInstance().getImageIcon( "/obvatia/icons/Complete.gif"));
	btnCompleteSettlement.setToolTipText(res.getString("Complete_Settlement")+ "(F8)");
	// (2) add action listener actionCompleteSettelment() to the button
	actionListener3 = new ActionListener() {
	  public void actionPerformed(java.awt.event.ActionEvent e) {
        actionCompleteSettlement();
      }
    };
	btnCompleteSettlement.addActionListener( actionListener3);

       completeSettlementAction = new AbstractAction("completeSettlement") {
        public void actionPerformed(ActionEvent e) {
                actionCompleteSettlement();
            }
        };
       // F8 fires on key release anywhere in the focused window, the same as F2 above.
       btnCompleteSettlement.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, true), "completeSettlement");
       btnCompleteSettlement.getActionMap().put(completeSettlementAction.getValue(Action.NAME), completeSettlementAction);

        btnExit = new JABSExitButton(true);
        // Escape and the exit button both return from the invoices card to the settlement card;
        // this action is not stored, so actionDestroy does not detach it.
        AbstractAction exitSettlementAction = new AbstractAction("exitSettlement") {
        public void actionPerformed(ActionEvent e) {
                actionGoToSettlement();
            }
        };
        btnExit.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true), "exitSettlement");
        btnExit.getActionMap().put(exitSettlementAction.getValue(Action.NAME), exitSettlementAction);
        
        btnExit.addActionListener(new ActionListener() {
           public void actionPerformed(java.awt.event.ActionEvent e) {
             actionGoToSettlement();
           }
         });
	 // Exit is visible only while the invoices card is shown.
	 btnExit.setVisible(false);

	btnPrint = new JABSPrintButton(true);
	btnPrint.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {printSettlement();}});
	// Stays disabled until a record is loaded.
	btnPrint.setEnabled(false);
	toolBar.addButton(btnInvoices);
        toolBar.addButton(btnCompleteSettlement);
	toolBar.addButton(btnPrint);
	toolBar.addButton(btnExit);
  }

  /**
   * Mode 2 shows the editing-related buttons; every other mode hides them and disables print.
   */
  public void setMode( int dialogMode) {
	super.setMode( dialogMode);
    switch( dialogMode) {
      case 2:
        // show the invoices and complete settlement toolbar buttons
        if ( btnInvoices != null)
          btnInvoices.setVisible( true);
        if ( btnCompleteSettlement != null){
          btnCompleteSettlement.setVisible( true);
          // Uses the value cached at load time, so the button can be shown but disabled.
          btnCompleteSettlement.setEnabled( enableCompleteSettlementButton);
        }
        if( btnPrint != null) {
          btnPrint.setEnabled(true);
        }
        break;

      default: { // show the invoices only when a record is loaded, disable print and hide the editing buttons
        // Invoices is shown and enabled only when the presentation object holds an object.
        boolean presentationObjectFilled = (absPresentationObject != null && absPresentationObject.getObject() != null);

        if (btnInvoices != null) {btnInvoices.setVisible(presentationObjectFilled);}
        if (btnInvoices != null) {btnInvoices.setEnabled(presentationObjectFilled);}
        if( btnPrint != null) {btnPrint.setEnabled(false);}
        if(btnCompleteSettlement != null) {btnCompleteSettlement.setVisible(false);}
        if( btnSave != null)btnSave.setVisible(false);
        if( btnCancel != null)btnCancel.setVisible(false);
        if( btnModify != null)btnModify.setVisible(false);
	    if( btnCancel != null)btnCancel.setVisible(false);
                }
      }
    }

  ActionListener actionListener3;

  AbstractAction goToInvoicesAction;
  /**
   * Switches the form to its invoices card and leaves Exit as the only way back.
   */
  private void actionGoToInvoices() {
    RouteControl rc = (RouteControl) ((JRouteControl) absPresentationObject).getCurrentObject();
    //  (1) activate invoices card

    ((JRouteControl) absPresentationObject).activateInvoices();
    //  hide the complete settlement button
    btnCompleteSettlement.setVisible(false);

    //  (3) set the toolbar button next to settlement button (Invoices button) not visible
    btnInvoices.setVisible(false);

    //  (4) set the toolbar save invisible
    btnSave.setVisible(false);
    //  (5) set the toolbar cancel button invisible
    btnCancel.setVisible(false);
    //  (6) set the toolbar print button invisible
    btnPrint.setVisible(false);
    //  set the toolbar close button visible
    btnExit.setVisible(true);
    btnExit.setEnabled(true);
  }


  
  /**
   * Undoes actionGoToInvoices. Complete, save and cancel return only when the record is unsettled,
   * not held read-only by the Pocket PC check, and at access level 0.
   */
  private void actionGoToSettlement() {
      //  (1) activate Settlement card
        
      ( (JRouteControl) absPresentationObject).activateSettlement();
      //  (2) the complete settlement, save and cancel buttons are shown only for an editable Route Control
      //  (3) set the complete settlement button visibility
      btnCompleteSettlement.setVisible( !routeControlAlreadySettled
                    && !routeControlNotImportedPocketPC && this.getAccessLevel() == 0);
      //  (4) set the toolbar invoices button visible
      btnInvoices.setVisible(true);
      //  (5) set the toolbar save visibility
      btnSave.setVisible(!routeControlAlreadySettled
                    && !routeControlNotImportedPocketPC && this.getAccessLevel() == 0); 
      //  (6) set the toolbar cancel button visibility
      btnCancel.setVisible(!routeControlAlreadySettled
                    && !routeControlNotImportedPocketPC && this.getAccessLevel() == 0);
      //  (7) set the toolbar print button visible
      btnPrint.setVisible(true);
      //  set the toolbar close button invisible
      btnExit.setVisible(false);
  }

  /**
   * After a successful completion: switch to opened mode, enable the key fields,
   * hide the complete settlement and invoices buttons and show the settled status.
   */
  public void  actionAfterCompleteSettlement(boolean completeSuceeded) {
    // Does nothing unless completion succeeded and the form still has a presentation object.
    if (completeSuceeded && absPresentationObject != null) {
      absPresentationObject.setMode(3);
      // The key fields are re-enabled so the user can move on to another route or date.
      enableKeyFields();
      btnCompleteSettlement.setVisible(false);
      btnInvoices.setVisible(false);
      // Marks the record settled so that actionGoToSettlement and actionAfterLoad treat it as
      // read-only from now on.
      routeControlAlreadySettled = true;
      absPresentationObject.setMode(3);
      ((JRouteControl) absPresentationObject).fillSettlementStatus(3);
    }
  }
  AbstractAction completeSettlementAction;
  /**
   * Checks run in order and any failure stops here: closable, confirmed, saved, no pending route
   * transactions (if check-in is on), and no open contract transactions. Only then does the server
   * work start.
   */
  private void actionCompleteSettlement() {
    // Checked again at click time, not taken from the cached flag; if it fails the button is
    // disabled.
    if ( ! ((JRouteControl) absPresentationObject).canCloseSettlement()) {
	  JOptionPane.showMessageDialog( this, res.getString("msgCannotComplete"), res.getString( "msgError"), JOptionPane.ERROR_MESSAGE);
	  btnCompleteSettlement.setEnabled(false);
	  return;
    }
    // 0 is JOptionPane.YES_OPTION, so No or closing the dialog aborts.
    if (JOptionPane.showConfirmDialog( this, res.getString( "msgComplete"),
		res.getString( "msgConfirmation"), JOptionPane.YES_NO_OPTION) != 0) {
      return;
    }
    // save record before completing, and refresh my screen for the updated object (with updated time stamp)
    if ( !saveCurrentRecord())
      return;
    // Read after the save so that it is the updated object.
    RouteControl rc = (RouteControl) absPresentationObject.getCurrentObject();
    if (rc == null) {
        return;
        
     }
    
     // If the setting cannot be read it counts as off, which skips the pending-transaction check.
     boolean useRouteCheckIn = false;
    try{
        useRouteCheckIn = ProxyAppServer.getInstance().getBooleanSettingValue("USEROUTECHECKINSCREEN");
    }catch(java.lang.Exception ex){
        useRouteCheckIn =false;
        ExceptionHandler.handleWithLogOnly(ex,"Error");
    }
    
    if(useRouteCheckIn){
      if( hasRouteControlPendingTransactions(rc)){
        javax.swing.JOptionPane.showMessageDialog( this, res.getString("msgRouteTransPending"),res.getString("msgWarning1"), javax.swing.JOptionPane.WARNING_MESSAGE);
        return;
      }
    }

	//check if there is a transaction that has open status - and
	//for that transaction (contract) exist another transaction (that belongs to current contract)
	if (existOpenTransForContract(rc.getID())){
		JOptionPane.showMessageDialog( this, res.getString("msgContractRouteTransPending"),res.getString("msgWarning1"), JOptionPane.WARNING_MESSAGE);
		return;
	}

    // The constructor of MyThread opens the progress dialog on this thread, and the server call
    // then runs on the new one.
    try {
      // complete the settlement on the server inside a thread, reporting progress via callback
      new MyThread( rc.getID()).start();
    }
    catch( Exception ex) {
      ExceptionHandler.handle( ex);
    }
  }

  /**
   * Wraps the single ID in a one-element list for the server call. On an error it reports the
   * error and returns false, so completion carries on.
   */
  private boolean existOpenTransForContract (long routeControlID) {
	try {
	  List<Long> routeControlIDList = new ArrayList<Long>();
	  routeControlIDList.add(routeControlID);
	  return ProxyAppServer.getInstance().getBillingMgr().existOpenTransactionsForContract( routeControlIDList);
	} catch (Exception ex) {
	  ExceptionHandler.handle( ex);
	  return false;
	}
  }
  public void setIndependentForm(boolean independentForm) {
        this.independentForm = independentForm;
    }

   /**
    * The ASCIIPRINTSETTLEDROUTE setting chooses between a direct ASCII print and a report preview;
    * a failed read falls back to the preview.
    */
   protected void printSettlement(){
   boolean exportToASCII = false;

    try {
      exportToASCII = ProxyAppServer.getInstance().getBooleanSettingValue( "ASCIIPRINTSETTLEDROUTE");
    } catch (java.lang.Exception ex) {
      exportToASCII = false;
      ExceptionHandler.handleWithLogOnly(ex, "Error");
    }

    RouteControl rc = (RouteControl) absPresentationObject.getCurrentObject();
    if (exportToASCII){
        //Print Route Settlement as ASCII

        if (rc == null) {
          return;
        }
        try {
          java.util.ArrayList routeControlIDs = new ArrayList ();
          // The server expects a list of route control IDs; here it holds just this one.
          routeControlIDs.add( Long.valueOf( rc.getID()));
          ProxyAppServer.getInstance().getBillingMgr().printRouteSettlement( null, routeControlIDs, true, null);
          routeControlIDs.clear();
          javax.swing.JOptionPane.showMessageDialog( this, "Route Settlement have been printed successfully", "", javax.swing.JOptionPane.INFORMATION_MESSAGE);
          //mark the RouteControl as printed
          (( RouteControl)absPresentationObject.getCurrentObject()).setRouteSettlementPrinted(true);
        }
        catch (Exception e) {
          ExceptionHandler.handleWithDialog(e, "Printing of Route Settlement has been made with errors!" );
        }
    }else{
        //print the settlement report with preview
        if (rc == null) {
          return;
        }
        try {
             
            ReportEngineNew ren = new ReportEngineNew("RouteSettlement.rpt");
            ArrayList parameters = new ArrayList();
            
            // The route control ID is stored as a server-side report parameter; the report gets
            // the returned run ID instead of the ID itself.
            ReportParam rp = new ReportParam(rc.getID());
            parameters.add(rp);
            long reportRunID = -1;
            reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);

            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            String languageCode = "";
            Language language = null;
            // Uses the user's language when descriptions are translated; otherwise the plant
            // language of the current business unit.
            if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {
                language = ABSSettings.getCurrentLanguage();
            } else {
               language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
            }
            try {
                // Reloaded by ID; if that fails the language read above is still used for its
                // code.
                language = (Language)(ProxyAppServer.getInstance().getCustomerMgr()).genericLoad(language.getID(), Language.class);
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
            }
            languageCode = language.getCode();
            ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
            ren.setParameter("{?PARAM_SORT_ON_ROUTE_STOP}", "true");
            PrintingEngineManager.getInstance().printPreview(ren);

           // The flag is saved without a timestamp check, and only the first time, after the
           // preview call returns.
           if (!rc.isRouteSettlementPrinted()) {
             rc.setRouteSettlementPrinted(true);
             ProxyAppServer.getInstance().getBillingMgr().updateRouteControlNoTimeStampCheck(rc);
             (( RouteControl)absPresentationObject.getCurrentObject()).setRouteSettlementPrinted(true);
           }
           
        }
        catch (Exception e) {
          ExceptionHandler.handle( e);
        }
    }
   }


  /**
   * Completes the settlement on the server off the event thread, with progress sent back through
   * the callback object, then exports the resulting invoices to PDF.
   */
  private class MyThread extends Thread implements ABSProcessListener {

    ABSResourceBundle res= ABSResourceBundle.getBundle( "Settlement_Res");
    long rcID;

    MyThread( long rcID) throws RemoteException {
      // As a daemon thread it does not keep the JVM alive if the application exits mid-run.
      setDaemon( true);
      this.rcID = rcID;
	  // Runs on the thread that creates MyThread and replaces the form's shared progress dialog.
	  progressDlg = new JGenerationProgress( res.getString("titleComplete_Settlement"), false, true, true);
	  progressDlg.setSize( 600, 300);
	  progressDlg.setVisible( true);
      progressDlg.addABSProcessListener( this);

	  // The callback object is named after this thread's hash code.
	  CallbackObject callbackObj = new CallbackObject ( "" + this.hashCode());
	  progressDlg.setCallbackObject( callbackObj);
	  // The callback thread forwards progress updates from the callback object to the dialog.
	  CallbackThread callbackThread = new CallbackThread( progressDlg, callbackObj);
	  callbackThread.start();

    }

    public void run(){
      try {

		// Returns the invoices created by the settlement that still need exporting; null or empty
		// skips the export.
		ArrayList invoicesToBeExportedToPDF = ProxyAppServer.getInstance().getBillingMgr().completeSettlement( progressDlg.getCallbackObject(), rcID, "Settlement");

          if (invoicesToBeExportedToPDF != null
                  && invoicesToBeExportedToPDF.size() > 0) {
            // Export all created invoices to PDF
            JABSProgressBar progressBar = new JABSProgressBar((JDialog) null);
            progressBar.setTitle(res.getString("msgExport_invoices_PDF"));
            // One progress unit for each invoice.
            progressBar.setNoOfUnitsBar(invoicesToBeExportedToPDF.size());
            progressBar.setSize(new Dimension(300, 50));
            progressBar.validate();
            Language language = null;
            try {
                // Unlike printSettlement, the language is reloaded only when the plant language is
                // used; a failure here skips the export but not actionAfterCompleteSettlement.
                if (ABSSettings.getCurrentLanguage().isTranslateDescription()) {

                    language = ABSSettings.getCurrentLanguage();
                } else {
                    language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
                    language = (Language) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
                }
            } catch (Exception ex) {
                ExceptionHandler.handle(ex);
                language = null;
            }
            java.util.Iterator it = invoicesToBeExportedToPDF.iterator();
            ReportEngineNew ren = null;
            // A null language stops the loop before any export, but the bar is still disposed.
            while(language != null && it.hasNext()) {
                ren = new ReportEngineNew(null);

                InvoiceHeader ih = ( InvoiceHeader ) it.next();

            	try {
	    			// A failure on one invoice is reported and the loop moves on; the bar still
	    			// advances for it.
	    			new PrintInvoiceReportNew( formName, 3).printDirectInvoiceRpt( ren, (InvoiceHeader) ih, language.getCode(), true);
		    	} catch( Exception e) {
			    	ExceptionHandler.handle( e);
	    		}

                progressBar.increment();
            }
            progressBar.dispose();

          }
            invoicesToBeExportedToPDF = null;
	  	// This runs on the Swing event thread, and only when no exception was thrown above.
	  	SwingUtilities.invokeLater(() -> actionAfterCompleteSettlement( true));
	  	// Called straight from the worker thread, not queued like the line above.
	  	progressDlg.requestFocus();

      }
    	catch( Exception ex) {
      		// Any failure in the server call or in setting up the export ends up here, and the
      		// form does not switch to the settled state.
      		ExceptionHandler.handle( ex, res.getString("msgCannot_complete"));
    	}
    }
    /**
     * Empty: the listener methods are implemented but do nothing.
     */
    public void processStarted()  {
    }

    public void processFinished(){
    }
  }
       /** Returns true if the route control still has pending (not approved) route transactions.
        */
       
       
       private boolean hasRouteControlPendingTransactions( RouteControl rc){
       // look for transactions of the route control with approval status 0 (pending)
       SelectionCriteria sc = new SelectionCriteria();
       // Filters on this route control's ID.
       sc.addCondition( "ROUTECONTROL_ID", 1, Long.valueOf( rc.getID()), 9);
       sc.addCondition( "approvalStatus", 1, 
                        Long.valueOf(0L), 9);

       // Stays null if the query fails, so an error counts as no pending transactions and
       // completion can go ahead.
       java.util.ArrayList<RouteTransaction> routeTransPendingList = null;
       try{
        routeTransPendingList = 
                ProxyAppServer.getInstance().getBillingMgr().genericGetAll( sc, RouteTransaction.class);
       }catch( Exception e){
         ExceptionHandler.handle( e);  
       }
     return (routeTransPendingList != null && routeTransPendingList.size() > 0);
   }
}
