/*
 * Shows the route and driving date of the RouteControl list it is given and lets the user pick
 * which details the follow-up report shows. It then runs RouteFollowUp.rpt on a background thread.
 * The constructor stores the list, which is read twice: fillDefaults uses it to fill the display
 * fields, and MyThread.run turns each entry's ID into a ReportParam, registers them through the
 * application access manager and passes the returned run ID to the report. checkSelection ties the
 * OK button to the three show checkboxes. res is assigned in initializeMainPanel, which must run
 * before the constructor uses it.
 */
package obvatia.forms.billing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Language;
import obvatia.forms.ABSSelectionDialog;
import obvatia.forms.MainFrame;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JLabel;

/**
* Route Follow Up Selection Form
* Form for generating an RouteFollowUp.
**/
public class  ReportRouteFollowUpForm extends ABSSelectionDialog 
{
	//  resource bundle for internationalization
	ABSResourceBundle res;
	//  graphical components for route, driving date and option selection
	private JLabel lblRoute;
	private JABSRedisplayField rfRoute;
	private JLabel lblDrivingDate;
	private JABSRedisplayField rfDrivingDate;
	private JLabel lblShow;
	private JABSCheckBox cbShowCanceledStops;
  private JABSCheckBox cbShowContactNotes;
  private JABSCheckBox cbShowManualPOV;
	private JABSCheckBox cbPreview;
  //The route control array list.
  private ArrayList routeControlList;
  //The report name
  private static final String reportName = "RouteFollowUp.rpt";

