/*
 * Loads an OpenThread command catalogue from XML with JAXB and answers command lookups against it.
 * The constructor reads the file from the directory named by the BackupPath system property if it
 * is readable, otherwise from a classpath resource, then picks an active version and its base
 * version. Every lookup (getOtCmd, getSubCommandList, findBestCmdMatch) prefers commands whose
 * version string is contained in the active version and falls back to the base version.
 * updateParameterValue stores parameter values on the loaded commands, and terminate writes the
 * whole tree back to the BackupPath directory, which the next local load reads.
 */
package com.st.mtt.rfthreadstandard.apiopenthread;

import com.st.mtt.rfthreadstandard.api.API;
import com.st.mtt.rfthreadstandard.api802154.ResponseCLI;
import com.st.mtt.rfthreadstandard.rfapi.Cmd;
import com.st.mtt.rfthreadstandard.rfapi.Elements;
import com.st.mtt.rfthreadstandard.rfapi.Param;
import com.st.mtt.rfthreadstandard.rfapi.Version;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class APIOpenThread implements API
{

    private static final Logger LOGGER = LogManager.getLogger(APIOpenThread.class.getName());
    private static final String CONTEXT_PATH = "com.st.mtt.rfthreadstandard.rfapi";

    /**
     * Root of the unmarshalled catalogue; it holds both the version list and the command list, and
     * it is what terminate marshals.
     */
    protected Elements apiOpenThreadElements;

    /**
     * True only when the version passed to the constructor matched a catalogue entry; a default
     * version can still fill versionNB while this stays false.
     */
    private boolean versionSupported;
    private String versionNB;
    private String versionBaseNB;

    /**
     * Commands taken from the loaded catalogue; it is only assigned after a successful load, and
     * every lookup iterates it.
     */
    private List listOfCommands;

    private static final String NAME_OF_THREAD_XML_FILE = "openthreadapi.xml";
    private static final String BACKUP_PATH = "BackupPath";
    private static final String SEPARATOR = ";";

    public APIOpenThread(String version)
    {

        // The || short-circuits, so the classpath copy is read only when the local file is
        // missing, unreadable or fails to unmarshal.
        if (Boolean.TRUE == openXmlFromLocalFile() || Boolean.TRUE == openXmlFromJar())
        {
            // The version must be resolved before any lookup, because all command matching
            // compares against versionNB and versionBaseNB.
            checkVersion(version);
            listOfCommands = apiOpenThreadElements.getCommands().getCmd();
        } else
        {
            LOGGER.error("XML file not found");
        }
    }

    private boolean openXmlFromJar()
    {
        boolean success = false;
        try
        {

            JAXBContext jc = JAXBContext.newInstance(CONTEXT_PATH);
            Unmarshaller unmarshaller = jc.createUnmarshaller();

            ClassLoader classLoader = this.getClass().getClassLoader();
            // The resource is looked up by bare name, so it must sit at the classpath root.
            URL url = classLoader.getResource(NAME_OF_THREAD_XML_FILE);
            if (url != null)
            {

                LOGGER.info("XML used : " + url.getPath());
                apiOpenThreadElements = (Elements) unmarshaller.unmarshal(url);
                success = true;
            } else
            {
                LOGGER.error("XML file not found " + NAME_OF_THREAD_XML_FILE);
            }

        } catch (JAXBException ex)
        {
            LOGGER.error("OpenThread - unmarshaling OpenThread API issue" + ex);
        }
        return success;
    }

    private boolean openXmlFromLocalFile()
    {
        boolean success = false;
        Path backupFilePath = Paths.get(System.getProperty(BACKUP_PATH), NAME_OF_THREAD_XML_FILE);
        File xmlFile = new File(backupFilePath.toString());
        // A missing or unreadable file returns false, which lets the constructor fall through to
        // the classpath copy.
        if (xmlFile.canRead())
        {
            try
            {
                JAXBContext jc = JAXBContext.newInstance(CONTEXT_PATH);
                Unmarshaller unmarshaller = jc.createUnmarshaller();

                LOGGER.info("Local XML used : " + xmlFile.getName());
                apiOpenThreadElements = (Elements) unmarshaller.unmarshal(xmlFile);
                success = true;
            } catch (JAXBException ex)
            {
                LOGGER.error("OpenThread - unmarshaling local OpenThread xml issue" + ex);
            }
        } else
        {
            LOGGER.info("Local XML file not found " + NAME_OF_THREAD_XML_FILE);
        }
        return success;
    }

    @Override
    public String getAPIVersion()
    {

        // Returns null whenever the requested version was not found, even if a default version is
        // being used for lookups.
        if (isVersionSupported())
        {
            return versionNB;
        } else
        {
            return null;
        }
    }

    @Override
    public String getAPIRaw(String commandID)
    {
        Cmd cmd = getOtCmd(commandID);
        // Uses the same active-then-base version preference as getOtCmd; null when no command has
        // that exact name.
        return (cmd == null) ? null : cmd.getCMDRAW();
    }

    /**
     * OpenThread responses are not decoded.
     *
     * @param eventFromDevice ignored
     * @throws UnsupportedOperationException always
     */
    @Override
    public ResponseCLI decodAPIResp(String eventFromDevice)
    {
        throw new UnsupportedOperationException("Not supported for thread.");

    }

    public boolean isVersionSupported()
    {

        return this.versionSupported;
    }

    private void checkVersion(String version)
    {
        // Only the text before the first ";" is compared; for example "1.2.3;extra" becomes
        // "1.2.3", which a catalogue entry "1.2" matches because the test is contains, not equals.
        String apiVersion = version.split(SEPARATOR)[0];
        List listOfVersions = apiOpenThreadElements.getVersions().getVersion();
        Iterator<Version> it = listOfVersions.iterator();
        versionSupported = false;
        // There is no break, so when several entries match, the last one in the list decides
        // versionNB and versionBaseNB.
        while (it.hasNext())
        {
            final Version v = it.next();

            if (apiVersion.contains(v.getVersionNB()))
            {
                this.versionSupported = true;
                this.versionNB = v.getVersionNB();
                this.versionBaseNB = v.getBaseVersion();
            }
        }
        if (!versionSupported)
        {
            // Fallback: the last entry marked defaultVersion "true" supplies the versions, but
            // versionSupported stays false.
            it = listOfVersions.iterator();
            while (it.hasNext())
            {
                final Version v = it.next();
                if ("true".equals(v.getDefaultVersion()))
                {
                    this.versionNB = v.getVersionNB();
                    this.versionBaseNB = v.getBaseVersion();
                }
            }
        }
    }

    /**
     * Returns the sorted, distinct next words after baseCommand; for example with base "ifconfig"
     * and commands "ifconfig up" and "ifconfig down" the result is ["down", "up"]. Requiring
     * baseCommand plus a space excludes the base name itself and names like "ifconfigx", while an
     * empty base accepts every command.
     */
    public List<String> getSubCommandList(String baseCommand)
    {

        HashMap<String, Cmd> buildList = new HashMap<>();
        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext())
        {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();
            if (versionNB != null && versionNB.contains(cmd.getVersionNB())
                    && cmdName.startsWith(baseCommand) && (cmdName.startsWith(baseCommand + " ") || "".equals(baseCommand))
                    )
            {
                buildList.put(cmdName, cmd);
            }
        }

        it = listOfCommands.iterator();
        while (it.hasNext())
        {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();
            if (versionBaseNB != null && versionBaseNB.contains(cmd.getVersionNB())
                    && cmdName.startsWith(baseCommand) && (cmdName.startsWith(baseCommand + " ") || "".equals(baseCommand))
                    )
            {
                // putIfAbsent keeps the active-version command when both versions define the same
                // name.
                buildList.putIfAbsent(cmdName, cmd);
            }
        }

        // The set collapses names sharing a next word, such as "ip addr add" and "ip addr del"
        // under base "ip".
        HashSet<String> filteredList = new HashSet<>();
        for (Map.Entry<String, Cmd> e : buildList.entrySet())
        {
            // Commands with an empty raw string are left out of the result.
            if (!e.getValue().getCMDRAW().isEmpty())
            {
                filteredList.add(extractSubcommand(baseCommand, e.getKey()));
            }
        }

        List<String> returnList = new ArrayList<>();
        for (String subCmd : filteredList)
        {
            returnList.add(subCmd);
        }
        // Sorting gives a stable order, since HashSet iteration order is undefined.
        Collections.sort(returnList);
        return returnList;
    }

    /**
     * Strips the request prefix, trims, then cuts at the next space: base "ip" with "ip addr add"
     * gives " addr add", then "addr add", then "addr".
     */
    private String extractSubcommand(String requestCommand, String candidateCommand)
    {
        String cmdName = candidateCommand.substring(requestCommand.length());
        cmdName = cmdName.trim();
        int separatorPosition = cmdName.indexOf(' ');
        if (separatorPosition > 0)
        {   // shorten the command name to the next whitespace
            cmdName = cmdName.substring(0, separatorPosition);
        }
        return cmdName;
    }

    /**
     * Exact-name match; the first command in list order for the active version wins, and the base
     * version is searched only when none was found.
     */
    public Cmd getOtCmd(String name)
    {
        Cmd returnCmd = null;
        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext())
        {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();
            if (versionNB != null && versionNB.contains(cmd.getVersionNB())
                    && cmdName.equals(name)
                    )
            {
                returnCmd = cmd;
                break;
            }
        }
        if (returnCmd == null)
        {
            it = listOfCommands.iterator();
            while (it.hasNext())
            {
                Cmd cmd = it.next();
                String cmdName = cmd.getCMDNAME();
                if (versionBaseNB != null && versionBaseNB.contains(cmd.getVersionNB())
                        && cmdName.equals(name)
                        )
                {
                    returnCmd = cmd;
                    break;
                }
            }
        }
        return returnCmd;
    }

    @Override
    public boolean isRespComplete()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void terminate()
    {

        try
        {
            // Writes the in-memory catalogue, including any parameter values set by
            // updateParameterValue, to the same file openXmlFromLocalFile reads.
            JAXBContext jc = JAXBContext.newInstance(CONTEXT_PATH);
            Marshaller marshaller = jc.createMarshaller();

            Path backupPath = Paths.get(System.getProperty(BACKUP_PATH));
            // Creates the backup directory and any missing parents before writing.
            new File(backupPath.toString()).mkdirs();
            Path backupFilePath = Paths.get(System.getProperty(BACKUP_PATH), NAME_OF_THREAD_XML_FILE);
            File outputFile = new File(backupFilePath.toString());
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
            marshaller.marshal(apiOpenThreadElements, outputFile);
            LOGGER.info("XML written : " + outputFile.getPath());
        } catch (JAXBException ex)
        {
            LOGGER.error("OpenThread - marshaling OpenThread API issue" + ex);
        }
    }

    public void updateParameterValue(String commandLine)
    {
        // For example "channel 15" matched to command "channel" leaves the parameter line "15",
        // which becomes the value of the first parameter.
        Cmd otCmd = findBestCmdMatch(commandLine);
        if (null != otCmd)
        {
            String paramLine = commandLine.substring(otCmd.getCMDNAME().length());
            paramLine = StringUtils.trim(paramLine);
            // An empty parameter line splits to a single empty token, which is skipped, so no
            // value is changed.
            String[] parametersValue = paramLine.split(" ");
            if (otCmd.getCmdParams() != null)
            {
                List<Param> paramList = otCmd.getCmdParams().getParam();
                int maxParameterCount = paramList.size();
                // Selected by command ID: when the token count is not 3, only the first token is
                // stored, and it goes into the third parameter.
                if ("udp send".equals(otCmd.getCMDID()) && parametersValue.length != 3)
                {
                    //Exception case. need to handle special as send udp send is build with only one parameter
                    if (!parametersValue[0].isEmpty())
                    {
                        paramList.get(2).setPARAMVALUE(parametersValue[0]);
                    }
                } else
                {
                    // Tokens beyond the parameter count are ignored; missing or empty tokens leave
                    // the existing values unchanged.
                    for (int i = 0; i < maxParameterCount; i++)
                    {
                        if (i < parametersValue.length && !parametersValue[i].isEmpty())
                        {
                            paramList.get(i).setPARAMVALUE(parametersValue[i]);
                        }
                    } //do nothing of not enough parameter for parameter list
                }
            }
        }  //do nothing for not found
    }

    /**
     * Picks the command with the longest name that prefixes rawcmd, so "ifconfig up" matches
     * "ifconfig up" (11 characters) over "ifconfig" (8).
     */
    private Cmd findBestCmdMatch(String rawcmd)
    {
        int matchLength = 0;
        Cmd bestCmd = null;
        Iterator<Cmd> it = listOfCommands.iterator();
        while (it.hasNext())
        {
            Cmd cmd = it.next();
            String cmdName = cmd.getCMDNAME();
            if (versionNB != null && versionNB.contains(cmd.getVersionNB())
                    && rawcmd.startsWith(cmdName) && cmdName.length() >= matchLength) // startwith allows to handle missing parameter as well. 
            {
                matchLength = cmdName.length();
                bestCmd = cmd;
                // Skips the base-version test for a command already taken as an active-version
                // match.
                continue;
            }
            if (versionBaseNB != null && versionBaseNB.contains(cmd.getVersionNB())
                    && rawcmd.startsWith(cmdName) && cmdName.length() > matchLength) // startwith allows to handle missing parameter as well. 
            {
                matchLength = cmdName.length();
                bestCmd = cmd;
            }
        }
        return bestCmd;
    }
}
