package com.st.mtt.bleservices;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * defines the Services and group services.
 */
public class GATTServices {
  private static final Logger LOGGER = LogManager.getLogger(GATTServices.class.getName());
  private String uuidOfService;
  private String nameOfService = null;
  private String attributeHandle = null;
  private String endGroupHandle = null;
  private List<GATTCharacteristics> characteristicsList; // is a link list of characteristics
  private String attribute;

  /**
   * construct the service with the name of the service. This constructor
   * searches the service definition file having this name and fills this class with
   * this information
   */
  public GATTServices(String nameOfService) {
    // The default name stays unless a definition file with this name is found. This constructor
    // does not create characteristicsList itself.
    this.nameOfService = "Proprietary Service";
    searchAndLoadFile("name", nameOfService, true);
  }

  /**
   * construct the service with the UUID of the service. This constructor
   * searches the service definition file having this UUID and fills this class with
   * this information
   */
  public GATTServices(byte[] uuidOfService) {
    characteristicsList = new LinkedList<>();
    nameOfService = "Proprietary Service";
    // The UUID bytes become upper-case hex, in array order, before the file search.
    searchAndLoadFile("uuid", byteToString(uuidOfService), true);
  }

  /**
   * this function create a new service with all information that can be found from the already
   * written services an attribute of the service plus the UUID must be written before performing
   * any function calls associated to this class
   */
  public GATTServices() {
    characteristicsList = new LinkedList<>();
    nameOfService = "Proprietary Service";
  }

  // Interface functions
  public String getUUID() {
    return uuidOfService;
  }

  public String getName() {
    return nameOfService;
  }

  public String getAttributeHandle() {
    return attributeHandle;
  }

  public String getEndGroupHandle() {
    return endGroupHandle;
  }

  public String getAttribute() {
    return attribute;
  }

  public List<GATTCharacteristics> getCharacteristicsList() {
    return characteristicsList;
  }

  /**
   * convert the attribute of a service to something that is known to the class. the
   * attribute is defined by 2 fields only: starting of the group (starting handle) and the end of
   * group (end group handle) plus UUID that may have 2 or 16 bytes
   * 
   * @param attribute
   *          hex string whose content is the string described above
   */
  public void setAttribute(String attribute) {
    // The layout is read from the end: the last four hex digits are the start handle, the four
    // before them are the end group handle, and the rest is the UUID. Example: 12 characters give
    // a 4-digit UUID, and 40 give a 32-digit one. Fewer than 8 characters throw
    // StringIndexOutOfBoundsException.
    this.attribute = attribute;
    final int attributeSize = attribute.length();
    attributeHandle = attribute.substring(attributeSize - 4, attributeSize);
    endGroupHandle = attribute.substring(attributeSize - 8, attributeSize - 4);
    // the UUID is in the next part of the string
    uuidOfService = attribute.substring(0, attributeSize - 8);
    // Characteristics are not loaded from the file here. A matching file still overwrites the
    // name, and the UUID with the file's text.
    searchAndLoadFile("uuid", uuidOfService, false);

  }

  /**
   * Add a new characteristic to the service
   * 
   * @param newCharacteritic
   *          characteristic that must be added to the instance of the service
   */
  public void addCharacteristic(GATTCharacteristics newCharacteritic) {
    ((LinkedList<GATTCharacteristics>) characteristicsList).push(newCharacteritic);
  }

  // Private functions
  /**
   * load the service attributes (name, UUID and optionally the list of characteristic names)
   * from the given file
   */
  private void loadServices(Path xmlFile, boolean loadCharacteristics, ResourceXmlParser parser) {
    InputStream newXmlStream;
    try {
      newXmlStream = parser.getInputStream(xmlFile);
      final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      // no external entities or DTDs are resolved
      dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbFactory.setExpandEntityReferences(false);
      final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
      final Document doc = dBuilder.parse(newXmlStream);

      final Element root = doc.getDocumentElement();
      // Only a root named Service, in any case, changes the fields; any other file leaves them as
      // they are.
      if ("Service".equalsIgnoreCase(root.getNodeName())) {
        nameOfService = root.getAttributes().getNamedItem("name").getTextContent();
        uuidOfService = root.getAttributes().getNamedItem("uuid").getTextContent();
        // getElementsByTagName matches Characteristic elements at any depth. The list is replaced
        // rather than extended, and only when at least one element is found.
        final NodeList nodeList = doc.getElementsByTagName("Characteristic");
        if (loadCharacteristics && nodeList.getLength() > 0) {
          characteristicsList = new LinkedList<>();
          for (int index = 0; index < nodeList.getLength(); index++) {
            final Node nNode = nodeList.item(index);
            characteristicsList.add(new GATTCharacteristics(nNode.getAttributes()
                .getNamedItem("name").getTextContent()));
          }
        }
      }
    } catch (IOException | ParserConfigurationException | DOMException | SAXException e) {
      // Errors are logged and swallowed. Fields set before the failure keep their new values.
      LOGGER.fatal("Services loading:", e);
    }
  }

  /**
   * search in the different file the UUID and set the service attributes (list of
   * compulsory/parametrizable characteristic name)
   */
  private void searchAndLoadFile(String nameOfAttribute, String serviceToFind,
      boolean loadCharacteristics) {
    final ResourceXmlParser resParser = new ResourceXmlParser();
    final java.nio.file.Path xmlFile = resParser.searchXmlFile(nameOfAttribute, serviceToFind);
    if (xmlFile != null) {
      loadServices(xmlFile, loadCharacteristics, resParser);
    }
    // The parser is closed even when no file matched, which releases a jar filesystem opened
    // during the search.
    resParser.close();
  }

  /**
   * transform binary array into string
   * 
   * @param theByte
   *          value that must be converted
   * @return hex string representation of the byte array
   */
  private String byteToString(byte[] theByte) {
    int byteValue;
    String byteString;
    StringBuilder byteToString = new StringBuilder("");
    for (byte element : theByte) {
      // The mask stops sign extension: byte -1 becomes 255, giving "FF" rather than "FFFFFFFF".
      byteValue = element & 0x00FF;
      byteString = Integer.toHexString(byteValue).toUpperCase();
      // Pads single digits, so 0x0A gives "0A" and each byte yields exactly two characters.
      if (byteString.length() == 1) {
        byteToString.append("0");
      }
      byteToString.append(byteString);
    }
    return byteToString.toString();
  }
}
