package com.st.mtt.bleservices;

public class GATTDescriptor {
	
	private String descriptorValue;
	private String descriptorCode;
	private String descriptorHandle;
	
	/**
	 * 
	 * Creates an inizialized object.
	 *
	 */
	public GATTDescriptor() {
		this.descriptorValue=null;
		this.descriptorCode=null;
		this.descriptorHandle=null;
	}

	/**
	 * The pair starts with the UUID, which is 4 characters when formatUUID is "0x01" and 32
	 * otherwise. The rest is the handle, so "29020010" with "0x01" gives code "2902" and handle
	 * "0010". Shorter input throws.
	 */
	public void setHandleUUIDPair(String handleUUIDPair, String formatUUID) {
		int lengthUUID;
		if("0x01".equalsIgnoreCase(formatUUID))
			lengthUUID = 4;
		else
			lengthUUID = 32;
		String descriptorUUID = handleUUIDPair.substring(0, lengthUUID);
		DescriptorsAttributes descriptorAttribute=new  DescriptorsAttributes(descriptorUUID);
		// An unknown UUID leaves descriptorValue unchanged, which is null on a new object.
		if(descriptorAttribute.getAttributeName()!=null)
			descriptorValue = descriptorAttribute.getAttributeName();
		descriptorCode = descriptorUUID;
		descriptorHandle = handleUUIDPair.substring(lengthUUID);
		
	}

	/**
	 * Returns the descriptor value.
	 * @return value of descriptor
	 */
	public String getDescriptorValue() {
		return descriptorValue;
	}

	/**
	 * Returns the handle value of descriptor.
	 * @return handle of descriptor
	 */
	public String getDescriptorHandle() {
		return descriptorHandle;
	}

	/**
	 * Returns the code of descriptor.
	 * @return code of descriptor
	 */
	public String getDescriptorCode() {
		return descriptorCode;
	}

}
