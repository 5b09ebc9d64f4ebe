/*
 * Declares two callbacks: one takes a command index with a parameter string, the other takes no
 * arguments.
 */
package com.st.mtt.bletooljavafxui;

public interface CommandDetailParamCallback  { 

        public void setCommandParam(int commandIndex, String param);
        
        public void specificActionOnCommandDetails();
       
}
