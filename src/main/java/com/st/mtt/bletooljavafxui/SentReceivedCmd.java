package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;
import java.util.List;

class SentReceivedCmd {

    private int number = 0;                             // Number of the command
    private String time;                                // Time when the event occurred
    private String type;                                // Type of event
    private String rawData;                             // Command code in ACI or OCF format
    private String comPort;                             // COM port of the event
    /**
     * Starts as OK until setStatus is called.
     */
    private boolean status = true;                      // Status of the event (TRUE = OK, FALSE = ERROR)
    private ArrayList<AciCmdParam> cmdDetails = new ArrayList<>();
    /**
     * Target of setParameter, setValue, setLiteral and setInfo. Those calls need addCmdDetail to
     * have run first.
     */
    private AciCmdParam currentCmdDetail;               // Current command detail being populated

    // Constructor
    public SentReceivedCmd() {}

    // Getters
    /**
     * Number of the command
     *
     * @return Number of a sent/received command
     */
    public int getNumber() {
        return number;
    }
    
    /**
     * Reception date/time
     *
     * @return Reception date/time for a sent/received
     */
    public String getTime() {
        return time;
    }

    /**
     * Type of a sent/received event (sent, received)
     *
     * @return Type of a sent/received event (sent, received)
     */
    public String getType() {
        return type;
    }

    /**
     * Raw data in ACI or OCF format
     *
     * @return Raw data in ACI or OCF format
     */
    public String getRawData() {
        return rawData;
    }
    
    /**
     * ComPort
     *
     * @return ComPort
     */
    public String getComPort() {
        return comPort;
    }
    
    /**
     * Status of a sent/received event (TRUE = OK, FALSE = ERROR)
     *
     * @return Status of a sent/received event (TRUE = OK, FALSE = ERROR)
     */
    public boolean getStatus() {
        return status;
    }
    
    /**
     * Command details of the event
     *
     * @return list of the command details
     */ 
    public List<AciCmdParam> getCmdDetails() {
        // Returns the live list, so changes made by callers affect this event.
        return cmdDetails;
    }

    // Setters
    /**
     * @param number Sets the number for a sent/received event
     */
    public void setNumber(int number) {
        this.number = number;
    }
    
    /**
     * @param time Sets the time for a sent/received event
     */
    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @param type Sets the type for a sent/received event
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @param comPort Sets the comPort event
     */
    public void setComPort(String comPort) {
        this.comPort = comPort;
    }
    
     /**
     * @param rawData Sets the raw data in ACI or OCF format
     */
    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    /**
     * Adds a new command detail to the current event
     */
    public void addCmdDetail() {
        // Each call starts a new detail. Later setter calls fill only this newest one.
        AciCmdParam cmdDetail = new AciCmdParam();
        cmdDetails.add(cmdDetail);
        currentCmdDetail = cmdDetail;
    }

    /**
     * @param parameter Sets the text parameter for a VS command detail
     */
    public void setParameter(String parameter) {
        currentCmdDetail.setParameter(parameter);
    }

    /**
     * @param value Sets the hexadecimal value of a VS command detail such as
     * ADV len/type/value ...
     */
    public void setValue(String value) {
        currentCmdDetail.setValue(value);
    }
        
    /**
     * @param literal Sets the literal value for a VS command detail such as
     * Advertise
     */
    public void setLiteral(String literal) {
        currentCmdDetail.setLiteral(literal);
    }

    /**
     * @param info Sets the detailed description of some of the VS command
     * details
     */
    public void setInfo(String info) {
        currentCmdDetail.setInfo(info);
    }

    /**
     * @param status Sets the status for a sent/received event
     */
    public void setStatus(String status) {
        // The text is matched as a regular expression against "true", so only the exact lower-case
        // "true" gives OK. "True" or "yes" give ERROR.
        this.status = status.matches(Boolean.toString(true));
    }
}
