/*
 * Holds one queued command: an enum constant naming it plus optional raw parameter bytes, which
 * ACI reads back through getCommand and getParameters to build the HCI frame.
 */
package com.st.mtt.bletoolaciprotocol;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An ACI command (Intermediate command) is composed by two parts: 
 * A command (or an Enumeration of the command) and parameter (of this command)  
 */
public class AciCmd {
    
    private static final Logger logger = LogManager.getLogger(AciCmd.class.getName());
    
    private  byte[] param;
    private  List paramTab;
    private  Enum cmd;

    /**
     * cmd must be non-null, because the debug log dereferences it; param is stored as given, not
     * copied.
     */
    public AciCmd(Enum cmd, byte[] param) {
        this.cmd=cmd;
        this.param=param;
        logger.debug("Type of enum: " + cmd.getDeclaringClass());
    }
	
    /**
     * For commands without parameters; getParameters then returns null.
     */
    public AciCmd(Enum cmd) {
        this.cmd=cmd;
        this.param=null;
        logger.debug("Type of enum: " + cmd.getDeclaringClass());
    }
    
    public Enum getCommand(){return cmd;}
    public byte[] getParameters(){return param;}
    public List getParametersTab(){return paramTab;}
    public String getName() { return cmd.toString();}
    
    /**
     * Chooses the enum type by its class's simple name and casts to call that type's getName();
     * for any other enum the result stays cmd.toString() and only a debug line is logged.
     */
    public String getAlias(){
        String value = cmd.toString();
        switch(cmd.getClass().getSimpleName()){
            case "EGAPCmd" :
                value = ((EGAPCmd)cmd).getName();
                break;
            case "EHalCmd": 
                value = ((EHalCmd)cmd).getName();
                break;
            case "EHciCmd":
                value = ((EHciCmd)cmd).getName();
                break;
            case "EGATTCmd":
                value = ((EGATTCmd)cmd).getName() ;
                break;
            case "EL2CAPCmd":
                value= ((EL2CAPCmd)cmd).getName();
                break;
            default:
                logger.debug(cmd.getClass().getSimpleName() + " - Command class name unknow");
        }
	return value;
    }
}
