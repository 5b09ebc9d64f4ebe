package com.st.mtt.bleservices;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Defines the GATT Profile of device
 * 
 * <p>
 * the devices belong (client of server) follows the GATT profile. With this
 * element you can set/get the attribute and and it also contains in its JSON
 * serialized the UUID, charateristic and so on.
 */
public class GATTProfile implements Serializable {

  private static final Logger LOGGER = LogManager.getLogger(GATTProfile.class.getName());
  private int numberOfServices;
  private int numberOfCharacteristics;
  private final LinkedList<GATTServices> servicesList;
  private static final String INVALID_PARAMETER = "INVALID_PARAMETER";
  /**
   * Transient, so Gson neither writes nor reads it, and a profile built from JSON starts with an
   * empty set. It holds the handles of descriptors already attached, plus any handles added by
   * listHandleInProfile. addDescriptor skips every handle found here.
   */
  private final transient TreeSet<Integer> deviceHandleList = new TreeSet<>();

  /**
   * construct the instance with empty service list
   */
  public GATTProfile() {
    numberOfServices = 0;
    numberOfCharacteristics = 0;
    servicesList = new LinkedList<>();
  }

  /**
   * construct the instance with a service list defined from a Json string representing a
   * previous instance of this class
   * 
   * @param jsonString
   *          a json containing instance of this class
   */
  public static GATTProfile buildFromJson(String jsonString) {
    final Gson gson = new GsonBuilder().create();

    return gson.fromJson(jsonString, GATTProfile.class);
  }

  /**
   * clean the profile so no services, activated in the class
   */
  public void cleanProfile() {
    numberOfServices = 0;
    numberOfCharacteristics = 0;
    servicesList.clear();
    deviceHandleList.clear();
  }

  /**
   * add a new service to the service list
   * 
   * @param attributList
   *          a string including the attribute for service
   * @param sizeOfAttribute
   *          size of the attribute
   * @param sizeOfList
   *          is the size of the service attribute contained in the list
   * @return number of services
   */
  public int addService(String attributList, int sizeOfAttribute, int sizeOfList) {
    // Each byte is two hex digits. Example: sizeOfAttribute 6 and sizeOfList 18 give three entries
    // of 12 characters at offsets 2, 14 and 26. The first two characters of the string are always
    // skipped, a remainder of sizeOfList is ignored, and a zero sizeOfAttribute throws
    // ArithmeticException.
    final int sizeOfAttributeHEX = sizeOfAttribute * 2;
    // Entries are read last to first and each is pushed on the head, so the new entries end up in
    // string order ahead of the services already present. The count grows across calls until
    // cleanProfile.
    for (int i = sizeOfList / sizeOfAttribute; i > 0; i--) {
      final GATTServices newService = new GATTServices();
      newService
          .setAttribute(attributList.substring(2 + (i - 1) * sizeOfAttributeHEX, 2 + i * sizeOfAttributeHEX));
      servicesList.push(newService);
      numberOfServices++;
      LOGGER.info("Attribute value found: "
                  + attributList.substring(2 + (i - 1) * sizeOfAttributeHEX, 2 + i * sizeOfAttributeHEX));
    }
    return numberOfServices;
  }

  /**
   * add a characteristic to the profile
   * 
   * @param attributList
   *          is the string including the list of characteristic attributes that must been added
   *          to the profile
   * @param sizeOfAttribute
   *          size of the attribute for each attribute listed
   * @param sizeOfList
   *          is the size of the characteristic attribute contained in the list
   * @return number of characteristics
   */
  public int addCharacteristic(String attributList, int sizeOfAttribute, int sizeOfList) {
    final int sizeOfAttributeHEX = sizeOfAttribute * 2;
    // Uses the same layout as addService. Services must be added first: a characteristic is linked
    // to every service whose handle range covers its handle, and it is counted even when no
    // service does.
    for (int i = sizeOfList / sizeOfAttribute; i > 0; i--) {
      final GATTCharacteristics newCharacteristics = new GATTCharacteristics();
      newCharacteristics
          .setAttribute(attributList.substring(2 + (i - 1) * sizeOfAttributeHEX, 2 + i * sizeOfAttributeHEX));
      pushCharacteristics(newCharacteristics);
      numberOfCharacteristics++;
      LOGGER.info("Attribute value found: "
                  + attributList.substring(2 + (i - 1) * sizeOfAttributeHEX, 2 + i * sizeOfAttributeHEX));
    }
    return numberOfCharacteristics;
  }

