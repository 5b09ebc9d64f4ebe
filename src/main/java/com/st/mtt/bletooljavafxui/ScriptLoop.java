package com.st.mtt.bletooljavafxui;

/*
 * This class allows to process the different loops in a script. The object represents the current loop that is beeing executed.
 * At the end of the loop, the loop key is removed from the loop list.
 * In case there are more than 1 loop in the script, the loop key will be pushed into the list.
 */
public class ScriptLoop implements ScriptElement {

    // loop name
    private String name = "";
    // loop value
    private int value;
    // loop end value
    private int endValue;
    // loop start linenumber
    private int startLine;
    // is increasing or decreasing
    private boolean increasing;
    // step added to or removed from the loop value
    private int incrementValue;

    //---------------------------------------------------------
    /**
     * Initializes the loop with the parameters
     *
     * @param parameters
     * @param startLine
     * @return true if the parameters are valid
     */
    public boolean initScriptLoop(String parameters, int startLine) {
        // Expected format is "name;start;end" with an optional ";step". Fewer than three fields
        // are rejected.
        String[] params = parameters.split(";");
        // trimes variable name
        if (params.length > 0) {
            params[0] = params[0].trim();
        }
        if ((params.length > 2) && !params[0].isEmpty()) {
            name = params[0];

            try {
                value = Integer.parseInt(params[1].trim());
                endValue = Integer.parseInt(params[2].trim());

                // Set only when start and end are valid integers.
                this.startLine = startLine;
                if ((params.length > 3) && !params[3].trim().isEmpty()) {
                    // there is an increment value
                    incrementValue = Math.abs(Integer.parseInt(params[3].trim()));
                } else {
                    // there is no increment value. To set 1
                    incrementValue = 1;
                }
            } catch (NumberFormatException e) {
                // loop parameters are not numbers
                return false;
            }
            // When start equals end, the loop counts as decreasing and its body runs once.
            increasing = (value < endValue);
            return true;
        } else {
            // not enough loop parameters
            return false;
        }
    }

    //---------------------------------------------------------
    /**
     * Returns variable / loop name
     *
     * @return name (String)
     */
    public String getName() {
        return name;
    }

    //---------------------------------------------------------
    /**
     * Steps the loop value and returns the line to go to
     *
     * @return the line following the loop start, or -1 when the loop is over
     */
    public int getNextLineNumber() {
        if (increasing) {
            // Example: start 1, end 5, step 2 runs the body with 1, 3 and 5. Then 5+2=7 exceeds 5
            // and -1 is returned.
            if ((value + incrementValue) <= endValue) {
                value += incrementValue;
                // The line after the Loop line, so the Loop is not initialised again on each pass.
                return (startLine + 1);
            } else {
                return (-1);
            }
        } else {
            // Example: start 5, end 1, step 1 runs the body with 5, 4, 3, 2 and 1 before -1 is
            // returned.
            if ((value - incrementValue) >= endValue) {
                value -= incrementValue;
                return (startLine + 1);
            } else {
                return (-1);
            }
        }
    }
    
    //---------------------------------------------------------
    /**
     * Returns variable value
     *
     * @return value (int)
     */
    @Override
    public int getValue() {
        return value;
    }
}
