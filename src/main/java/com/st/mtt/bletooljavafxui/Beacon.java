/*
 * Holds one beacon's settings and turns them into a payload hex string. Most fields are
 * fixed-length byte arrays: appendWithZero parses them from hex text and convertBytesToHexString
 * shows them again. formatRawBeaconData reads the current fields and picks a layout from
 * beaconType. It lays the bytes into a 255-byte buffer and returns them as hex in reversed byte
 * order. The three inner lists supply the choices: type names, URL prefixes and URL suffixes,
 * where a prefix's or suffix's list index becomes one payload byte. Setters may be called in any
 * order; only the values present when formatRawBeaconData runs matter.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

public final class Beacon {
    static final String ADDR_TYPE_NONE     = "2";
    static final String ADDR_TYPE_PUBLIC   = "0";
    static final String ADDR_TYPE_PRIVATE  = "1";

    private final SupportedBeacon beaconList;
    private final UrlPrefix urlPrefixList;

    /**
     * 0xC8 - 256 = -56, the signed-byte value of 0xC8, so the cast keeps -56 and the payload byte
     * is C8.
     */
    private final static int           DEFAULT_REF_TX_POWER              = 0xC8 - 256;
    private final static byte [] DEFAULT_ADDRESS                       = {0x12,0x34, 0x56, 0x78, (byte)0x9A, (byte)0xAA};
    private final static byte [] DEFAULT_IBEACON_COMPANY_ID            = {0x00,0x30};
    private final static byte [] DEFAULT_IBEACON_UUID                  = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02};
    private final static byte [] DEFAULT_IBEACON_MAJOR                 = {0x00,0x00};
    private final static byte [] DEFAULT_IBEACON_MINOR                 = {0x00,0x00};
    private final static byte [] DEFAULT_EDDY_UID_INSTANCE             = {0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private final static byte [] DEFAULT_EDDY_UID_NAMESPACE            = {0x4F, 0x31, (byte)0xFD, 0x7F, 0x79, (byte)0x9D, (byte)0xD0, (byte)0xA0, (byte)0xC4, (byte)0x94};
    private final static String DEFAULT_EDDY_URL                       = "st.com";
    public static final String IBEACON                        = "iBeacon";
    public static final String EDDYSTONE_UID                  = "Eddystone UID";
    public static final String EDDYSTONE_URL                  = "Eddystone URL";

    private final UrlExpansion urlExpansion;
    private byte           referenceTXPower = (byte) DEFAULT_REF_TX_POWER;
    /**
     * Defaults point at the shared static arrays; no shown code writes into them, because each
     * setter replaces the reference with a fresh array from appendWithZero.
     */
    private byte []        address          = DEFAULT_ADDRESS; 
    private String         addressType      = ADDR_TYPE_NONE; //2: None, 1: Private, 0: Public
    private String         beaconType       = IBEACON;
    private byte []        iBeaconCompanyId   = DEFAULT_IBEACON_COMPANY_ID;
    private byte []        iBeaconUUID        = DEFAULT_IBEACON_UUID;
    private byte []        iBeaconMajor       = DEFAULT_IBEACON_MAJOR;
    private byte []        iBeaconMinor       = DEFAULT_IBEACON_MINOR;
    private byte []        uidInstance        = DEFAULT_EDDY_UID_INSTANCE;
    private byte []        uidNameSpace       = DEFAULT_EDDY_UID_NAMESPACE;
    private String         urlPrefix;
    private String         url                = DEFAULT_EDDY_URL;
    
    public Beacon(){
        urlPrefixList = new UrlPrefix();
        urlExpansion = new UrlExpansion();
        beaconList = new SupportedBeacon();
        // Starts with the first prefix; formatRawBeaconData encodes the prefix by its list index,
        // so urlPrefix must match an entry exactly.
        this.setUrlPrefix((String)urlPrefixList.get(0));
    }
    
    // Getters & Setters:
    public SupportedBeacon getBeaconList(){
        return this.beaconList;
    }
    public UrlPrefix getUrlPrefixList(){
        return this.urlPrefixList;
    }          
    public String getReferenceTXPower(){
        // Returns signed decimal text, e.g. "-56" for the default, not hex.
        return Byte.toString(this.referenceTXPower);
        
    }
    public void  setReferenceTXPower(String referenceTXPower){
        // Accepts decimal text in -128..127 only; anything else makes Byte.parseByte throw
        // NumberFormatException and leaves the old value in place.
        this.referenceTXPower = Byte.parseByte(referenceTXPower);
    }
    
    public String  getAddress(){
        return this.convertBytesToHexString(address);
    }
    public void  setAddress(String addr){
    	// Hex text becomes exactly 6 bytes; appendWithZero pads short input and truncates long
    	// input, and the other byte-array setters work the same way with their own sizes.
    	this.address = appendWithZero(6, addr);
    }
    
    public String  getAddressType(){
        return this.addressType;
    }
    public void  setAddressType(String addressType){
        this.addressType = addressType;
    }
    
    public String  getBeaconType(){
        return this.beaconType;
    }
    public void  setBeaconType(String beaconType){
        this.beaconType = beaconType;
    }
    
    public String  getiBeaconCompanyId(){
        return this.convertBytesToHexString(iBeaconCompanyId);
    }
    public void  setiBeaconCompanyId(String iBeaconCompanyId){
       this.iBeaconCompanyId=appendWithZero(2,  iBeaconCompanyId);
    }
    
    public String  getiBeaconUUID(){
        return this.convertBytesToHexString(iBeaconUUID);
    }
    public void  setiBeaconUUID(String iBeaconUUID){
        this.iBeaconUUID = appendWithZero(16, iBeaconUUID);
    }
    
    public String  getiBeaconMajor(){
        return this.convertBytesToHexString(iBeaconMajor);
    }
    public void  setiBeaconMajor(String iBeaconMajor){
        this.iBeaconMajor = appendWithZero(2, iBeaconMajor);
    }
    
    public String  getiBeaconMinor(){
        return this.convertBytesToHexString(iBeaconMinor);
    }
    public void  setiBeaconMinor(String iBeaconMinor){
        this.iBeaconMinor = appendWithZero(2, iBeaconMinor);
    }
    
    public String  getUidInstance(){
        return this.convertBytesToHexString(uidInstance);
    }
    public void  setUidInstance(String uidInstance){
        this.uidInstance = appendWithZero(6, uidInstance);
    }
    
    public String  getUidNameSpace(){
        return this.convertBytesToHexString(uidNameSpace);
    }
    public void  setUidNameSpace(String uidNameSpace){
        this.uidNameSpace = appendWithZero(10, uidNameSpace);
    }
    
    public String  getUrlPrefix(){
        return this.urlPrefix;
    }
    public void  setUrlPrefix(String urlPrefix){
        this.urlPrefix=urlPrefix;
    }
    
    public String  getUrl(){
        return this.url;
    }
    public void  setUrl(String url){
        this.url=url;
    }
    
    
    // Builds the advertising payload and returns it as a hex string in reversed byte order
    public String           formatRawBeaconData(){
        byte [] preambleUID = {0x03,0x03, (byte)0xAA, (byte)0xFE, 0x00, 0x16, (byte)0xAA, (byte)0xFE};
        // Built from iBeaconCompanyId at call time, so a company id set before the call is picked
        // up.
        byte [] preambleiBeacon = {0x1A, (byte) 0xFF, iBeaconCompanyId[0],iBeaconCompanyId[1], 0x02, 0x15};
        int i, currIndex=0;
        int cnt=0;
        byte [] tmpArray;
        // Fixed 255-byte buffers: content longer than that, such as a very long URL with no known
        // suffix, throws ArrayIndexOutOfBoundsException.
        byte [] preamble = new byte[255];
        byte [] inverted = new byte[255];
        
        if (beaconType.equals(IBEACON)){
            tmpArray = preambleiBeacon;
            for (i=currIndex; i<tmpArray.length+currIndex;i++){
                preamble[i]= tmpArray[i-currIndex];
            }
            currIndex=i;            
        }else{
            tmpArray = preambleUID;
            for (i=currIndex; i<tmpArray.length+currIndex;i++){
                preamble[i]= tmpArray[i-currIndex];
            }
            currIndex=i;
            // cnt counts the bytes after index 4 that go into the length byte written at
            // preamble[4]; it starts at 3 for the last three preamble bytes.
            cnt=3;
            
            if (beaconType.equals(EDDYSTONE_URL)){
                // Frame type byte: 0x10 for URL, 0x00 otherwise, so any non-iBeacon type that is
                // not URL gets the UID value.
                preamble[currIndex]=0x10;
            }else{
                preamble[currIndex]=0x00;
            }
            currIndex++;
            cnt++;

            preamble[currIndex]=this.referenceTXPower;
            currIndex++;
            cnt++;
        }
        
        switch (beaconType){
            case IBEACON :               
               for (i=currIndex; i<this.iBeaconUUID.length+currIndex;i++){
                   preamble[i]= this.iBeaconUUID[i-currIndex];
               }
               currIndex=i;
               
               for (i=currIndex; i<this.iBeaconMajor.length+currIndex;i++){
                   preamble[i]= this.iBeaconMajor[i-currIndex];
               }
               currIndex=i;
               
               for (i=currIndex; i<this.iBeaconMinor.length+currIndex;i++){
                   preamble[i]= this.iBeaconMinor[i-currIndex];
               }   
               currIndex=i;
               // The iBeacon layout ends with the reference TX power after UUID, major and minor,
               // 6 + 16 + 2 + 2 + 1 = 27 bytes in all; cnt is not used in this branch.
               preamble[currIndex]=this.referenceTXPower;
               currIndex++;
               break;
            case EDDYSTONE_UID :
                            
               for (i=currIndex; i<this.uidNameSpace.length+currIndex;i++){
                   preamble[i]= this.uidNameSpace[i-currIndex];
               }
               currIndex=i;
               cnt+=this.uidNameSpace.length;
               for (i=currIndex; i<uidInstance.length+currIndex;i++){
                   preamble[i]= uidInstance[i-currIndex];
               }
               currIndex=i;
               cnt+=uidInstance.length;

               // Two zero bytes follow the namespace and instance.
               preamble[currIndex]=0x00;
               currIndex++;
               cnt++;
               preamble[currIndex]=0x00;
               currIndex++;
               cnt++;
               
               // Overwrites the 0x00 placeholder at index 4 with the counted length: 3 + 1 + 1 +
               // 10 + 6 + 2 = 23, in a 28-byte payload.
               preamble[4]=(byte)cnt;
               
               break;
            case EDDYSTONE_URL :
                // The prefix is encoded as its index in urlPrefixList; a prefix not in the list
                // gives -1, written as 0xFF.
                preamble[currIndex]=(byte) this.urlPrefixList.indexOf(urlPrefix);
                currIndex++;
                cnt++;
               // Splits at the last dot; with no dot the whole URL is copied and the suffix is
               // empty. Each char is cast to byte, so only its low 8 bits are kept.
               int dotIndex = url.lastIndexOf('.') < 0 ? url.length() : url.lastIndexOf('.');
               for (i=currIndex; i<dotIndex+currIndex;i++){
                   preamble[i]= (byte)url.charAt(i-currIndex);
               }

               currIndex+=dotIndex;
               cnt+=dotIndex;
               // A known suffix is sent as one index byte, e.g. "st.com" gives 's', 't', then 0x07
               // for ".com", and cnt ends at 3+1+1+1+2+1 = 9. An unknown suffix such as ".io" or
               // ".com/x" is copied character by character.
               if (-1 != urlExpansion.indexOf(url.substring(dotIndex))){
                   preamble[currIndex]=(byte) urlExpansion.indexOf(url.substring(dotIndex));
                   currIndex++;
                   cnt++;
               }else{
                   for (i=dotIndex;i<url.length();i++){
                       preamble[currIndex]=(byte) url.charAt(i);
                       currIndex++;
                       cnt++;
                   }
               }  
               preamble[4]=(byte)cnt;
               break;
            default: break;
        }
        
        // Reverses the byte order: preamble[0] ends up last, so the output for an iBeacon ends
        // with "FF1A".
        for (i=0; i<currIndex;i++){
            inverted[currIndex-i-1]=preamble[i];
        }
        StringBuilder bld = new StringBuilder();
        for (i=0; i<currIndex; i++)
            bld.append(String.format("%02X",inverted[i]));

        return bld.toString();
    }
    
    
    // Converts a hex string into maxSize bytes, left-padded with zeros
    private byte []appendWithZero(int maxSize, String param){ //TODO: valitate input
     // A null param throws NullPointerException here. Odd-length text gets a leading '0', so "ABC"
     // with maxSize 2 gives {0x0A, 0xBC}.
     int len=param.length();
     String padParam;
     if (0 != len % 2){
         padParam = "0" + param;
         len++;
     }else{
         padParam=param;
     }
     // Over-long input keeps only the leftmost 2*maxSize digits: "12345" with maxSize 2 becomes
     // "012345" and yields {0x01, 0x23}.
     if (len > 2*maxSize){
        len = 2*maxSize;
     }
     byte [] byteArray = new byte[maxSize];
     
     int i;
     // Short input is right-aligned behind zero bytes: "5" with maxSize 2 gives {0x00, 0x05}, and
     // an empty string gives all zero bytes.
     for (i=0; i<maxSize-len/2; i++){
         byteArray[i]=0x00;
     }
     for (int j=0; j<len/2; j++){
         // Each pair of digits forms one byte, high digit first; Character.digit accepts upper-
         // and lower-case hex letters alike.
         byteArray[i+j]  = (byte) ((Character.digit(padParam.charAt(2*j), 16) << 4)+ Character.digit(padParam.charAt(2*j+1), 16));
     }
     return byteArray;
    }          
       
    /**
     * Positions 0..2 hold the three type constants that formatRawBeaconData compares beaconType
     * against.
     */
    public class SupportedBeacon extends ArrayList  
    { 
        public SupportedBeacon(){
            this.add(0, IBEACON);
            this.add(1, EDDYSTONE_UID);
            this.add(2, EDDYSTONE_URL);
        }
    } 
    
    /**
     * A prefix's index here is the byte formatRawBeaconData writes for it, so reordering the
     * entries changes the encoded payload.
     */
    public class UrlPrefix extends ArrayList  
    { 
        public UrlPrefix(){
            this.add(0, "http://www.");
            this.add(1, "https://www.");
            this.add(2, "http://");
            this.add(3, "https://");
        }
        
    } 
    /**
     * A suffix's index is its encoded byte, and lookups need an exact string match, so ".com/" (0)
     * and ".com" (7) are different entries.
     */
    private class UrlExpansion extends ArrayList   
    {
        public UrlExpansion(){
            this.add(0, ".com/");
            this.add(1, ".org/");
            this.add(2, ".edu/");
            this.add(3, ".net/");
            this.add(4, ".info/");
            this.add(5, ".biz/");
            this.add(6, ".gov/");
            this.add(7, ".com");
            this.add(8, ".org");
            this.add(9, ".edu");
            this.add(10, ".net");
            this.add(11, ".info");
            this.add(12, ".biz");
            this.add(13, ".gov");
        }
    }
    private String convertBytesToHexString(byte []byteArray){
        byte [] hexCharList = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46};
        byte [] formatedString = new byte[2*byteArray.length];
        for (int i=0;i<byteArray.length;i++){
            // Each byte gives two characters, high nibble then low nibble; masking with 0xF0 and
            // 0x0F keeps the table index in 0..15 even for negative bytes, e.g. (byte)0x9A gives
            // indices 9 and 10.
            formatedString[2*i]=hexCharList[((byteArray[i] & 0xF0)>>4)];
            formatedString[2*i+1]=hexCharList[(byteArray[i] & 0x0F)];
        }
        
        return (new String(formatedString));
    }
}