  /**
   * Adds all the descriptors listed in the string list
   * 
   * @param attributList
   *          list of characteristics attached to descriptors
   * @param format
   *          attribute format (16 or 128 bit)
   */
  public void addDescriptors(String attributList, String format) {
    int elementLength;
    // "0x02", in any case, selects 36 hex digits per element; any other format selects 8. Example:
    // 26 characters in the 8-digit format give (26 - 2) / 8 = 3 elements after the two leading
    // characters. A trailing partial element is dropped.
    if ("0x02".equalsIgnoreCase(format)) {
      elementLength = 36;
    } else {
      elementLength = 8;
    }
    final int numberOfElement = (attributList.length() - 2) / elementLength;
    for (int i = 0; i < numberOfElement; i++) {
      addDescriptor(attributList.substring(i * elementLength + 2, (i + 1) * elementLength + 2), format);
    }
  }

  /**
   * get the number of services defined in this class
   */
  public int getNumberOfServices() {
    return numberOfServices;
  }

  /**
   * adds the characteristic to each service whose handle range contains the handle of the
   * characteristic
   */
  private void pushCharacteristics(GATTCharacteristics newCharacteristics) {
    final Iterator<GATTServices> it = servicesList.iterator();
    GATTServices service;
    while (it.hasNext()) {
      service = it.next();
      // Handles are hex strings. A service whose setAttribute was never called has null handles,
      // and parseInt then throws NumberFormatException.
      int startHandle = Integer.parseInt(service.getAttributeHandle(), 16);
      int endHandle = Integer.parseInt(service.getEndGroupHandle(), 16);
      int handleOfChar = Integer.parseInt(newCharacteristics.getCharHandle(), 16);
      if ((startHandle <= handleOfChar) && (endHandle >= handleOfChar)) {
        service.addCharacteristic(newCharacteristics);
      }
    }
  }

  /**
   * From a characteristic descriptor and characteristic UUID this function push the description in
   * the list that is linked to the characteristic in the device profile
   */
  public void addDescriptor(String handleUUIDPair, String formatUUID) {
    String handle;
    // This check is case-sensitive, unlike the one in addDescriptors. The handle is the last four
    // hex digits of a full-length element: offset 32 of 36, or offset 4 of 8.
    if ("0x02".equals(formatUUID)) {
      handle = handleUUIDPair.substring(32);
    } else {
      handle = handleUUIDPair.substring(4);
    }
    // A handle is recorded only once its descriptor is attached, so a descriptor that found no
    // characteristic is tried again on a later call.
    if (!deviceHandleList.contains(Integer.parseInt(handle, 16))) {
      final GATTDescriptor newDescriptor = new GATTDescriptor();
      newDescriptor.setHandleUUIDPair(handleUUIDPair, formatUUID);
      pushDescriptor(newDescriptor);
      LOGGER.info("Description value found: " + newDescriptor.getDescriptorValue());
    }
  }

  /**
   * Attach a description to the characteristic of the enclosing service whose value handle is
   * the highest one below the descriptor handle
   */
  private void pushDescriptor(GATTDescriptor newDescription) {
    GATTServices service = null;
    int handleOfDescriptor = Integer.parseInt(newDescription.getDescriptorHandle(), 16);
    int svcStartHandle = 0;
    int svcEndHandle = 0;
    GATTCharacteristics foundCharac = null;
    // The first service in list order whose range covers the descriptor handle is used. Later
    // overlapping services are not checked.
    for (GATTServices svc : servicesList) {
      svcStartHandle = Integer.parseInt(svc.getAttributeHandle(), 16);
      svcEndHandle = Integer.parseInt(svc.getEndGroupHandle(), 16);
      if ((svcStartHandle <= handleOfDescriptor) && (svcEndHandle >= handleOfDescriptor)) {
        service = svc;
        break;
      }
    }
    if (service != null) {
      // Picks the characteristic with the highest value handle strictly between the service start
      // and the descriptor. Example: a service 0010-0020 has value handles 0012 and 0016.
      // Descriptor 0017 goes to 0016, descriptor 0013 goes to 0012, and a descriptor at 0012
      // itself is attached nowhere.
      int lastHandle = svcStartHandle;
      for (GATTCharacteristics charac : service.getCharacteristicsList()) {
        int characValueHandle = Integer.parseInt(charac.getCharValueHandle(), 16);
        if ((characValueHandle < handleOfDescriptor) && (characValueHandle > lastHandle)) {
          lastHandle = characValueHandle;
          foundCharac = charac;
        }
      }
    }
    if (foundCharac != null) {
      foundCharac.addDescriptor(newDescription);
      deviceHandleList.add(handleOfDescriptor);
    }
  }

