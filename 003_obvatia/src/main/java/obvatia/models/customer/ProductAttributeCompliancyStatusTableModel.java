/*
 * Table model comparing product attributes in three columns: the attribute description, its PLPC
 * value and its contract value, one DTOProductAttributeCompliancyStatus per row. The two value
 * columns are turned into descriptions through the static description maps of either the billing
 * group or the budget protection group. Which map is used depends on groupAttributeName, which
 * must be set through setGroupAttributeName before display; otherwise raw values are shown.
 */
package obvatia.models.customer;

import obvatia.bl.contract.IContractFields;
import obvatia.dto.contract.DTOProductAttributeCompliancyStatus;
import obvatia.forms.contract.IContractBgProtectionGroupFieldsDescription;
import obvatia.forms.contract.IContractBillingGroupFieldsDescription;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

import java.util.Map;

public class ProductAttributeCompliancyStatusTableModel extends ABSPOTableModel{

	private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ContractComponents_Res");
	/**
	 * Null until setGroupAttributeName is called; while it matches neither group name, values pass
	 * through unchanged.
	 */
	private String groupAttributeName;	
	
	public ProductAttributeCompliancyStatusTableModel(){
		super();
	}
			
	@Override
	public int getColumnCount() {		
		return 3;
	}
		
	/**
	 * @see javax.swing.table.TableModel#getColumnName(int)
	 */
	public String getColumnName(int col){
		switch (col){
		case 0:
			return res.getString("colAttribute");
		case 1:
			return res.getString("colPLPCValue");
		case 2:
			return res.getString("colContractValue");
		}
		return "";
	}
	
	public Class<?> getColumnClass(int col){
		// Every column reports String, even though the value columns may return other objects when
		// no description is found.
		return String.class;
	}
	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int col)	{
		// The row is cast without a null or type check.
		DTOProductAttributeCompliancyStatus dto = (DTOProductAttributeCompliancyStatus)getObjectAt(row);
		
		switch (col)	{
		case 0:
			return dto.getAttributeDescription();
		case 1:
			return getAttributeValueDescription(dto,1);
		case 2:
			return getAttributeValueDescription(dto,2);
		}			
		return null;
	}

	/**
	 * It will return coded value if description is not available on specific group, in case of not-coded values, it will return the value.
	 */
	private Object getAttributeValueDescription(DTOProductAttributeCompliancyStatus dto,
			int column) {
		// Column 1 reads the PLPC value; any other column passed in reads the contract value.
		// Example: for the billing group, with a map for this attribute that holds the value as a
		// key, the mapped description is returned. If the value is not a key in that map, the raw
		// value is returned instead.
		Object attributeValue = column==1?dto.getPlpcValue():dto.getContractValue();
		if(IContractFields.FIELDS.billingGroup.getName().equals(groupAttributeName)){			
			if(IContractBillingGroupFieldsDescription.attributesDescriptions.containsKey(dto.getAttribute())){
				Map<String, String> valuesDescriptions = IContractBillingGroupFieldsDescription.attributesDescriptions.get(dto.getAttribute());
				if(valuesDescriptions.containsKey(attributeValue)){
					return valuesDescriptions.get(attributeValue);
				}
				return attributeValue;
			}
			return attributeValue;
			
		}else if(IContractFields.FIELDS.budgetProtectionGroup.getName().equals(groupAttributeName)){
			if(IContractBgProtectionGroupFieldsDescription.attributesDescriptions.containsKey(dto.getAttribute())){
				Map<String, String> valuesDescriptions = IContractBgProtectionGroupFieldsDescription.attributesDescriptions.get(dto.getAttribute());
				if(valuesDescriptions.containsKey(attributeValue)){
					return valuesDescriptions.get(attributeValue);
				}
				return attributeValue;
			}
			return attributeValue;
		}
		return attributeValue;
	}

	/**
	 * Does not notify table listeners, so rows already shown keep their old text until the table
	 * repaints.
	 */
	public void setGroupAttributeName(String groupAttributeName) {
		this.groupAttributeName = groupAttributeName;
	}
}
