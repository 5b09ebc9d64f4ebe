/*
 * A HexadecimalTextField built with the argument 8, adding nothing else.
 */
package com.st.mtt.bletooljavafxui;

public class FourBytesHexTextField extends HexadecimalTextField {
    
    public FourBytesHexTextField(){
        super(8);
    }
    
    
}
