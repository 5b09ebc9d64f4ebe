/*
 * Records user actions as script lines in memory and writes them to a file. initScriptRecord must
 * run first: it creates the line list, adds a start header and sets the model's recording flag.
 * registerNewCmd and registerNewPause then append Send(...) and Wait(...) lines.
 * saveCmdsInScriptFile appends an end header, writes all lines to the file given to createFile and
 * clears the flag.
 */
package com.st.mtt.bletoolgenericui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScriptRegistering {
    
    private static final Logger logger = LogManager.getLogger(ScriptRegistering.class.getName());
    private final Model model;
    private LinkedList<String> scriptLineRegister;
    private File fileNameToRegisterScript;
    int sizeOfScriptRegistering ;
    
    public ScriptRegistering(Model model){
        this.model=model;
        this.sizeOfScriptRegistering = 0;
    }
    
    public void createFile(String filePath) {
        fileNameToRegisterScript = new File(filePath);
    }
    
    public void initScriptRecord() {
        scriptLineRegister = new LinkedList<>();
        //Script registering starts
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        scriptLineRegister.add("# Script registering starts on " + dateFormat.format(new Date()));

        //Put the recording flag to true
        this.model.setInScriptRecording(true);
    }
    
    public void saveCmdsInScriptFile() {
        //Script registering ends
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        scriptLineRegister.add("# Script registering ends on " + dateFormat.format(new Date()));
        
        // Each line is removed as it is written, so the list is empty afterwards and
        // getSizeOfScriptRegistering returns 0; a null file left by a missing createFile call
        // surfaces as the caught NullPointerException and is only logged.
        try (FileWriter fos = new FileWriter(this.fileNameToRegisterScript)) {
            while (!this.scriptLineRegister.isEmpty()) {
                String line = this.scriptLineRegister.pollFirst();
                fos.write(line + System.getProperty("line.separator"));
            }
        } catch (IOException | NullPointerException ex) {
            logger.error(ex);
        }
        // The recording flag is cleared even when writing failed.
        this.model.setInScriptRecording(false);
    }
    
    public void registerNewCmd(String name, String params) {
       
        String[] scriptParam = params.split(";");
        
        // The first three ';'-separated fields are dropped and the rest are kept, each with a
        // leading ';'. For name "X", params "a;b;c;1;2" give "Send(X;1;2)", while "a;b;c" gives
        // "Send(X)".
        if (scriptParam.length <= 3) {
            scriptLineRegister.addLast("Send(" + name + ")");
        } else {
            String ret = "";
            for (int i = 3; i < scriptParam.length; i++) {
                ret = ret.concat(";" + scriptParam[i]);
            }
            scriptLineRegister.addLast("Send(" + name + ret + ")");
        }
    }

     public void registerNewCmd(String line) {
       
       
        scriptLineRegister.addLast("Send(" + line + ")");
        
    }
    
    void registerNewPause(String time) {
        
        scriptLineRegister.addLast("Wait(" + time + ")");
    }
    
    public int getSizeOfScriptRegistering(){
        return this.scriptLineRegister.size();
    }
}
