/*
 * Turns the native option-byte description returned by the programmer library into a tree of Java
 * objects (Peripheral, Bank, Category, Bit, BitValue), copies bit values between two such trees,
 * and forwards write commands to the library. initOptionBytes walks the native structure level by
 * level, wrapping each pointer in its matching struct type before reading its fields. Only banks
 * and bits whose access field is 0 or 2 are kept. All three methods go through one shared static
 * Programmer instance.
 */
package com.st.ob;

import com.st.api.IProgrammer;
import com.st.api.Programmer;
import com.sun.jna.Pointer;

import java.util.ArrayList;

/**
 * Adapter of OB.
 *
 */
public class OptionBytesAdapter {

    /**
     * The shared Programmer instance that every static method here calls.
     */
    private static Programmer prg = Programmer.getInstance();

    /**
     * Adapter which transforms the data from C into higher order language.
     *
     * @return a peripheral
     */
    public static Peripheral initOptionBytes() {
        IProgrammer.peripheral_C optionBytes = prg.InitOptionBytesInterface();

        // Callers get null when the native side provides no option-byte description, so they must
        // check for it.
        if (optionBytes == null) {
            return null;
        }

        // JNA's getPointerArray reads pointers until it meets a NULL entry, so the array length is
        // the number of banks.
        Pointer[] banksP = optionBytes.banks.getPointerArray(0);
        IProgrammer.bank_C[] banks = new IProgrammer.bank_C[banksP.length];

        ArrayList<Bank> aBanks = new ArrayList<>();

        for (int i = 0; i < banksP.length; i++) {
            banks[i] = new IProgrammer.bank_C(banksP[i]);

            // Banks with any other access value are dropped, so positions in aBanks can differ
            // from the native bank order.
            if ((banks[i].access == 0) || (banks[i].access == 2)) {
                Pointer[] categoriesP = banks[i].categories.getPointerArray(0);
                IProgrammer.category_C[] categories = new IProgrammer.category_C[categoriesP.length];

                ArrayList<Category> aCategories = new ArrayList<>();

                for (int j = 0; j < categoriesP.length; j++) {
                    categories[j] = new IProgrammer.category_C(categoriesP[j]);

                    Pointer[] bitsP = categories[j].bits.getPointerArray(0);
                    IProgrammer.bit_C[] bits = new IProgrammer.bit_C[bitsP.length];

                    ArrayList<Bit> aBits = new ArrayList<>();

                    for (int l = 0; l < bitsP.length; l++) {
                        bits[l] = new IProgrammer.bit_C(bitsP[l]);

                        // The same access filter as for banks, applied to each bit; skipped bits
                        // leave no gap in aBits.
                        if ((bits[l].access == 0) || (bits[l].access == 2)) {
                            ArrayList<BitValue> aBitValues = new ArrayList<>();
                            BitCoefficient coefficient = null;

                            // A list of values takes precedence, and the equation is read only
                            // when there are none. For example, with no values, a width of 4 and a
                            // multiplier of 2, Bit picks TEXTFIELDS.
                            if (bits[l].valuesNbr != 0) {
                                Pointer[] valuesP = bits[l].values.getPointerArray(0);
                                IProgrammer.bitValue_C[] values = new IProgrammer.bitValue_C[valuesP.length];
                                for (int m = 0; m < valuesP.length; m++) {
                                    values[m] = new IProgrammer.bitValue_C(valuesP[m]);
                                    BitValue value = new BitValue(values[m].value, values[m].description);
                                    aBitValues.add(value);
                                }
                            } else if (bits[l].equation != null) {
                                coefficient = new BitCoefficient(bits[l].equation.multiplier, bits[l].equation.offset);
                            }

                            // aBitValues is passed even when it is empty and is never null,
                            // because Bit's constructor calls isEmpty on it.
                            Bit bit = new Bit(bits[l].name, bits[l].description, bits[l].bitWidth, aBitValues, coefficient, bits[l].bitValue);
                            aBits.add(bit);
                        }
                    }
                    Category category = new Category(categories[j].name, aBits);
                    aCategories.add(category);
                }
                Bank bank = new Bank(aCategories);
                aBanks.add(bank);
            }
        }

        return new Peripheral(optionBytes.name, optionBytes.description, aBanks);
    }

    /**
     * Copies all bit values of a peripheral into another one.
     *
     * @param newPeriph new value of the peripheral
     * @param periphToUpdate old value of the peripheral
     */
    public static void updateOptionBytes(Peripheral newPeriph, Peripheral periphToUpdate) {

        // Positions are matched by index, so periphToUpdate needs at least as many banks,
        // categories and bits at each level as newPeriph.
        for (int i = 0; i < newPeriph.getBanks().size(); i++) {
            for (int j = 0; j < newPeriph.getBanks().get(i).getCategories().size(); j++) {
                for (int k = 0; k < newPeriph.getBanks().get(i).getCategories().get(j).getBits().size(); k++) {
                    periphToUpdate.getBanks().get(i).getCategories().get(j).getBits().get(k).setBitValue(
                            newPeriph.getBanks().get(i).getCategories().get(j).getBits().get(k).getBitValue());
                }
            }
        }
    }

    /**
     * Write option bytes value.
     *
     * @param command the option bytes command
     * @return the result of the write
     */
    public static int writeOptionBytes(String command) {
        // Returns the native result code unchanged.
        return prg.WriteOptionBytes(command);
    }
}
