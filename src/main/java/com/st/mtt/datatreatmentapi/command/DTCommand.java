package com.st.mtt.datatreatmentapi.command;

import com.st.mtt.datatreatmentapi.exception.DTException;

import java.util.ArrayList;
import java.util.List;

/**
 * DTCommand represents a command that a plugin offers and executes.<br>
 * The plugin's commands are templates: a command is sent as a
 * {@link #clone() clone} whose parameters are then updated.<br>
 * The plugin completes it once, with {@link #setResult(String) setResult} or
 * {@link #sendError(String) sendError}, which call the result listeners
 * synchronously in the caller's thread.<br>
 * On success the error is null; on error the result is "ERROR".<br>
 *
 */
public class DTCommand {

    /**
     * Command result types.<br>
     */
    public enum ResultType {
        TEXT
    }
    private static final String ERROR = "ERROR";
    private final String commandIdentifier; // identifier of the command
    private final String description;   // description of the command (used only to be displayed)
    private final ResultType resultType;    // type of the result
    private final ArrayList<DTCmdParameter> parameters; // own copies of the parameters
    private final ArrayList<DTCommandResultEventListener> resultListeners;  // result listeners
    private String pluginName = "";   // name of the plugin that handles the command (used only to be displayed)
    private boolean completed;  // true once the result or the error is set
    private String result;
    private String error;

    //======================================================================
    // constructors
    /**
     * Construct a command with its ID and parameters.<br>
     * The parameters are copied, so that commands built from the same
     * parameter objects do not share their values.<br>
     *
     * @param id identifier of the command
     * @param description description of the command
     * @param t type of the result
     * @param params parameters of the command
     */
    public DTCommand(String id, String description, ResultType t, List<DTCmdParameter> params) {
        commandIdentifier = id;
        this.description = description;
        resultType = t;
        parameters = new ArrayList<>();
        for (DTCmdParameter p : params) {
            parameters.add(new DTCmdParameter(p.getName(), p.type, p.getValue()));
        }
        resultListeners = new ArrayList<>();
    }

    /**
     * Construct a command without parameters.<br>
     *
     * @param id identifier of the command
     * @param description description of the command
     * @param t type of the result
     */
    public DTCommand(String id, String description, ResultType t) {
        this(id, description, t, new ArrayList<>());
    }

    /**
     * Get the identifier of the command.<br>
     *
     * @return DTCommand identifier
     */
    public String getId() {
        return commandIdentifier;
    }

    /**
     * Sets the plugin name.
     *
     * @param pluginName the pluginName to set
     */
    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    //======================================================================
    // parameters
    /**
     * @return the parameters of the command
     */
    public List<DTCmdParameter> getParameters() {
        return parameters;
    }

    /**
     * Get the value of a parameter.<br>
     *
     * @param name name of the parameter
     *
     * @return the value of the first parameter of that name, or null if the
     * command has no such parameter
     */
    public String getParameterValue(String name) {
        for (DTCmdParameter p : parameters) {
            if (p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }

    /**
     * Set the value of every parameter of that name (none if the command has
     * no such parameter).<br>
     *
     * @param name name of the parameter
     * @param value value to set
     */
    public void updateParameterValue(String name, String value) {
        for (DTCmdParameter p : parameters) {
            if (p.getName().equals(name)) {
                p.setValue(value);
            }
        }
    }

    //======================================================================
    // result
    /**
     * Complete the command with its result and call the result
     * listeners.<br>
     *
     * @param result result of the command
     *
     * @exception DTException if the command is already completed
     */
    public void setResult(String result) {
        complete(result, null);
    }

    /**
     * Complete the command with an error and call the result listeners; the
     * result is then "ERROR".<br>
     *
     * @param error description of the error
     *
     * @exception DTException if the command is already completed
     */
    public void sendError(String error) {
        complete(ERROR, error);
    }

    private void complete(String result, String error) {
        if (completed) {
            throw new DTException("command " + commandIdentifier + " is already completed");
        }
        completed = true;
        this.result = result;
        this.error = error;
        DTCommandResultEvent e = new DTCommandResultEvent(this);
        for (DTCommandResultEventListener l : resultListeners) {
            l.dtCommandResult(e);
        }
    }

    /**
     * @return the result of the command ("ERROR" on error)
     */
    public String getResult() {
        return result;
    }

    /**
     * @return the error of the command (null on success)
     */
    public String getError() {
        return error;
    }

    /**
     * Add a result listener to the command.
     *
     * @param lis result listener
     */
    public void addCommandEventListener(DTCommandResultEventListener lis) {
        resultListeners.add(lis);
    }

    /**
     * Copy the command to send it: the parameters are copied, the result
     * listeners are kept, and the copy is not completed.<br>
     *
     * @return a copy of this DTCommand.
     */
    @Override
    public DTCommand clone() {
        DTCommand tmp = new DTCommand(commandIdentifier, description, resultType, parameters);
        tmp.pluginName = pluginName;
        tmp.resultListeners.addAll(resultListeners);
        return tmp;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (!pluginName.isEmpty()) {
            sb.append(pluginName).append(":");
        }
        sb.append("DTCommand ").append(commandIdentifier).append("[");
        for (DTCmdParameter p : parameters) {
            sb.append(p.getName()).append(":").append(p.getValue()).append(",");
        }
        if (!parameters.isEmpty()) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("] result:").append(result).append(" error:").append(error);
        return sb.toString();
    }
}
