/*
 * Fixed list of 32 power level labels, listed from highest to lowest level, each with its dBm
 * value.
 */
package com.st.mtt.bletooljavafxui;

import java.util.ArrayList;

class Powers extends ArrayList<String> {

	public Powers(){

		setPowers();
	}

	/**
	 * Clears first, so calling it again still leaves exactly 32 entries.
	 */
	public void setPowers(){

                                if (!this.isEmpty()) {
                                	this.clear();
                                }
                                
                                // Index i holds level 31 - i: index 0 is "31 (+6dBm)", index 6 is
                                // "25 (0dBm)", and index 31 is "0 (-40dBm)". A selected index
                                // therefore converts to its level by subtracting it from 31.
                                this.add(0, "31 (+6dBm)");
                                this.add(1, "30 (+5dBm)");
                                this.add(2, "29 (+4dBm)");
                                this.add(3, "28 (+3dBm)");
                                this.add(4, "27 (+2dBm)");
                                this.add(5, "26 (+1dBm)");
                                this.add(6, "25 (0dBm)");
                                this.add(7, "24 (-0.15dBm)");
                                this.add(8, "23 (-0.505dBm)");
                                this.add(9, "22 (-0.85dBm)");
                                this.add(10, "21 (-1.30dBm)");
                                this.add(11, "20 (-1.80dBm)");
                                this.add(12, "19 (-2.45dBm)");
                                this.add(13, "18 (-3.15dBm)");
                                this.add(14, "17 (-4.00dBm)");
                                this.add(15, "16 (-4.95dBm)");
                                this.add(16, "15 (-5.90dBm)");
                                this.add(17, "14 (-6.90dBm)");
                                this.add(18, "13 (-7.80dBm)");
                                this.add(19, "12 (-8.85dBm)");
                                this.add(20, "11 (-9.90dBm)");
                                this.add(21, "10 (-10.90dBm)");
                                this.add(22, "9 (-12.05dBm)");
                                this.add(23, "8 (-13.15dBm)");
                                this.add(24, "7 (-14.10dBm)");
                                this.add(25, "6 (-15.25dBm)");
                                this.add(26, "5 (-16.50dBm)");
                                this.add(27, "4 (-17.60dBm)");
                                this.add(28, "3 (-18.85dBm)");
                                this.add(29, "2 (-19.75dBm)");
                                this.add(30, "1 (-20.85dBm)");
                                this.add(31, "0 (-40dBm)");
	}
}
