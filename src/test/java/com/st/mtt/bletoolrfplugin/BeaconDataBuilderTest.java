/*
 * Checks the offline beacon file that BeaconDataBuilder writes: one byte of address type, six of
 * address, one each of TX power, extension and raw data length, then the raw data area of
 * ADV_RAW_DATA_SIZE bytes. A builder with no raw data writes nothing.
 */
package com.st.mtt.bletoolrfplugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The offline beacon file (.bea) that DtCmdConfigureOfflineBeacon writes. */
class BeaconDataBuilderTest {

    @TempDir
    Path dir;

    @Test
    void writesHeaderRawDataAndPadding() throws Exception {
        BeaconDataBuilder builder = new BeaconDataBuilder();
        builder.setAddressType(1);
        builder.setAddress("0280E1000034");
        builder.setTxPower(6);
        builder.setHiPaEn(true);
        builder.setBeaconExtension(2);
        builder.setAdvRawData(new byte[] {0x02, 0x01, 0x06});
        File file = dir.resolve("beacon.bea").toFile();

        assertTrue(builder.writeFile(file.getPath()));

        byte[] expected = new byte[1 + 6 + 1 + 1 + 1 + BeaconDataBuilder.ADV_RAW_DATA_SIZE];
        // The address bytes keep the order of its hex string; 0x16 is power 6 with 0x10 set by
        // setHiPaEn(true), then extension 2, raw length 3 and the three raw bytes.
        byte[] head = {1, 0x02, (byte) 0x80, (byte) 0xE1, 0x00, 0x00, 0x34, 0x16, 2, 3, 0x02, 0x01, 0x06};
        System.arraycopy(head, 0, expected, 0, head.length);
        // The unused rest of the raw data area holds 0xFF.
        for (int i = head.length; i < expected.length; i++) {
            expected[i] = (byte) 0xFF;
        }
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
    }

    @Test
    void writesNothingWithoutRawData() {
        File file = dir.resolve("empty.bea").toFile();
        // Without setAdvRawData, writeFile fails and leaves no file behind.
        assertFalse(new BeaconDataBuilder().writeFile(file.getPath()));
        assertFalse(file.exists());
    }
}
