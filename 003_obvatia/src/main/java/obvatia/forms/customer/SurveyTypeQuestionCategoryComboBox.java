/*
 * Combo box of question categories. Its model is kept so refresh can replace the rows, either from
 * a given list or from the categories of a survey type loaded by ID.
 */
package obvatia.forms.customer;

import obvatia.bl.customer.SurveyType;
import obvatia.models.customer.SurveyTypeQuestionCategoryComboModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;

import java.util.ArrayList;

public class SurveyTypeQuestionCategoryComboBox
		extends JABSComboBox
{
	private SurveyTypeQuestionCategoryComboModel tableModel;

	/**
	 * Private, so instances come only from createComboBox, which fills the model before wrapping
	 * it.
	 */
	private SurveyTypeQuestionCategoryComboBox(SurveyTypeQuestionCategoryComboModel tableModel)
	{

		super(tableModel);
		this.tableModel = tableModel;
	}

	public static SurveyTypeQuestionCategoryComboBox createComboBox(ArrayList data)
	{
		SurveyTypeQuestionCategoryComboModel surveyTypeQuestionCategoryCmbModel = new SurveyTypeQuestionCategoryComboModel();
		surveyTypeQuestionCategoryCmbModel.setDataArray(data);
		return new SurveyTypeQuestionCategoryComboBox(surveyTypeQuestionCategoryCmbModel);
	}

	public void refresh(long surveyType_ID)
	{
		try
		{
			// Load current SurveyType
			SurveyType st = (SurveyType) ProxyAppServer.getInstance().getCustomerMgr().genericLoad(surveyType_ID, SurveyType.class);
			// Load all Question Categories for current SurveyType
			ArrayList dataArray = st.getAllSurveyTypeQuestionCategories();
			// Reached only if the load succeeds; on any exception the handler reports it and the
			// combo keeps its previous rows.
			tableModel.setDataArray(dataArray);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handle(ex);
		}
	}

	public void refresh(ArrayList data)
	{
		tableModel.setDataArray(data);
	}
}
