package com.st.mtt.bletoolaciprotocol;

/**
 * 
 * Version class
 *
 */
public class Version
{
    
    /**
     * Unknown BlueST version
     */
    public final static Version UNKNOWN = new Version(0b0);
    /**
     * BlueST version v1.y.z
     */
    public final static Version BLE_STACK_V1 = new Version(0b1);
    /**
     * BlueST version v2.y.z
     */
    public final static Version BLE_STACK_V2 = new Version(0b10);
    /**
     * BlueST version v3.y.z
     */
    public final static Version BLE_STACK_V3 = new Version(0b100);
    /**
     * Latest BlueST version
     */
    public final static Version BLE_STACK_VLAST = BLE_STACK_V3;
    /**
     * BlueST version v1.y.z or v2.y.z
     */
    public final static Version BLE_STACK_V1_V2 = new Version(BLE_STACK_V1.getValue() | BLE_STACK_V2.getValue());
    /**
     * BlueST version v2.y.z or v3.y.z
     */
    public final static Version BLE_STACK_V2_V3 = new Version(BLE_STACK_V2.getValue() | BLE_STACK_V3.getValue());
    /**
     * BlueST version v1.y.z or v2.y.z or v3.y.z
     */
    public final static Version BLE_STACK_V1_V2_V3 = new Version(BLE_STACK_V1.getValue() | BLE_STACK_V2.getValue() | BLE_STACK_V3.getValue());

    /**
     * Version 
     */
    private final int value;
    
    /**
     * construct from an int
     * @param value of the version
     */
    public Version(int value){
        super();
        // Each bit stands for one stack major version. A value with several bits set covers each
        // of those versions.
        this.value = value;
    }
    /**
     * get the version as an int
     * @return value of the version
     */
    public int getValue() {
        return value;
    }

    /**
     * Check the version compatibility
     * @param thatVers version to be checked
     * @return define whether a version is compatible
     */
    public boolean isCompatible(Version thatVers) {
        // Two versions are compatible when they share a bit, or when either side is null or 0
        // (unknown). V1_V2 (0b011) and V2_V3 (0b110) share 0b010 and match, while V1_V2 and V3
        // (0b100) do not. UNKNOWN is compared by value, so any Version(0) counts as unknown.
        return ((thatVers == null) || 
                (thatVers.getValue() == UNKNOWN.getValue()) ||
                (this.value == UNKNOWN.getValue()) ||
                ((this.value & thatVers.getValue()) != 0));
    }

    @Override
    public String toString() {
        return "Version{" +
                this.value +
                '}';
    }
}
