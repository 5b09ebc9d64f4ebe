/*
 * Builds the fixed list of display labels for one advertising setting. The constructor matches the
 * given setting name against the five name constants and fills the list with that setting's
 * choices in order, prefixing each label with its hex code where one exists. An unrecognised name
 * only logs a message and leaves the list empty.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class AdvParams extends ArrayList<String> {

    public static final Logger LOGGER = LogManager.getLogger(AdvParams.class.getName());

    /**
     * Callers pass these names to the constructor, and the switch compares them by string
     * equality, so spelling and case must match exactly; a null name throws NullPointerException.
     */
    public static final String ROLE_PARAM = "Role";
    public static final String DISCOVERY_MODE_PARAM = "Discovery mode";
    public static final String ADV_TYPE_PARAM = "Adv type";
    public static final String POLICY_FILTER_PARAM = "Policy filter";
    public static final String OWN_ADDRESS_PARAM = "Own address";

    public AdvParams(String param) {

        switch (param) {
            case ROLE_PARAM:
                this.setRole();
                break;
            case DISCOVERY_MODE_PARAM:
                this.setDiscoveryMode();
                break;
            case ADV_TYPE_PARAM:
                this.setAdvTYPE();
                break;
            case POLICY_FILTER_PARAM:
                this.setPolicyFilter();
                break;
            case OWN_ADDRESS_PARAM:
                this.setOwnAddress();
                break;
            default:
                LOGGER.info("Unknow param in this AdvParams");
                break;
        }
    }

    private void setRole() {
        // Clearing first keeps the list to this setting's labels alone.
        if (!this.isEmpty()) {
            this.clear();
        }
        // Role codes are single bits, so index i holds code 1 shifted left by i; index 2 gives
        // 0x04, Central.
        add(0, "0x01 - Peripheral");
        add(1, "0x02 - Broadcaster");
        add(2, "0x04 - Central");
        add(3, "0x08 - Observer");
    }

    private void setDiscoveryMode() {
        if (!this.isEmpty()) {
            this.clear();
        }
        add(0, "General Discoverable mode");
    }

    private void setAdvTYPE() {
        if (!this.isEmpty()) {
            this.clear();
        }
        // Here the index equals the code, so index 3 is 0x03.
        add(0, "0x00 - ADV_IND (Connectable undirected advertising)");
        add(1, "0x01 - ADV_DIRECT_IND (Connectable directed advertising)");
        add(2, "0x02 - ADV_SCAN_IND (Scannable undirected advertising)");
        add(3, "0x03 -  ADV_NONCONN_IND (Non connectable undirected advertising)");
    }

    private void setPolicyFilter() {
        if (!this.isEmpty()) {
            this.clear();
        }
        add(0, "0x00 - Advertising filter policy: not applicable " +
                "(the value of Advertising_Filter_Policy parameter is not used inside the Stack)");
    }

    private void setOwnAddress() {
        if (!this.isEmpty()) {
            this.clear();
        }
        // As with the advertising types, the position matches the code, so index 2 is 0x02.
        add(0, "0x00 - Public Device Address");
        add(1, "0x01 - Random Device Address");
        add(2, "0x02 - Resolvable Private Address");
        add(3, "0x03 - Non Resolvable Private Address");
    }
}
