package com.st.mtt.bletoolgenericui;

import com.st.mtt.datatreatmentapi.command.DTCmdParameter;
import com.st.mtt.datatreatmentapi.command.DTCommand;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEvent;
import com.st.mtt.datatreatmentapi.command.DTCommandResultEventListener;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *Implements callback for data treatment response message handling
 */
public class CommandListener {
	
	// Logger
	private static final Logger logger = LogManager.getLogger(CommandListener.class.getName());

	// Model description
	private final Model genericModel;
	
	// Command result callback
	DTCommandResultEventListener myResultListener;

	/**
	 * Constructs a CommandListener
	 * @param model
	 */
	public CommandListener(Model model) {
		
		// Get the model object
		this.genericModel = model;
		
		// Allocate a new result listener
		myResultListener = new ResultListener();
	}

	/**
	 * Inner class to handle a command result
	 */
	public class ResultListener implements DTCommandResultEventListener{
		
		/**
		 * The result event is handled and updates the model description
		 * @param event command result
		 */
		public void dtCommandResult(DTCommandResultEvent event){
			String comPort = "";
			// The event source is assumed to be a DTCommand; any other source throws
			// ClassCastException.
			String commandName = ((DTCommand)(event.getSource())).getId();
			String commandResult = "";
			String error = "";
			
			// These values are passed to the model as they are, so they may be null.
			commandResult = ((DTCommand)(event.getSource())).getResult();
			error = ((DTCommand)(event.getSource())).getError();
			
			// Get the com port from the result event if available
			List<DTCmdParameter> params = ((DTCommand)(event.getSource())).getParameters();
			// If several parameters are named "COM PORT", the last one wins. With none, comPort
			// stays empty.
			for(DTCmdParameter param : params){
				if (param.getName().equals("COM PORT")){
					comPort=param.getValue();
				}
			}
			
			// Store the verdict
			genericModel.setCommandResult(CommandType.getEnum(commandName), commandResult, comPort, error);

			logger.info("Command Result received for command" + ((DTCommand)(event.getSource())).getId());
		}
	}

}
