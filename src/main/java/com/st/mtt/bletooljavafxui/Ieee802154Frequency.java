/*
 * Fixed list of 16 channel labels, channel 11 at 2405 MHz up to channel 26 at 2480 MHz in 5 MHz
 * steps, used to fill the receive and transmit combos. Both panes take the channel number from the
 * last three characters of a label, so each entry must end with a two-digit channel and ')'.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

class Ieee802154Frequency extends ArrayList {

    public Ieee802154Frequency() {
        add(0, "2405 MHz (Channel 11)");
        add(1, "2410 MHz (Channel 12)");
        add(2, "2415 MHz (Channel 13)");
        add(3, "2420 MHz (Channel 14)");
        add(4, "2425 MHz (Channel 15)");
        add(5, "2430 MHz (Channel 16)");
        add(6, "2435 MHz (Channel 17)");
        add(7, "2440 MHz (Channel 18)");
        add(8, "2445 MHz (Channel 19)");
        add(9, "2450 MHz (Channel 20)");
        add(10, "2455 MHz (Channel 21)");
        add(11, "2460 MHz (Channel 22)");
        add(12, "2465 MHz (Channel 23)");
        add(13, "2470 MHz (Channel 24)");
        add(14, "2475 MHz (Channel 25)");
        add(15, "2480 MHz (Channel 26)");
    }
}
