/*
 * Shows the questions that belong to one survey type as a grid inside a JSurveyType form. Rows
 * come from the list passed to populate, not from a server query. Adding or editing a row opens a
 * dialog built around a JSurveyTypeQuestion form, and the parent JSurveyType is asked to put its
 * question categories in place just before that dialog opens. Deleting a row removes the
 * SurveyTypeQuestion through the customer manager.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.models.customer.SurveyTypeQuestionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOChildTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SurveyTypeQuestionTable extends JABSTablePanel {
	ABSResourceBundle  res = ABSResourceBundle.getBundle("SurveyType_Res");
	/**
	 * Reassigned each time createDataEntryDialog builds a dialog, so it refers to the question
	 * form of the most recently created dialog.
	 */
	private JSurveyTypeQuestion jSurveyTypeQuestion;
	
	@Override
	protected void openDialog(int mode) throws Exception {
		// The cast requires the parent presentation object to be a JSurveyType; any other parent
		// throws ClassCastException. The categories are put before super.openDialog so they are
		// already in place when the dialog appears.
		JSurveyType jSurveyType = (JSurveyType) getParentPresentationObject();
		jSurveyType.putSurveyTypeQuestionCategories();
		
		super.openDialog(mode);
	}
	public SurveyTypeQuestionTable(JABSPresentationObject parentDataEntryForm) {
		super(false, 111);
		setTitle(res.getString("Questions"));

		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	public void populate(ArrayList data) {
		// The cast requires the model returned by initTableModel to be an ABSPOChildTableModel.
		ABSPOChildTableModel poChildTM = (ABSPOChildTableModel) tableModel;
		poChildTM.populate(data);
	}

	@Override
	public Collection getCollection(SelectionCriteria conditions)
			throws Exception {
		return null;
	}

	@Override
	public void deleteRecord(long id) throws Exception {
		// Deletes by ID through the customer manager, typed as SurveyTypeQuestion so the right
		// kind of record is removed.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, SurveyTypeQuestion.class);
	}

	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception {
		SurveyTypeQuestionDialog dialog = new SurveyTypeQuestionDialog(getAccessLevel(), tableModel);
		// Copies the dialog's public form reference into this panel, so the panel can reach the
		// question form the dialog created.
		jSurveyTypeQuestion = dialog.jSurveyTypeQuestion;
		return dialog;
	}

	@Override
	protected IABSTableModel initTableModel() {
		return new SurveyTypeQuestionTableModel();
	}

	@Override
	protected TableColumnModel initTableColumnModel() {
		
        //default column widths
    	final int seq =			67;
    	final int question =	252;
    	final int category =	67;
    	final int points_possible=66;
    	final int qtype = 		65;
    	final int mandatory=	63;
    	final int status =		69;
        
        TableColumnModel tcm = new DefaultTableColumnModel();
        // Model columns 0 to 6 are added in order with the widths above, giving a preferred total
        // of 67+252+67+66+65+63+69 = 649.
        tcm.addColumn(new TableColumn(0, seq));
        tcm.addColumn(new TableColumn(1, question));
        tcm.addColumn(new TableColumn(2, category));
        tcm.addColumn(new TableColumn(3, points_possible));
        tcm.addColumn(new TableColumn(4, qtype));
        tcm.addColumn(new TableColumn(5, mandatory));
        tcm.addColumn(new TableColumn(6, status));
        
        return tcm;
	}

	@Override
	protected void configureTable() {

	}

	/**
	 * Add and edit dialog whose presentation object is a JSurveyTypeQuestion, exposed through a
	 * public field so the outer table can read it.
	 */
	private class SurveyTypeQuestionDialog extends JDataEntryDialog {
		public JSurveyTypeQuestion jSurveyTypeQuestion;

		public SurveyTypeQuestionDialog(int accessLevel, IABSTableModel myModel)
				throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm("SurveyTypeQuestion");
		}

		@Override
		protected JABSPresentationObject createPresentationObject() {
			// The field is assigned before the form is returned, so the reference the table reads
			// is the same form the dialog shows.
			jSurveyTypeQuestion = new JSurveyTypeQuestion() ;
			return jSurveyTypeQuestion;
		}
	}
}
