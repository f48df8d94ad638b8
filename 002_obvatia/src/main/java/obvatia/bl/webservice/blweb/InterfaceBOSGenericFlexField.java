package obvatia.bl.webservice.blweb;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDDialogFlexFields;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.garment.IPDCharacteristic;
import obvatia.dal.garment.IPDCharacteristicsTemplate;
import obvatia.dal.garment.IPDCharacteristicsTemplateLine;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

import javax.annotation.PostConstruct;

/**
 * Base of the flex field web services: the module FLEXFIELDS and the lookups of dialogs, flex
 * fields (characteristics) and flex field groups (characteristics templates).
 */
public abstract class InterfaceBOSGenericFlexField extends InterfaceBOSGenericWebSrv {

	protected IPDDialogs pdDialogs;
	protected IPDDialogFlexFields pdDialogFlexFields;
	protected IPDCharacteristic pdCharacteristic;
	protected IPDCharacteristicsTemplate pdCharacteristicsTemplate;
	protected IPDCharacteristicsTemplateLine pdCharacteristicTemplateLine;

	protected boolean hasFLEXFIELDS = false;

	@PostConstruct
	private void initializeFlexFields() {
		try {
			hasFLEXFIELDS = AppServer.getInstance().hasModule(
					this.session.getCurrentBusinessUnit().getPlant().getCode(), "FLEXFIELDS");
		} catch (Exception e) {
			hasFLEXFIELDS = false;
		}
	}

	/** @return the dialog of that code */
	protected Dialogs validateDialog(String dialogCode) throws ABSWebServiceException, ServerArchipelException {
		Dialogs dialog = dialogCode == null ? null : pdDialogs.getDialogForCode(dialogCode);
		if (dialog == null || dialog.getID() <= 0) {
			throw new ABSWebServiceException("ABS005", "Dialog " + dialogCode);
		}
		return dialog;
	}

	/** @return the flex field of that code on the dialog, null when there is none */
	protected Characteristic validateCharacteristicOfDialog(String code, Dialogs dialog) throws ABSWebServiceException {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("CODE", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
			sc.addCondition("DIALOG_ID", SelectionCriteria.EQUAL, dialog.getID(), SelectionCriteria.AND);
			ArrayList<Characteristic> characteristics = pdCharacteristic.getCollection(sc);
			return characteristics == null || characteristics.isEmpty() ? null : characteristics.get(0);
		} catch (ServerArchipelException e) {
			throw new ABSWebServiceException("ABS999", "FlexField " + code);
		}
	}

	/** @return the flex field group of that code on the dialog, null when there is none */
	protected CharacteristicsTemplate validateCharacteristicTemplate(String code, long dialogID) throws ServerArchipelException {
		return pdCharacteristicsTemplate.getCharacteristicsTemplateForCodeAndDialog(code, dialogID);
	}
}