  /**
   * Checks the service is in the list
   * 
   * @param myService
   *          can be only the name of the service. The actual search is
   *          only on the name of the service.
   * @return true if the service is attached to the device instance
   */
  public boolean isMyService(String myService) {
    final Iterator<GATTServices> it = servicesList.iterator();
    GATTServices service;
    while (it.hasNext()) {
      service = it.next();
      // The comparison ignores case; a null argument throws NullPointerException.
      if (myService.equalsIgnoreCase(service.getName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Matches against the UUID as stored by setAttribute or by the definition file, ignoring case.
   */
  public boolean isMyServiceUUID(String myServiceUUID) {
    final Iterator<GATTServices> it = servicesList.iterator();
    GATTServices service;
    while (it.hasNext()) {
      service = it.next();
      if (myServiceUUID.equalsIgnoreCase(service.getUUID())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks the service connected to the device have a characteristic with a given name
   * 
   * @param myCharacteristic
   *          name of the characteristics for example
   *          Services Changed
   * @return true if a service has this characteristic
   */
  public boolean isMyCharacteristic(String myCharacteristic) {
    Iterator<GATTServices> itServ;
    Iterator<GATTCharacteristics> itChar;
    GATTServices service;
    GATTCharacteristics characteristic;
    itServ = servicesList.iterator();
    while (itServ.hasNext()) {
      service = itServ.next();
      itChar = service.getCharacteristicsList().iterator();
      while (itChar.hasNext()) {
        characteristic = itChar.next();
        if (myCharacteristic.equalsIgnoreCase(characteristic.getNameOfCharacteristics())) {
          return true; // exit the function if this is true
        }
      }
    }
    return false;
  }

  /**
   * Checks the service connected to the device have a characteristic with a given character UUID
   * 
   * @param myCharacteristicUUID
   *          UUID of the characteristic, example: "2A00"is the one of Device
   *          Name
   * @return true if a service has this characteristic with this UUID
   */
  public boolean isMyCharacteristicUUID(String myCharacteristicUUID) {
    Iterator<GATTServices> itServ;
    Iterator<GATTCharacteristics> itChar;
    GATTServices service;
    GATTCharacteristics characteristic;
    itServ = servicesList.iterator();
    while (itServ.hasNext()) {
      service = itServ.next();
      itChar = service.getCharacteristicsList().iterator();
      while (itChar.hasNext()) {
        characteristic = itChar.next();
        if (myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics())) {
          return true; // exit the function if this is true
        }
      }
    }
    return false;
  }

  /**
   * Get the handle of the characteristic with the given UUID
   * 
   * @param myCharacteristicUUID
   *          16 Bit UUID of the characteristic character digit, example:
   *          "2A00"for Device Name
   * @return empty string if no characteristic can be found or hex format handle of the
   *         characteristic
   */
  public String getMyCharacteristicHandle(String myCharacteristicUUID) {
    Iterator<GATTServices> itServ;
    Iterator<GATTCharacteristics> itChar;
    GATTServices service;
    GATTCharacteristics characteristic;
    itServ = servicesList.iterator();
    while (itServ.hasNext()) {
      service = itServ.next();
      itChar = service.getCharacteristicsList().iterator();
      while (itChar.hasNext()) {
        characteristic = itChar.next();
        // The first match wins, in service list order and then in characteristic order.
        if (myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics())) {
          return characteristic.getCharHandle(); // exit the function if this is true
        }
      }
    }
    return "";
  }

  /**
   * Get the value handle of the characteristic with the given UUID
   * 
   * @param myCharacteristicUUID
   *          16 Bit UUID of the characteristic character digit, example:
   *          "2A00"for Device Name
   * @return empty string if no characteristic can be found or hex format handle of the
   *         characteristic value
   */
  public String getMyCharacteristicValueHandle(String myCharacteristicUUID) {
    Iterator<GATTServices> itServ;
    Iterator<GATTCharacteristics> itChar;
    GATTServices service;
    GATTCharacteristics characteristic;
    itServ = servicesList.iterator();
    while (itServ.hasNext()) {
      service = itServ.next();
      itChar = service.getCharacteristicsList().iterator();
      while (itChar.hasNext()) {
        characteristic = itChar.next();
        if (myCharacteristicUUID.equalsIgnoreCase(characteristic.getUuidOfCharacteristics())) {
          return characteristic.getCharValueHandle(); // exit the function if this is true
        }
      }
    }
    return "";
  }

  /**
   * Get the handle of the Client Characteristic Configuration descriptor assuming it is located
   * two handles after the handle returned by the "getMyCharacteristicHandle" function. If the
   * characteristic does not have such a descriptor an incorrect value is returned
   * 
   * @param myCharacteristicUUID
   *          16 Bit UUID of the characteristic character digit, example:
   *          "2A00"for Device Name
   * @return "0" if no characteristic can be found or hex format handle of the possible
   *         descriptor
   * @throws NumberFormatException
   *           when the returned handle is not parsable
   */
  public String getMyCharacteristicCCCDHandle(String myCharacteristicUUID) {
    String charHandle = getMyCharacteristicHandle(myCharacteristicUUID);
    int result = 0;
    if (!"".equals(charHandle)) {
      try {
        result = Integer.parseInt(charHandle, 16);
      } catch (NumberFormatException e) {
        LOGGER.error(INVALID_PARAMETER + charHandle);
        throw e;
      }

      // The cap is FFFD so that adding 2 cannot go past FFFF. A negative value can come from a
      // leading minus sign, which parseInt accepts.
      if (result < 0x0000 || result > 0xFFFD) {
        LOGGER.error(INVALID_PARAMETER + charHandle);
        throw new NumberFormatException("Invalid parameter : "
                                        + "characterisitic handle should be between 0 and FFFD");
      }
      result = result + 0x2;
    } else {
      LOGGER.warn("Characteristic not found");
    }
    // Returns lower-case hex without leading zeros, unlike the stored handles: "000E" gives "10".
    // When the characteristic is not found, the result is "0".
    return Integer.toHexString(result);
  }

  /**
   * Generates the JSON serialized string for the class
   * 
   * @return JSON serialized string.
   */
  public String getSerialized() {
    final GsonBuilder builder = new GsonBuilder();
    final Gson gson = builder.create();
    // Static and transient fields are left out, so the output holds the two counters and the
    // services list.
    return gson.toJson(this);
  }

  /**
   * Generates the JSON serialized string for the class (in HUMAN READABLE format)
   * 
   * @return pretty JSON serialized string.
   */
  public String getPrettySerialized() {
    final GsonBuilder builder = new GsonBuilder();
    final Gson gson = builder.setPrettyPrinting().create();
    return gson.toJson(this);
  }

  /**
   * return a list containing all handles of listed in the device
   * 
   * @return array list of numbers that can be found in a hexadecimal string
   */
  public SortedSet<Integer> listHandleInProfile() {
    GATTServices service;
    GATTCharacteristics characteristic;
    int lastHandle = 0;
    Iterator<GATTServices> itServ = servicesList.iterator();
    while (itServ.hasNext()) {
      service = itServ.next();
      // These handles go into the same set that addDescriptor checks. After this call, a
      // descriptor that shares a service or characteristic handle is skipped. End group handles
      // are not added.
      deviceHandleList.add(Integer.parseInt(service.getAttributeHandle(), 16));
      int endGroupHandle = Integer.parseInt(service.getEndGroupHandle(), 16);
      if (endGroupHandle > lastHandle) {
        lastHandle = endGroupHandle;
      }

      Iterator<GATTCharacteristics> itChar;
      itChar = service.getCharacteristicsList().iterator();
      while (itChar.hasNext()) {
        characteristic = itChar.next();
        deviceHandleList.add(Integer.parseInt(characteristic.getCharHandle(), 16));
        deviceHandleList.add(Integer.parseInt(characteristic.getCharValueHandle(), 16));
      }
    }
    // The live set is returned, so changes made by the caller also change which descriptors
    // addDescriptor skips.
    return deviceHandleList;
  }

  /**
   * get the ordered lists of services
   * 
   * @return the services list
   */
  public List<GATTServices> getServices() {
    // The live list is returned, not a copy.
    return servicesList;
  }
}