  /**
  *  Constructor method
  **/
  public ReportRouteFollowUpForm() {
    // The no-argument form uses the main frame as owner and a null list, so fillDefaults returns
    // early and leaves the fields and checkboxes as created.
    this(MainFrame.getInstance(), null);
  }
	/**
	*  Constructor method
	**/
	public ReportRouteFollowUpForm(Frame f, ArrayList routeControlList) {
		super(f);
    // The list is stored before fillDefaults runs because fillDefaults reads it; res, used next,
    // is assigned only in initializeMainPanel and so must already be set.
    this.routeControlList = routeControlList;
		setTitle(res.getString("title"));
    fillDefaults();
	}
	/**
	* Method called when a checkbox is checked/unchecked
	* Enables or disables the Ok button according to the following algorithm
	* if (at LEAST one checkbox is selected))
	* then
	*   ok button is enabled
	* else
	*   ok button is disabled
	**/
  private void checkSelection() {
    // Preview is not part of this test, so with all three show boxes cleared OK is disabled even
    // when Preview is checked.
    btnOk.setEnabled(cbShowCanceledStops.isSelected() || cbShowContactNotes.isSelected() || cbShowManualPOV.isSelected());
	}
	/**
	*  Method called to initialize fields.
	**/
  private void fillDefaults() {
    // A null or empty list skips all defaults, leaving the route fields, show checkboxes and
    // Preview as initializeMainPanel created them.
    if(routeControlList==null || routeControlList.size()==0) {
      return;
    }
    else if(routeControlList.size()>1) {
      // With two or more route controls no single route or date applies, so both fields show the
      // localized multiple text.
      rfRoute.setText(res.getString("txtMultiple"));
      rfDrivingDate.setText(res.getString("txtMultiple"));
    }
    else {
      RouteControl rc = (RouteControl)routeControlList.get(0);
      try {
        // With exactly one entry it is reloaded by ID through the billing manager, so the route
        // and driving date come from the loaded object; if the load throws, the error is reported
        // and the object from the list is used.
        rc = (RouteControl)ProxyAppServer.getInstance().getBillingMgr().genericLoad(rc.getID(), RouteControl.class);
      } catch (Exception e) {
        ExceptionHandler.handle(e);
      }
      rfRoute.setText(String.valueOf(rc.getRoute().getRouteNumber()), rc.getRoute().getDescription());
      rfDrivingDate.setText(String.valueOf(rc.getDrivingDate()));
    }
		// Reached for any non-empty list: all three show options and Preview start checked and
		// enabled, which satisfies checkSelection's rule.
		cbShowCanceledStops.setSelected(true);
    cbShowCanceledStops.setEnabled(true);
		cbShowContactNotes.setSelected(true);
    cbShowContactNotes.setEnabled(true);
		cbShowManualPOV.setSelected(true);
    cbShowManualPOV.setEnabled(true);
		cbPreview.setSelected(true);
		cbPreview.setEnabled(true);
  }
  /**
  * Method to initialize the mainPanel of the Dialog.
  **/
  public void initializeMainPanel() throws Exception {
    res = ABSResourceBundle.getBundle("ReportRouteFollowUpForm_Res");
    lblRoute = new JLabel();
    lblRoute.setText(res.getString("lblRoute"));
    rfRoute = new JABSRedisplayField();
    rfRoute.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblDrivingDate = new JLabel();
    lblDrivingDate.setText(res.getString("lblDrivingDate"));
    rfDrivingDate = new JABSRedisplayField();
    rfDrivingDate.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
    lblShow = new JLabel();
    lblShow.setText(res.getString("lblShow"));
    cbShowCanceledStops = new JABSCheckBox();
    cbShowCanceledStops.setText(res.getString("cbShowCanceledStops"));
    // Each show checkbox re-runs checkSelection on every click, so the OK button follows the
    // current selection.
    cbShowCanceledStops.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkSelection();
      }});

    cbShowContactNotes = new JABSCheckBox();
    cbShowContactNotes.setText(res.getString("cbShowContactNotes"));
    cbShowContactNotes.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkSelection();
      }});

    cbShowManualPOV = new JABSCheckBox();
    cbShowManualPOV.setText(res.getString("cbShowManualPOV"));
    cbShowManualPOV.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        checkSelection();
      }});

    cbPreview = new JABSCheckBox();
    cbPreview.setText(res.getString("cbPreview"));

    mainPanel = new ABSGridBagPanel();
    //create a variable for a readable GridBagConstraint Layout
    int line = 1;
    // The post-increment keeps a label and its field on one row. Route uses row 1, driving date 2,
    // the Show label with canceled stops 3, then contact notes 4, manual POV 5 and Preview 6.
    mainPanel.addComponent(lblRoute,            line,   1);
    mainPanel.addComponent(rfRoute,             line++, 2, 1, 1);
    mainPanel.addComponent(lblDrivingDate,      line,   1);
    mainPanel.addComponent(rfDrivingDate,       line++, 2, 1, 1);
    mainPanel.addComponent(lblShow,         line,  1);
    mainPanel.addComponent(cbShowCanceledStops, line++, 2, 1, 1);
    mainPanel.addComponent(cbShowContactNotes,  line++, 2, 1, 1);
    mainPanel.addComponent(cbShowManualPOV,     line++, 2, 1, 1);
    mainPanel.addComponent(cbPreview,           line++, 2, 1, 1);
  }
	/**
	*  Method called when the OK button is clicked.
	**/
  public boolean actionOk() {
    boolean showCanceledStops = false;
    boolean showContactNotes = false;
    boolean showManualPOV = false;
    boolean preview = false;
    // The false initial values are always overwritten here by the current checkbox states.
    showCanceledStops = cbShowCanceledStops.isSelected();
    showContactNotes = cbShowContactNotes.isSelected();
    showManualPOV = cbShowManualPOV.isSelected();
    preview = cbPreview.isSelected();
    //Use the user's language when descriptions are translated,
    //otherwise the language of the plant.
    Language language = null;
		if (ABSSettings.getCurrentLanguage().isTranslateDescription())
			language = ABSSettings.getCurrentLanguage();
		else
		  language = ABSSettings.getCurrentBusinessUnit().getPlant().getLanguage();
		try {
			// The language is reloaded by ID through the customer manager; if that throws, the
			// error is reported and the unreloaded object supplies the code.
			language = (Language)ProxyAppServer.getInstance().getCustomerMgr().genericLoad(language.getID(), Language.class);
    } catch (Exception ex) {
      ExceptionHandler.handle(ex);
    }
    
		String languageCode = language.getCode();

		try {
      // OK returns true once the thread starts; the report runs after actionOk returns, so its
      // errors surface only through ExceptionHandler.
      new MyThread(showCanceledStops, showContactNotes, showManualPOV, preview, languageCode).start();
      return true;
    } catch (Exception e) {
      ExceptionHandler.handle(e);
    }
    return false;
  }
	/**
	*  Thread to perform the print operation
	**/
  private class MyThread extends Thread {
    boolean showCanceledStops;
    boolean showContactNotes;
    boolean showManualPOV;
    boolean preview;
    String languageCode;
    MyThread(boolean showCanceledStops, boolean showContactNotes,  boolean showManualPOV, boolean preview, String languageCode) throws RemoteException {
      // Daemon status means an unfinished report thread does not keep the JVM running.
      setDaemon(true);
      this.showCanceledStops=showCanceledStops;
      this.showContactNotes=showContactNotes;
      this.showManualPOV=showManualPOV;
      this.preview=preview;
      this.languageCode = languageCode;
    }
    public void run() {
      try {
        //  get an instance of ReportEngineNew using the name of the RPT file.
        ReportEngineNew ren = new ReportEngineNew(reportName);
        //  set the value for each parameter.
        ren.setParameter("{?PARAM_SHOWCANCELEDSTOPS}", String.valueOf(showCanceledStops));
        ren.setParameter("{?PARAM_SHOWCONTACTNOTES}", String.valueOf(showContactNotes));
        //  set the value for the manual pov parameter.
        ren.setParameter("{?PARAM_SHOWMANUALPOV}", String.valueOf(showManualPOV));
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        // One ReportParam is built per route control from its ID, in list order, using the outer
        // form's list; with three controls, three params are registered under a single run ID.
        ArrayList parameters = new ArrayList();
        ReportParam rp = new ReportParam();
        Iterator it = routeControlList.iterator();
        while(it.hasNext()) {
          RouteControl rc = (RouteControl)it.next();
          rp = new ReportParam(rc.getID());
          parameters.add(rp);
        }
        // If createReportParams fails, the error is shown and the report is not run.
        long reportRunID = -1;
        try {
          reportRunID = ProxyAppServer.getInstance().getApplicationAccessMgr().createReportParams(parameters);
        } catch (Exception e) {
          ExceptionHandler.handle(e);
          return;
        }
        // The run ID returned by createReportParams is the only link to the route controls that
        // the report is given.
        ren.setParameter("{?PARAM_REPORTPARAM_ID}", String.valueOf(reportRunID));
        //  preview or print the report.
        if (preview)
          PrintingEngineManager.getInstance().printPreview(ren);
        else
          PrintingEngineManager.getInstance().print(ren);

      } catch (Exception e) {
        // Failures in building, previewing or printing the report are reported here; the dialog is
        // not told.
        ExceptionHandler.handle(e);
      }
    }
  }
}
