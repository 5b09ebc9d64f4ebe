package com.st.mtt.bleservices;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A characteristic filled either from an XML resource located by ResourceXmlParser or from a hex
 * attribute string, plus the descriptors added to it.
 */
public class GATTCharacteristics {
	
	private static final Logger LOGGER = LogManager.getLogger(GATTCharacteristics.class.getName());
	private String uuidOfCharacteristics;
	private String charValueHandle;
	private String charProperties;
	private String charHandle;
	private String nameOfCharacteristics;
	private String lenghtOfCharValue;
	private String attribute;
	private List<GATTDescriptor> descriptorsList = new LinkedList<GATTDescriptor>();
	
	/**
	 * 
	 * Creates a proprietary characteristic with an empty list of descriptors.
	 *
	 */
	public GATTCharacteristics(){
		this.uuidOfCharacteristics=null;
		this.charValueHandle=null;
		this.charProperties=null;
		this.charHandle=null;
		this.nameOfCharacteristics=null;
		this.lenghtOfCharValue=null;
		this.attribute=null;
		this.nameOfCharacteristics="Proprietary Characteristic";
		this.descriptorsList =new LinkedList<GATTDescriptor>();
	}
	
	/**
	 *	
	 * Creates a GATTCharacteristics object.
	 * 
	 * @param nameOfService String rappresenting name of characteristics
	 * */	
	public GATTCharacteristics(String nameOfService){
		// If no resource matches the name, every field except the empty descriptor list stays
		// null.
		searchAndLoadFile("name",nameOfService);
	} 
	
	/**
	 *	
	 * Creates a GATTCharacteristics object.
	 * 
	 * @param uuidOfService UUID of service
	 * */
	public GATTCharacteristics(byte[] uuidOfService){
		// Each byte becomes two uppercase hex digits in array order, so {0x2A, 0x05} gives "2A05".
		searchAndLoadFile("uuid",byteToString(uuidOfService));
	} 
	
    /**    
     * Returns UUID of characteristics. 
     * @return UUID of characteristics.
     */
	public String getUuidOfCharacteristics() {
		return uuidOfCharacteristics;
	}

	/**
	 * Returns name of characteristics.
	 * @return name of characteristics.
	 */
	public String getNameOfCharacteristics() {
		return nameOfCharacteristics;
	}

	/**
	 * Returns length of characteristics value.
	 * @return length of characteristics value.
	 */
	public String getLengthOfCharacValue() {
		return lenghtOfCharValue;
	}
	
	/**
	 * Returns Characteristics Value Handle
	 * @return Characteristics Value Handle
	 */
	public String getCharValueHandle() {
		return charValueHandle;
	}
	
	/**
	 * Returns Characteristics Properties
	 * @return Characteristics Properties
	 */
	public String getCharProperties() {
		return charProperties;
	}
	
	/**
	 * Returns Characteristics Declaration Handle
	 * @return Characteristics Declaration Handle
	 */
	public String getCharHandle() {
		return charHandle;
	}

	/**
	 * Returns the attribute in Hex format
	 * @return attribute in Hex format
	 */
	public String getAttribute() {
		return attribute;
	}
	
	/**
	 * Returns the list of descriptors relative to the characteristics
	 * @return List of GATTDescriptor associated to the characteristics
	 */
	public List<GATTDescriptor> getDescriptorsList(){
		return descriptorsList;
	}


	public void addDescriptor(GATTDescriptor descriptor) {
		descriptorsList.add(descriptor);	
	}

	public void setAttribute(String attribute) {
		this.attribute=attribute;	
		int attributeSize=attribute.length();
		// The last ten characters are the value handle (4), the properties (2) and the declaration
		// handle (4), and everything before them is the UUID. "2A000003020002" gives "2A00",
		// "0003", "02" and "0002". Strings shorter than ten characters throw.
		this.uuidOfCharacteristics = attribute.substring(0, attributeSize-10);
		this.charValueHandle =  attribute.substring(attributeSize-10,attributeSize-6);
		this.charProperties =  attribute.substring(attributeSize-6, attributeSize-4);
		this.charHandle =  attribute.substring(attributeSize-4, attributeSize);
		// A matching resource overwrites the UUID just parsed with the file's uuid attribute.
		searchAndLoadFile("uuid",uuidOfCharacteristics);
	}

	/**
	 * Loads the characteristics searched by searchAndLoadFile.
	 *
	 */
	private void loadCharacteristic(Path xmlFile, ResourceXmlParser parser){

		InputStream newXmlStream;
		try {
			newXmlStream = parser.getInputStream(xmlFile);
		
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// With external entities and external DTD loading turned off, the parser reads only
			// the given stream.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(newXmlStream);
			Element root = doc.getDocumentElement();
			
			// Name and UUID are read only when the root is Characteristic, in any case. A missing
			// attribute gives null and lands in the catch below.
			if("Characteristic".equalsIgnoreCase(root.getNodeName())) {
				nameOfCharacteristics = root.getAttributes().getNamedItem("name").getTextContent();
				uuidOfCharacteristics =  root.getAttributes().getNamedItem("uuid").getTextContent();
			}
			
			NodeList nodeList = doc.getElementsByTagName("Format");
			if(nodeList.getLength()>0){
				// Only the first Format element is used, and its text is stored as the value
				// length.
				lenghtOfCharValue  = nodeList.item(0).getTextContent();
			}
			
		} catch (Exception e) {
			// Any failure is only logged, and fields keep whatever was already set.
			LOGGER.fatal("Characteristics loading:",e);
		}
		
	}

	private void searchAndLoadFile(String nameOfAttribute, String characteristicToBeFind) {
	    ResourceXmlParser resParser=new ResourceXmlParser();
		Path xmlFile = resParser.searchXmlFile(nameOfAttribute,characteristicToBeFind);
		if(xmlFile!=null)
			loadCharacteristic(xmlFile,resParser);
		// loadCharacteristic catches its own exceptions, so a parse failure does not skip this
		// close.
		resParser.close();		
	}
	
	private String byteToString(byte[] theByte){
		StringBuilder byteToString=new StringBuilder("");
		for(byte byteValue:theByte){
			// The mask keeps the value unsigned. (byte)0xF0 would otherwise give "FFFFFFF0".
			int b=  byteValue & 0xFF;
			String byteString=Integer.toHexString(b).toUpperCase();
			// Pads to two digits, so 0x0A becomes "0A".
			if(byteString.length()==1)
				byteToString.append("0");
			byteToString.append(byteString);
		}
		return byteToString.toString();
	}
	
}
