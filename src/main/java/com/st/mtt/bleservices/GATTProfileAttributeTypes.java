package com.st.mtt.bleservices;

import java.util.HashMap;

/**
 * class defines the type of the profile attribute (primary service,
 * characteristic, ...)
 * 
 */
public class GATTProfileAttributeTypes {
  private String codeOfAttribute;
  private String nameOfProfileAttribute;
  HashMap<String, String> hm;

  /**
   * construct the type used in the function
   * 
   * @param attributeCode
   *          code of the type of the attribute
   */
  public GATTProfileAttributeTypes(String attributeCode) {
    // Codes are four hex digits without a prefix; an unknown code leaves the name null. The table
    // is rebuilt for each instance.
    codeOfAttribute = attributeCode;
    hm = new HashMap<>();
    hm.put("2800", "Primary Service");
    hm.put("2801", "Secondary Service");
    hm.put("2802", "Include");
    hm.put("2803", "Characteristic");
    hm.put("2900", "Characteristic Extended Properties");
    hm.put("2901", "Characteristic User Description");
    hm.put("2902", "Client Characteristic Configuration");
    hm.put("2903", "Server Characteristic Configuration");
    hm.put("2904", "Characteristic Format");
    hm.put("2905", "Characteristic Aggregate Format");
    nameOfProfileAttribute = hm.get(codeOfAttribute);
  }

  public String getGATTProfileAttributeName() {
    return nameOfProfileAttribute;
  }
}
