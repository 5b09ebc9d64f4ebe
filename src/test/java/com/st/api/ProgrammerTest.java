/*
 * Drives the programmer singleton through its native interface: each test connects with the first
 * listed probe, works on device memory, flash or option bytes, and checks the result by reading it
 * back. The connect, read and write helpers wrap the raw calls, and read and write assert a zero
 * return code, so a failure shows at the call that failed. Every test ends with DeleteInterface,
 * so the next one starts disconnected whatever state the last one left.
 */
package com.st.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.st.files.FileData;
import com.st.files.FileManager;
import com.st.ob.Bit;
import com.st.ob.OptionBytesAdapter;
import com.st.ob.Peripheral;
import com.sun.jna.Memory;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The programmer's link to the target, on the CubeProgrammer_API stand-in (default target 0x495, STM32WB55). */
class ProgrammerTest {

    /**
     * One instance is shared by all tests; connect fills its dbgparams structure in place before
     * each ConnectStLink.
     */
    private final Programmer programmer = Programmer.getInstance();

    @TempDir
    Path dir;

    /** Connects to the listed ST-LINK the way ConfigController.synchronizeStlinkConfig fills the parameters. */
    private int connect(int probeIndex) {
        IProgrammer.debugConnectParameters[] probes = programmer.GetStLinkList(0);
        // Only the first probe's serial number is copied (24 bytes), while the index can name any
        // probe; index 3 is used to provoke a refusal.
        System.arraycopy(probes[0].serialNumber, 0, programmer.dbgparams.serialNumber, 0, 24);
        programmer.dbgparams.index = probeIndex;
        programmer.dbgparams.dbgPort = 1;
        return programmer.ConnectStLink();
    }

    private byte[] read(int address, int size) {
        // ReadMemory sets the reference to a native buffer, and getByteArray copies exactly size
        // bytes out of it.
        PointerByReference data = new PointerByReference();
        assertEquals(0, programmer.ReadMemory(address, data, size));
        return data.getValue().getByteArray(0, size);
    }

    private void write(int address, byte[] bytes) {
        // WriteMemory takes a pointer and a length, so the bytes are first put into a native
        // Memory block.
        Memory data = new Memory(bytes.length);
        data.write(0, bytes, 0, bytes.length);
        assertEquals(0, programmer.WriteMemory(address, data, bytes.length));
    }

    private static Bit bit(Peripheral ob, String name) {
        // Flattens banks, then categories, then bits, and takes the first bit with that name; get
        // throws if no bit has that name, which fails the test.
        return ob.getBanks().stream().flatMap(b -> b.getCategories().stream()).flatMap(c -> c.getBits().stream())
                .filter(b -> b.getName().equals(name)).findFirst().get();
    }

    @AfterEach
    void disconnect() {
        programmer.DeleteInterface();
    }

    @Test
    void connectsThroughStLinkAndReadsTheDeviceInformation() {
        assertEquals(0, connect(0));
        IProgrammer.generalInf info = programmer.GetDeviceStructure();
        assertEquals(0x495, info.deviceId);
        assertEquals(1024, info.flashSize);
        assertEquals("STM32WB5x/35xx", Programmer.byteArrayToString(info.name));
    }

    @Test
    void refusesAnUnknownProbeWithAnErrorCode() {
        // A negative code means the connection was refused, and the device check must then return
        // 0.
        assertTrue(connect(3) < 0);
        assertEquals(0, programmer.checkDeviceConnection());
    }

    @Test
    void writesThenReadsBackMemory() {
        connect(0);
        // 0xA5 needs a cast because it lies outside the byte range, so the last byte also checks
        // that values above 0x7F survive the round trip.
        byte[] bytes = {1, 2, 3, 4, 5, 6, 7, (byte) 0xA5};
        write(0x20000100, bytes);
        assertArrayEquals(bytes, read(0x20000100, bytes.length));
    }

    @Test
    void downloadsAndVerifiesAHexFile() throws Exception {
        Path hex = dir.resolve("app.hex");
        Files.writeString(hex, ":020000040801F1\n:10000000000102030405060708090A0B0C0D0E0F78\n"
                + ":10001000101112131415161718191A1B1C1D1E1F68\n:00000001FF\n");
        connect(0);
        FileManager files = new FileManager();
        FileData file = (FileData) files.openFile(new WString(hex.toString()));
        // The file must parse into a single 32-byte segment starting at 0x08010000.
        assertEquals(0x08010000, file.getSegments().get(0).getAddress());
        assertEquals(32, file.getSegments().get(0).getSize());

        assertEquals(0, programmer.DownloadFile(new WString(hex.toString()), 0x08010000, 0, 0, new WString("")));
        assertTrue(programmer.verify(files.getData(), 0x08010000));
        // Changing one byte inside the downloaded range must make verify fail, so verify has to
        // compare the contents themselves.
        write(0x08010005, new byte[] {0x55});
        assertFalse(programmer.verify(files.getData(), 0x08010000));
        files.freeFileData();
    }

    @Test
    void erasesASectorThenTheWholeFlash() {
        connect(0);
        PointerByReference ref = new PointerByReference();
        assertEquals(0, programmer.GetStorageStructure(ref));
        IProgrammer.storageStructure storage = new IProgrammer.storageStructure(ref.getValue());
        storage.read();
        IProgrammer.deviceBank bank = (IProgrammer.deviceBank) storage.banks.toArray(storage.banksNumber)[0];
        IProgrammer.bankSector[] sectors = (IProgrammer.bankSector[]) bank.sectors.toArray(bank.sectorsNumber);
        byte[] erased = new byte[16];
        Arrays.fill(erased, (byte) 0xFF);
        // Both sectors are zeroed first so that an erase shows as 0xFF; sector 2 staying zero
        // after the sector erase shows that only the listed sector was erased.
        write(sectors[1].address, new byte[16]);
        write(sectors[2].address, new byte[16]);

        assertEquals(0, programmer.SectorErase(new int[] {sectors[1].index}, 1));
        assertArrayEquals(erased, read(sectors[1].address, 16));
        assertArrayEquals(new byte[16], read(sectors[2].address, 16));
        assertEquals(0, programmer.MassErase());
        assertArrayEquals(erased, read(sectors[2].address, 16));
    }

    @Test
    void readsAndAppliesOptionBytes() {
        connect(0);
        int nBoot0 = bit(OptionBytesAdapter.initOptionBytes(), "nBOOT0").getBitValue();
        // 1 - nBoot0 flips the bit (0 becomes 1, 1 becomes 0), and reading the option bytes again
        // shows whether the write reached the device.
        assertEquals(0, OptionBytesAdapter.writeOptionBytes("-ob  nBOOT0=" + (1 - nBoot0) + " "));
        assertEquals(1 - nBoot0, bit(OptionBytesAdapter.initOptionBytes(), "nBOOT0").getBitValue());
    }
}
