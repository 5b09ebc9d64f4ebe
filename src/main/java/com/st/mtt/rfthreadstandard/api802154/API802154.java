/*
 * Reads the 802.15.4 command and event description from the classpath XML 802-15-4-RFAPI.xml with
 * JAXB and settles on one version at construction. After that it serves raw command text and
 * decodes device output one line at a time. decodAPIResp is called once per received line and
 * fills a single reused ResponseCLI. A line that matches an event name becomes the echo and loads
 * that event's response templates and fields, later lines that match a template become result
 * maps, and a line containing Done marks the response complete. The next decodAPIResp call after
 * completion resets the ResponseCLI in place.
 */
package com.st.mtt.rfthreadstandard.api802154;

import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.rfapi.Cmd;
import com.st.mtt.rfthreadstandard.rfapi.Elements;
import com.st.mtt.rfthreadstandard.rfapi.ErrorValue;
import com.st.mtt.rfthreadstandard.rfapi.Event;
import com.st.mtt.rfthreadstandard.rfapi.EventFields;
import com.st.mtt.rfthreadstandard.rfapi.Field;
import com.st.mtt.rfthreadstandard.rfapi.Version;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class API802154 implements API {

    private static final Logger LOGGER = LogManager.getLogger(API802154.class.getName());

    /**
     * Root of the unmarshalled XML; it stays null when the file is missing or cannot be parsed,
     * and the command and event lists then stay null too.
     */
    protected Elements apiRF802154;

    private boolean versionSupported;
    /**
     * Set by checkVersion; a command or event is used only when its version number is a substring
     * of this value.
     */
    private String versionNB;
    private String eventType;
    /**
     * Set by checkEvent when a Done line arrives; while it is true no new echo is accepted, and
     * the next decodAPIResp call clears it.
     */
    private boolean respComplete = false;

    private static final String ECHO = "Echo";
    private static final String RESPONSE = "Response";
    private static final String DONE = "Done";

    private ResponseCLI respCli = new ResponseCLI();
    /**
     * EVENT_RAW templates of the last echoed event; later lines are decoded against these
     * templates.
     */
    private List<String> listOfResponse = null;
    private EventFields eventFields = null;

    private List listOfCommands;
    private List listOfEvents;

    private static final String NAME_OF_SOURCE_FILE = "802-15-4-RFAPI.xml";
    private static final String SEPARATOR = ";";
    private static final String ERROR_MSG_NOT_FOUND = "Error message not found";
    private static final String INVALID_COMMAND = "Invalid command";
    private static final String RESULT = "Result";

    public API802154(String version) {

        try {
            JAXBContext jc = JAXBContext.newInstance("com.st.mtt.rfthreadstandard.rfapi");
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            ClassLoader classLoader = this.getClass().getClassLoader();
            URL url = classLoader.getResource(NAME_OF_SOURCE_FILE);
            if (url != null) {

                LOGGER.info("XML used : " + url.getPath());
                apiRF802154 = (Elements) unmarshaller.unmarshal(url);

                checkVersion(version);
                listOfCommands = apiRF802154.getCommands().getCmd();
                listOfEvents = apiRF802154.getEvents().getEvent();

            } else {
                LOGGER.error("XML file not found " + NAME_OF_SOURCE_FILE);
            }

        } catch (JAXBException ex) {
            LOGGER.error("RFAPI802154 - unmarshaling RFAPI802154 API issue" + ex);
        }
    }

    @Override
    public String getAPIVersion() {

        if (isVersionSupported() == true) {
            return versionNB;
        } else {
            return null;
        }
    }

    /**
     * Returns the raw text of the first command whose ID equals commandID exactly and whose
     * version number occurs in versionNB, skipping matches that have no raw text; returns null
     * when there is none.
     */
    @Override
    public String getAPIRaw(String commandID) {
        String cmdRaw;

        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext()) {
            Cmd cmd;
            cmd = it.next();
            {
                if (versionNB.contains(cmd.getVersionNB()) && commandID.equals(cmd.getCMDID())) {
                    cmdRaw = cmd.getCMDRAW();
                    if (cmdRaw != null) {
                        return cmdRaw;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public ResponseCLI decodAPIResp(String eventFromDevice) {

        // The reset happens on the call after Done, not on Done itself, so the completed response
        // stays readable until the next line arrives.
        if (respComplete) {
            respComplete = false;
            respCli.respReset();

            eventType = ECHO;
        }
        if (listOfResponse != null) {
            Iterator<String> itResp = listOfResponse.iterator();
            while (itResp.hasNext()) {
                String resp = itResp.next();
                // Matches on the line's text before the first colon, so a line Result:[0] matches
                // every template containing Result, and each match appends its own map.
                if (resp.contains(eventFromDevice.split(":")[0])) {

                    createResp(resp, eventFromDevice);
                }
            }
        }

        Iterator<Event> it = listOfEvents.iterator();
        while (it.hasNext()) {
            final Event evtFromStandard = it.next();
            //we search in the list of events corresponding to the current Verion of API and after the expected event and we create the ResponseCli in function of the raw event 
            if (versionNB.contains(evtFromStandard.getVersionNB())) {

                checkEvent(eventFromDevice, evtFromStandard);
            }
        }

        return respCli;
    }

    public boolean isVersionSupported() {

        return this.versionSupported;
    }

    public String getEventType() {

        return eventType;
    }

    @Override
    public boolean isRespComplete() {
        return this.respComplete;
    }

    @Override
    public void terminate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Walks a flat list of JAXB elements and returns the CMD_RAW value once a CMD_ID equal to
     * commandID (ignoring case) and a non-empty CMD_RAW have both been seen, in either order;
     * returns null if the list ends first.
     */
    private String getRaw(List nodes, String commandID) {

        Boolean cmdFound = false;
        String cmdRaw = "";

        for (Object o : nodes) {
            if (o instanceof JAXBElement) {
                String element = ((JAXBElement) o).getName().getLocalPart();
                String value = ((JAXBElement) o).getValue().toString();
                if ("CMD_ID".equalsIgnoreCase(element) && commandID.equalsIgnoreCase(value)) {
                    cmdFound = true;
                }
                if ("CMD_RAW".equalsIgnoreCase(element)) {
                    cmdRaw = value;
                }
                if (!"".equalsIgnoreCase(cmdRaw) && cmdFound) {

                    return cmdRaw;
                }
            }

        }
        return null;

    }

    /**
     * Takes the text before the first semicolon and accepts each listed version number it
     * contains, so the last match in the XML wins: input 1.2;x with entries 1 and 1.2 keeps 1.2.
     * versionNB stays null when nothing matches.
     */
    private void checkVersion(String version) {
        String apiVersion = version.split(SEPARATOR)[0];
        List listOfVersions = apiRF802154.getVersions().getVersion();
        Iterator<Version> it = listOfVersions.iterator();
        versionSupported = false;
        while (it.hasNext()) {
            final Version v = it.next();

            if (apiVersion.contains(v.getVersionNB())) {
                this.versionSupported = true;
                this.versionNB = v.getVersionNB();
            }
        }
    }

    /**
     * Echo elements are null when the line is exactly the event name. When the line contains ': ',
     * they are the text between the first and second ': ', so panid: 0x1234 gives [0x1234].
     * Otherwise they are the words after the first space, so channel 11 gives [11].
     */
    private void createEchoResp(String nameOfEcho, String echoEvent) {
        List<String> elements = new LinkedList<>();

        respCli.setEchoName(nameOfEcho);
        if (echoEvent.equals(nameOfEcho)) {
            respCli.setEchoElements(null);
        } else {
            if (echoEvent.contains(": ")) {
                elements.add(echoEvent.split(": ")[1]);
                respCli.setEchoElements(elements);
            } else {
                String[] tabOFElements = echoEvent.split(" ");
                for (int i = 1; i < tabOFElements.length; i++) {
                    elements.add(tabOFElements[i]);
                }
                respCli.setEchoElements(elements);
            }
        }
    }

    /**
     * For lines containing :[, the verdict is the line's text before the first colon. The key is
     * the template's text between its first and second colon with [, ] and % removed, and the
     * value is the same slice of the line without brackets. So template Result:[%Result%] and line
     * Result:[0] give {Result=0}. Any other line is stored whole as a key with an empty value.
     */
    private void createResp(String resp, String RespEvent) {
        eventType = RESPONSE;
        HashMap<String, String> myHashMap = new HashMap<>();

        if (RespEvent.contains(":[")) {

            String verdictName = RespEvent.split(":")[0];
            String key = resp.split(":")[1].replace("[", "").replace("]", "").replace("%", "").replace("]%", "");

            //verify if the result is not found and try to find the verdict
            myHashMap.put(key, RespEvent.split(":")[1].replace("[", "").replace("]", ""));
            respCli.setResponseCli(myHashMap);

            setError(resp, myHashMap, verdictName);
        } else {

            myHashMap.put(RespEvent, "");
            respCli.setResponseCli(myHashMap);
        }
    }

    /**
     * A line matches an event when its text before the first ': ', or before the first space,
     * equals the event name's text before ': '. A match is taken only while respComplete is false;
     * it fills the echo, id, description and templates, and an event named Invalid command is
     * marked as a failure. Otherwise a line with Done anywhere completes the response.
     */
    private void checkEvent(String eventFromDevice, Event evnetFromStandard) {
        if (!respComplete && (eventFromDevice.split(": ")[0].equals(evnetFromStandard.getEVENTNAME().split(": ")[0]) || eventFromDevice.split(" ")[0].equals(evnetFromStandard.getEVENTNAME().split(": ")[0]))) {

            listOfResponse = new LinkedList<>();
            createEchoResp(evnetFromStandard.getEVENTNAME(), eventFromDevice);

            this.respCli.setId(evnetFromStandard.getEVENTID());
            this.respCli.setDescription(evnetFromStandard.getEVENTDESC());
            this.respCli.setRaw(evnetFromStandard.getEVENTRAW());
            this.eventType = ECHO;

            this.listOfResponse = evnetFromStandard.getEVENTRAW();
            this.eventFields = evnetFromStandard.getEventFields();

            if (INVALID_COMMAND.equalsIgnoreCase(evnetFromStandard.getEVENTNAME())) {
                respCli.setErrorMessage(INVALID_COMMAND);
                respCli.setSuccess(false);
            }
        } else {
            if (eventFromDevice.contains(DONE)) {
                this.respComplete = true;
                this.eventType = DONE;
            }
        }
    }

    /**
     * Runs only when the map has a value under the verdict name, that is, when the template key
     * equals the line's prefix. With no matching error value, the not-found message is recorded
     * but success is set to true.
     */
    private void setError(String resp, HashMap result, String nameOfVerdict) {

        if (result.get(nameOfVerdict) != null) {

            Map errorValues = new HashMap<String, String>();
            Iterator<Field> it = this.eventFields.getField().iterator();
            while (it.hasNext()) {
                final Field field = it.next();

                if (RESULT.equalsIgnoreCase(field.getFIELDNAME())) {

                    boolean errorFound = getResultError(field.getErrorValue(), result, nameOfVerdict);
                    if (!errorFound) {
                        this.respCli.setErrorMessage(ERROR_MSG_NOT_FOUND);
                        this.respCli.setSuccess(true);
                    }
                }
            }
        }
    }

    /**
     * The first error value equal to the verdict, ignoring case, sets the message, and
     * Boolean.valueOf turns its status into success, so any text other than true means failure.
     */
    private boolean getResultError(List errorValues, HashMap result, String nameOfVerdict) {

        Iterator<ErrorValue> it = errorValues.iterator();
        while (it.hasNext()) {
            final ErrorValue errorValue = it.next();

            if (((String) result.get(nameOfVerdict)).equalsIgnoreCase(errorValue.getValue())) {

                this.respCli.setErrorMessage(errorValue.getERRORMSG());
                this.respCli.setSuccess(Boolean.valueOf(errorValue.getERRORSTATUS()));
                return true;
            }
        }
        return false;
    }
}
