/*
 * Lists the 40 radio channels from 2402 to 2480 MHz in 2 MHz steps, each text giving a frequency
 * and its channel number, so a list index is a frequency position. Channels 37, 38 and 39 sit at
 * indexes 0, 12 and 39, while channels 0 to 36 fill the gaps in order. The two static methods
 * convert between index and channel using that layout. Values outside the mapped ranges pass
 * through both methods unchanged.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

class Frequency extends ArrayList<String>{
            /**
             * Fills positions 0 to 39 in order, so each add(index, ...) appends and the list ends
             * with exactly 40 entries.
             */
            public Frequency(){
	//Fill the ArrayList with Strings, Format -> "Frequency (channel)"
	this.add(0, "2402 MHz (Channel 37)");	
	this.add(1, "2404 MHz (Channel 0)");
	this.add(2, "2406 MHz (Channel 1)");
	this.add(3, "2408 MHz (Channel 2)");
	this.add(4, "2410 MHz (Channel 3)");
	this.add(5, "2412 MHz (Channel 4)");
	this.add(6, "2414 MHz (Channel 5)");
	this.add(7, "2416 MHz (Channel 6)");
	this.add(8, "2418 MHz (Channel 7)");
	this.add(9, "2420 MHz (Channel 8)");
	this.add(10, "2422 MHz (Channel 9)");
	this.add(11, "2424 MHz (Channel 10)");
	this.add(12, "2426 MHz (Channel 38)");
	this.add(13, "2428 MHz (Channel 11)");
	this.add(14, "2430 MHz (Channel 12)");
	this.add(15, "2432 MHz (Channel 13)");
	this.add(16, "2434 MHz (Channel 14)");
	this.add(17, "2436 MHz (Channel 15)");
	this.add(18, "2438 MHz (Channel 16)");
	this.add(19, "2440 MHz (Channel 17)");
	this.add(20, "2442 MHz (Channel 18)");
	this.add(21, "2444 MHz (Channel 19)");
	this.add(22, "2446 MHz (Channel 20)");
	this.add(23, "2448 MHz (Channel 21)");
	this.add(24, "2450 MHz (Channel 22)");
	this.add(25, "2452 MHz (Channel 23)");
	this.add(26, "2454 MHz (Channel 24)");
	this.add(27, "2456 MHz (Channel 25)");
	this.add(28, "2458 MHz (Channel 26)");
	this.add(29, "2460 MHz (Channel 27)");
	this.add(30, "2462 MHz (Channel 28)");
	this.add(31, "2464 MHz (Channel 29)");
	this.add(32, "2466 MHz (Channel 30)");
	this.add(33, "2468 MHz (Channel 31)");
	this.add(34, "2470 MHz (Channel 32)");
	this.add(35, "2472 MHz (Channel 33)");
	this.add(36, "2474 MHz (Channel 34)");
	this.add(37, "2476 MHz (Channel 35)");
	this.add(38, "2478 MHz (Channel 36)");	
	this.add(39, "2480 MHz (Channel 39)");
}

/*
ArrayList index || Real Channel ||
    0           ||    37       ||
    1           ||    0        ||
    2           ||    1        ||
    3           ||    2        ||
    4           ||    3        ||
    5           ||    4        ||
    6           ||    5        ||
    7           ||    6        ||
    8           ||    7        ||
    9           ||    8        ||
    10          ||    9        ||
    11          ||    10       ||
    12          ||    38       ||
    13          ||    11       ||
    14          ||    12       ||
    15          ||    13       ||
    16          ||    14       ||
    17          ||    15       ||
    18          ||    16       ||
    19          ||    17       ||
    20          ||    18       ||
    21          ||    19       ||
    22          ||    20       ||
    23          ||    21       ||
    24          ||    22       ||
    25          ||    23       ||
    26          ||    24       ||
    27          ||    25       ||
    28          ||    26       ||
    29          ||    27       ||
    30          ||    28       ||
    31          ||    29       ||
    32          ||    30       ||
    33          ||    31       ||
    34          ||    32       ||
    35          ||    33       ||
    36          ||    34       ||
    37          ||    35       ||
    38          ||    36       ||
    39          ||    39       ||
*/
    
    public static Integer getChannelAtIndex(int index) {
    // Maps a list index to a channel number: 0 gives 37 and 12 gives 38. Indexes 1 to 11 shift
    // down by one (5 gives 4), and 13 to 38 shift down by two to skip positions 0 and 12 (20 gives
    // 18). Index 39 reaches the last branch and returns 39, which matches its channel.
    if (index == 0) {
        return 37;
    } else if (index >= 1 && index <= 11)
        return index - 1;
     else if (index == 12) {
        return 38;
    } else if (index >= 13 && index <= 38) {
        return index - 2;
    } else {
        // out of range index
        return index;
    }
}

/**
 * Inverse of getChannelAtIndex: 37 gives 0 and 38 gives 12. Channels 0 to 10 shift up by one and
 * 11 to 36 shift up by two, so channel 20 gives index 22, which maps back to 20. Channel 39 falls
 * through and returns 39.
 */
public static Integer getIndexOfChannel(int channel) {
        if (channel == 37) {
            return 0;
        } else if (channel >= 0 && channel <= 10) {
            return channel + 1;
        } else if (channel == 38) {
            return 12;
        } else if (channel >= 11 && channel <= 36) {
            return channel + 2;
        } else {
            // out of range channel
            return channel;
        }
}


}
