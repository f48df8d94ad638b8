package obvatia.forms.customer;

import obvatia.bl.customer.SurveyTypeQuestionCategory;
import obvatia.models.customer.SurveyTypeQuestionCategoryTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.DataEntryFormIC;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSTablePanel;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.swing.table.IABSTableModel;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table of the question categories of a survey type.
 *
 */
@SuppressWarnings("serial")
public class SurveyTypeQuestionCategoryTable
		extends JABSTablePanel
{
	ABSResourceBundle res;

	/**
	 * Constructs the table with a single question category column.
	 */
	public SurveyTypeQuestionCategoryTable(JABSPresentationObject parentDataEntryForm)
	{
		super(false, 111);
		res = ABSResourceBundle.getBundle("SurveyType_Res");
		setTitle(res.getString("Question_Categories"));
		setAccessLevel(parentDataEntryForm.getAccessLevel());
		setDelFromDatabase(true);
		setParentPresentationObject(parentDataEntryForm);
	}

	public void populate(ArrayList data)
	{
		// Relies on the model from initTableModel() being an ABSPOTableModel.
		ABSPOTableModel poChildTM = (ABSPOTableModel) tableModel;
		poChildTM.populate(data);
	}

	/**
	 * Not used; always returns null.
	 *
	 * @param c A SelectionCriteria object.
	 * @return null
	 */
	public Collection getCollection(SelectionCriteria c) throws Exception
	{
		return null;
	}

	/**
	 * This method deletes an object from the repository.
	 *
	 * Deletes the question category with the given id and updates the
	 * parent survey type form.
	 *
	 * @param id The id of the object to be deleted.
	 */
	public void deleteRecord(long id) throws Exception
	{
		// The parent form is refreshed only after the delete succeeds; if genericDelete throws,
		// the parent is left untouched.
		ProxyAppServer.getInstance().getCustomerMgr().genericDelete(id, SurveyTypeQuestionCategory.class);
		JSurveyType jSurveyType = (JSurveyType) getParentPresentationObject();
		jSurveyType.updateCurrentObject();
		return;
	}

	/**
	 *
	 * @return The newly created data entry dialog.
	 */
	@Override
	protected DataEntryFormIC createDataEntryDialog() throws Exception
	{
		return new SurveyTypeQuestionCategoryDialog(getAccessLevel(), tableModel);
	}

	@Override
	protected IABSTableModel initTableModel()
	{
		return new SurveyTypeQuestionCategoryTableModel();
	}

	/**
	 * The ColumnModel is initialized here.
	 * The width of every column is set.
	 * @return TableColumnModel A reference to the TableColumnModel that was created.
	 */
	@Override
	protected TableColumnModel initTableColumnModel()
	{
		TableColumnModel tcm = new DefaultTableColumnModel();
		// A single column of 555 pixels for the question category.
		tcm.addColumn(new TableColumn(0, 555));
		return tcm;
	}

	@Override
	protected void configureTable()
	{
	}

	private class SurveyTypeQuestionCategoryDialog
			extends JDataEntryDialog
	{
		public SurveyTypeQuestionCategoryDialog(int accessLevel, IABSTableModel myModel) throws Exception
		{
			super(accessLevel, myModel, true);
			setTitleForm("Question Categories");
		}

		/**
		 * Create this form's presentation object, which is JSurveyTypeQuestionCategory in this case.
		 *
		 * @return JSurveyTypeQuestionCategory
		 */
		@Override
		protected JABSPresentationObject createPresentationObject()
		{
			return new JSurveyTypeQuestionCategory();
		}
	}

}
