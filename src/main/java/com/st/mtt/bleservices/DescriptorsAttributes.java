/*
 * Resolves a descriptor code, written as four hex digits with uppercase letters, to its descriptor
 * name. The constructor builds a fixed table and looks the code up once.
 */
package com.st.mtt.bleservices;

import java.util.HashMap;

public class DescriptorsAttributes {

	private String codeOfAttribute;
	private String attributeName;
	HashMap<String, String> hm;
	
	public DescriptorsAttributes(String attributeCode){
		this.codeOfAttribute=attributeCode;
		this.attributeName=null;
		
		 hm = new HashMap<String, String>();
		 hm.put("2905","Characteristic Aggregate Format");
		 hm.put("2900","Characteristic Extended Properties");
		 hm.put("2904","Characteristic Presentation Format");
		 hm.put("2901","Characteristic User Description");
		 hm.put("2902","Client Characteristic Configuration");
		 hm.put("290B","Environmental Sensing Configuration");
		 hm.put("290C","Environmental Sensing Measurement");
		 hm.put("290D","Environmental Sensing Trigger Setting");
		 hm.put("2907","External Report Reference");
		 hm.put("2909","Number of Digitals");
		 hm.put("2908","Report Reference");
		 hm.put("2903","Server Characteristic Configuration");
		 hm.put("290E","Time Trigger Setting");
		 hm.put("2906","Valid Range");
		 hm.put("290A","Value Trigger Setting");
		 
		 // A code not in the table yields null. That includes a lowercase spelling such as 290b or
		 // a 32-digit UUID passed by GATTDescriptor, which then leaves its descriptorValue
		 // unchanged.
		 this.attributeName = hm.get(this.codeOfAttribute);
	}
	
	public String getAttributeName(){
		return this.attributeName;
	}
}
