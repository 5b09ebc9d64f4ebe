/*
 * Declares the JNA binding of a native programming library: C structure layouts, callback types
 * and the native function signatures that the rest of the program calls through. JNA marshals each
 * call from the Java parameter types. Parameter structures are filled in Java and passed either by
 * value (ByValue) or as pointers. Results come back in three ways: through PointerByReference out
 * parameters, as returned structure pointers, or by wrapping native memory with a Pointer
 * constructor. Pointer and ByReference fields link structures into trees, such as storage banks to
 * sectors, loaders to sectors, file data to segments, and TSV data to partitions.
 */
package com.st.api;

import com.sun.jna.Callback;
import com.sun.jna.Library;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

/**
 * IProgrammer interface
 * JNA mapping of the CubeProgrammer_API native library: its functions, structures and callbacks
 *
 */
public interface IProgrammer extends Library {

    /**
     * Types of the messages sent through the logMessage callback (the ordinal is the native code)
     */
    enum MSGTYPE {
        /**
         * The ordinals run from 0 to 12 in declaration order, so Normal is 0, Error is 5 and
         * ErrorNoPopup is 11. Inserting or reordering a constant shifts every later code.
         */
        Normal, Info, GreenInfo, Title, Warning, Error, Verbosity_1, Verbosity_2, Verbosity_3,
        GreenInfoNoPopup, WarningNoPopup, ErrorNoPopup, LogGuiNoDisplay
    }

    /**
     * JNA lays the fields out in exactly this order, with platform alignment, so the list must
     * follow the C declaration. With inline arrays this structure takes 12*4 + 4 + 12*4 + 4 = 104
     * bytes.
     */
    @Structure.FieldOrder({"jtagFreq", "jtagFreqNumber", "swdFreq", "swdFreqNumber"})
    class frequencies extends Structure {
        // Array fields are embedded in the structure rather than pointed to. Their Java length
        // fixes the C array size, so the 12 here must match the native declaration.
        public int[] jtagFreq = new int[12];
        public int jtagFreqNumber;
        public int[] swdFreq = new int[12];
        public int swdFreqNumber;
    }

    /**
     * The same structure is passed by value to connectStLink through ByValue, and by pointer to
     * createTargetInterfaceWithoutConnection. It can also view native memory through its Pointer
     * constructor.
     */
    @Structure.FieldOrder({"dbgPort", "index", "serialNumber", "firmwareVersion", "targetVoltage", "accessPortNumber",
            "accessPort", "connectionMode", "resetMode", "isOldFirmware", "freq", "frequency", "isBridge", "shared",
            "board", "DBG_Sleep"})
    class debugConnectParameters extends Structure {
        public int dbgPort;
        public int index;
        // These inline byte buffers (33, 20 and 5 bytes) must keep the C sizes, or every field
        // after them is read at the wrong offset.
        public byte[] serialNumber = new byte[33];
        public byte[] firmwareVersion = new byte[20];
        public byte[] targetVoltage = new byte[5];
        public int accessPortNumber;
        public int accessPort;
        public int connectionMode;
        public int resetMode;
        public int isOldFirmware;
        // A Structure-typed field without ByReference is embedded inline, so the whole 104-byte
        // frequencies block sits between isOldFirmware and frequency.
        public frequencies freq;
        public int frequency;
        public int isBridge;
        public int shared;
        public byte[] board = new byte[100];
        public int DBG_Sleep;

        public debugConnectParameters() {
        }

        // Maps this object onto the native memory at p and copies that memory into the fields at
        // once. Without read(), every field would keep its Java default. Later field changes reach
        // native memory only through write() or when the structure is passed to a call.
        public debugConnectParameters(Pointer p) {
            super(p);
            read();
        }

        // ByValue makes JNA copy the whole structure into the call arguments, as connectStLink
        // declares. The plain class is passed as a pointer instead.
        public class ByValue extends debugConnectParameters implements Structure.ByValue {
        }
    }

    @Structure.FieldOrder({"portName", "baudrate", "parity", "dataBits", "stopBits", "flowControl", "statusRTS",
            "statusDTR", "noinitBits", "rdu"})
    class usartConnectParameters extends Structure {
        // portName is an inline 100-byte C char buffer, not a pointer to text.
        public byte[] portName = new byte[100];
        public int baudrate;
        public int parity;
        // dataBits is a one-byte C char and stopBits a 4-byte C float. JNA pads between them for
        // the float's alignment, so changing either Java type moves every later field.
        public byte dataBits;
        public float stopBits;
        public int flowControl;
        public int statusRTS;
        public int statusDTR;
        public byte noinitBits;
        public byte rdu;

        public usartConnectParameters() {
        }

        public usartConnectParameters(Pointer p) {
            super(p);
            read();
        }

        public class ByValue extends usartConnectParameters implements Structure.ByValue {
        }
    }

    @Structure.FieldOrder({"baudrate", "crcPol", "direction", "cpha", "cpol", "crc", "firstBit", "frameFormat",
            "dataSize", "mode", "nss", "nssPulse", "delay"})
    class spiConnectParameters extends Structure {
        // This structure has no Pointer constructor. In the declared functions it only appears as
        // an argument, by value or by pointer.
        public int baudrate;
        // crcPol is a 16-bit C short. With usual 4-byte int alignment, JNA inserts two padding
        // bytes after it, before direction.
        public short crcPol;
        public int direction;
        public int cpha;
        public int cpol;
        public int crc;
        public int firstBit;
        public int frameFormat;
        public int dataSize;
        public int mode;
        public int nss;
        public int nssPulse;
        public int delay;

        public class ByValue extends spiConnectParameters implements Structure.ByValue {
        }
    }

    @Structure.FieldOrder({"add", "br", "sm", "am", "af", "df", "dnf", "rt", "ft"})
    class i2cConnectParameters extends Structure {
        public int add;
        public int br;
        public int sm;
        public int am;
        public int af;
        public int df;
        // dnf is the only one-byte field, and padding follows it up to rt.
        public byte dnf;
        public int rt;
        public int ft;

        public class ByValue extends i2cConnectParameters implements Structure.ByValue {
        }
    }

    @Structure.FieldOrder({"br", "mode", "ide", "rtr", "fifo", "fm", "fs", "fe", "fbn"})
    class canConnectParameters extends Structure {
        public int br;
        public int mode;
        public int ide;
        public int rtr;
        public int fifo;
        public int fm;
        public int fs;
        public int fe;
        // fbn is a trailing single byte. With 4-byte alignment, JNA rounds 8*4 + 1 = 33 bytes up
        // to a 36-byte structure.
        public byte fbn;

        public class ByValue extends canConnectParameters implements Structure.ByValue {
        }
    }

    @Structure.FieldOrder({"usb_index", "rdu"})
    class dfuConnectParameters extends Structure {
        // usb_index is a C pointer, unlike the inline dfuDeviceInfo.usbIndex buffer. The text it
        // refers to has to be placed in native memory, for instance a Memory block, before this
        // field is set.
        public Pointer usb_index;
        public byte rdu;

        public class ByValue extends dfuConnectParameters implements Structure.ByValue {
        }
    }

    @Structure.FieldOrder({"usbIndex", "busNumber", "addressNumber", "productId", "serialNumber", "dfuVersion"})
    class dfuDeviceInfo extends Structure {
        // Inline 10-byte buffer, whereas connectDfuBootloader and dfuConnectParameters take the
        // same kind of index through a Pointer.
        public byte[] usbIndex = new byte[10];
        public int busNumber;
        public int addressNumber;
        public byte[] productId = new byte[100];
        public byte[] serialNumber = new byte[100];
        public int dfuVersion;

        public dfuDeviceInfo() {
        }

        public dfuDeviceInfo(Pointer p) {
            super(p);
            read();
        }
    }

    /**
     * Function-pointer table handed to setDisplayCallbacks by value. JNA turns each Callback
     * object into a native function pointer and runs its invoke when native code calls it. The
     * Java callback objects must stay reachable for as long as the library may call them, because
     * JNA releases the native stub once the object is collected.
     */
    @Structure.FieldOrder({"initProgressBar", "logMessage", "loadBar"})
    class displayCallBacks extends Structure {
        public InitPB initProgressBar;
        public logM logMessage;
        public loadB loadBar;

        public interface InitPB extends Callback {
            void invoke();
        }

        public interface logM extends Callback {
            /**
             * msgType carries a MSGTYPE ordinal, and str arrives as a wide-character C string.
             */
            void invoke(int msgType, WString str);
        }

        public interface loadB extends Callback {
            void invoke(int x, int y, int z);
        }

        public class ByValue extends displayCallBacks implements Structure.ByValue {
        }
    }

    /**
     * getDeviceGeneralInf returns this type, so JNA wraps the returned struct pointer in a new
     * instance and reads it automatically.
     */
    @Structure.FieldOrder({"deviceId", "flashSize", "bootloaderVersion", "type", "cpu", "name", "series",
            "description", "revisionId", "board"})
    class generalInf extends Structure {
        // deviceId is a signed 16-bit short. An id of 0x8000 reads as -32768 in Java, so mask it
        // with 0xFFFF before showing it as unsigned.
        public short deviceId;
        public int flashSize;
        public int bootloaderVersion;
        public byte[] type = new byte[4];
        public byte[] cpu = new byte[20];
        public byte[] name = new byte[100];
        public byte[] series = new byte[100];
        public byte[] description = new byte[150];
        public byte[] revisionId = new byte[100];
        public byte[] board = new byte[100];

        public generalInf() {
        }

        public generalInf(Pointer p) {
            super(p);
            read();
        }
    }

    @Structure.FieldOrder({"index", "size", "address"})
    class bankSector extends Structure {
        public int index;
        public int size;
        public int address;

        // ByReference lets a bankSector be declared as a pointer field, as deviceBank.sectors
        // does.
        public static class ByReference extends bankSector implements Structure.ByReference {
        }
    }

    @Structure.FieldOrder({"sectorsNumber", "sectors"})
    class deviceBank extends Structure {
        public int sectorsNumber;
        // JNA follows this pointer and reads only the single bankSector it targets. Any further
        // entries of a C array behind it are reached with sectors.toArray(n).
        public bankSector.ByReference sectors;

        public static class ByReference extends deviceBank implements Structure.ByReference {
        }
    }

    @Structure.FieldOrder({"banksNumber", "banks"})
    class storageStructure extends Structure {
        public int banksNumber;
        // Like sectors in deviceBank, this reads only the first deviceBank. The others come from
        // banks.toArray(n).
        public deviceBank.ByReference banks;

        public storageStructure(Pointer p) {
            // Unlike several Pointer constructors here, this one does not call read(). Callers
            // must call read() before banksNumber or banks hold anything.
            super(p);
        }
    }

    @Structure.FieldOrder({"sectorNum", "sectorSize"})
    class deviceSector extends Structure {
        public int sectorNum;
        public int sectorSize;

        public static class ByReference extends deviceSector implements Structure.ByReference {
        }
    }

    @Structure.FieldOrder({"filePath", "deviceName", "deviceType", "deviceStartAddress", "deviceSize", "pageSize",
            "sectorsTypeNbr", "sectors"})
    class externalLoader extends Structure {
        public byte[] filePath = new byte[200];
        public byte[] deviceName = new byte[100];
        public int deviceType;
        public int deviceStartAddress;
        public int deviceSize;
        public int pageSize;
        public int sectorsTypeNbr;
        // sectors points to the first deviceSector. Only that one is read automatically, and the
        // rest need toArray(n).
        public deviceSector.ByReference sectors;

        public externalLoader() {
        }

        public externalLoader(Pointer p) {
            // No read() here either, so the fields stay at defaults until the caller reads the
            // memory.
            super(p);
        }

        public static class ByReference extends externalLoader implements Structure.ByReference {
        }
    }

    @Structure.FieldOrder({"externalLoaderNbr", "externalLoader"})
    class externalStorageInfo extends Structure {
        public int externalLoaderNbr;
        // The field shares its name with its type. As a ByReference it is a pointer to the first
        // externalLoader entry.
        public externalLoader.ByReference externalLoader;

        public externalStorageInfo() {
        }

        public externalStorageInfo(Pointer p) {
            // Does not read; call read() before using externalLoaderNbr or externalLoader.
            super(p);
        }
    }

    @Structure.FieldOrder({"address", "size", "data"})
    class segmentData_C extends Structure {
        public int address;
        public int size;
        // The pointed-to bytes stay in native memory and are not part of read(). They are copied
        // out explicitly, e.g. data.getByteArray(0, size).
        public Pointer data;

        public static class ByReference extends segmentData_C implements Structure.ByReference {
        }
    }

    /** C field names: Type, segmentsNbr, segments */
    @Structure.FieldOrder({"fileType", "segmentsNbr", "segments"})
    class fileData_C extends Structure {
        // JNA matches fields by position, not by name, so these Java names may differ from the C
        // ones as long as order and types agree.
        public int fileType;
        public int segmentsNbr;
        public segmentData_C.ByReference segments;

        public fileData_C(Pointer p) {
            super(p);
            // Reading also follows the ByReference segments field, filling the first
            // segmentData_C.
            read();
        }
    }

    @Structure.FieldOrder({"opt", "phaseID", "partName", "partType", "partIp", "offset", "binary"})
    class partition_C extends Structure {
        // None of these Pointer fields is followed by read(). Each string or buffer they reference
        // has to be converted by the caller, e.g. with getString(0).
        public Pointer opt;
        public int phaseID;
        public Pointer partName;
        public Pointer partType;
        public Pointer partIp;
        public int offset;
        public Pointer binary;

        public static class ByReference extends partition_C implements Structure.ByReference {
        }
    }

    @Structure.FieldOrder({"fileType", "partitionsNbr", "Partitions"})
    class tsvData_C extends Structure {
        public int fileType;
        public int partitionsNbr;
        // Points to the first partition_C, which is read along with this structure. Further
        // entries need Partitions.toArray(n).
        public partition_C.ByReference Partitions;

        public tsvData_C(Pointer p) {
            super(p);
            read();
        }
    }

    @Structure.FieldOrder({"partId", "partSize", "partitionName", "partSizeUnit", "accessRights"})
    class partitionInfo extends Structure {
        public int partId;
        public int partSize;
        // The three Pointer fields stay native until converted explicitly.
        public Pointer partitionName;
        public Pointer partSizeUnit;
        public Pointer accessRights;

        public static class ByReference extends partitionInfo implements Structure.ByReference {
        }
    }

    @Structure.FieldOrder({"partitionsNumber", "partInfo"})
    class altSettingStructure extends Structure {
        public int partitionsNumber;
        public partitionInfo.ByReference partInfo;

        public altSettingStructure(Pointer p) {
            // No read(): partitionsNumber and partInfo hold defaults until the caller reads the
            // memory.
            super(p);
        }
    }

    @Structure.FieldOrder({"value", "description"})
    class bitValue_C extends Structure {
        public int value;
        // Inline 200-byte C char buffer.
        public byte[] description = new byte[200];

        public bitValue_C(Pointer p) {
            super(p);
            read();
        }
    }

    @Structure.FieldOrder({"multiplier", "offset"})
    class bitCoefficient_C extends Structure {
        // Embedded inline as bit_C.equation, so its eight bytes are read together with the
        // enclosing bit_C.
        public int multiplier;
        public int offset;
    }

    @Structure.FieldOrder({"name", "description", "wordOffset", "bitOffset", "bitWidth", "access", "valuesNbr",
            "values", "equation", "reference", "bitValue"})
    class bit_C extends Structure {
        public byte[] name = new byte[32];
        public byte[] description = new byte[300];
        public int wordOffset;
        public int bitOffset;
        public int bitWidth;
        // access is a one-byte field, so JNA pads after it before valuesNbr.
        public byte access;
        public int valuesNbr;
        // values and reference are raw pointers: reading a bit_C follows neither of them. The
        // caller builds the pointed structures itself, for example through the bitValue_C(Pointer)
        // constructor.
        public Pointer values;
        public bitCoefficient_C equation;
        public Pointer reference;
        public int bitValue;

        public bit_C(Pointer p) {
            super(p);
            read();
        }
    }

    @Structure.FieldOrder({"name", "bitsNbr", "bits"})
    class category_C extends Structure {
        public byte[] name = new byte[100];
        public int bitsNbr;
        // bits is a raw Pointer, not a ByReference, so read() leaves the bit data in native memory
        // for the caller to wrap.
        public Pointer bits;

        public category_C(Pointer p) {
            super(p);
            read();
        }
    }

    @Structure.FieldOrder({"size", "address", "access", "categoriesNbr", "categories"})
    class bank_C extends Structure {
        public int size;
        public int address;
        public byte access;
        public int categoriesNbr;
        // categories is a raw Pointer, not followed by read().
        public Pointer categories;

        public bank_C(Pointer p) {
            super(p);
            read();
        }
    }

    @Structure.FieldOrder({"name", "description", "banksNbr", "banks"})
    class peripheral_C extends Structure {
        public byte[] name = new byte[32];
        public byte[] description = new byte[200];
        public int banksNbr;
        // banks is a raw Pointer, not followed by read(); callers wrap it with the bank_C(Pointer)
        // constructor themselves.
        public Pointer banks;

        public peripheral_C() {
        }

        public peripheral_C(Pointer p) {
            super(p);
            read();
        }
    }

    void setVerbosityLevel(int level);

    /**
     * A PointerByReference acts as a C pointer-to-pointer out parameter: after the call,
     * getValue() holds the address the function stored.
     */
    int getStLinkList(PointerByReference stLinkList, int shared);

    int getUsartList(PointerByReference usartList);

    int getDfuDeviceList(PointerByReference dfuList);

    /**
     * The ByValue argument copies the whole structure, so later changes to the Java object do not
     * reach this call.
     */
    int connectStLink(debugConnectParameters.ByValue debugParameters);

    int connectUsartBootloader(usartConnectParameters.ByValue usartParameters);

    /**
     * This variant takes the USB index as a raw pointer, while connectDfuBootloader2 wraps it in a
     * dfuConnectParameters together with rdu.
     */
    int connectDfuBootloader(Pointer usbIndex);

    int connectDfuBootloader2(dfuConnectParameters.ByValue dfuParameters);

    int connectSpiBootloader(spiConnectParameters.ByValue spiParameters);

    int connectI2cBootloader(i2cConnectParameters.ByValue i2cParameters);

    int connectCanBootloader(canConnectParameters.ByValue canParameters);

    Pointer getCancelPointer();

    /**
     * The bytes come back through the out pointer and are copied from getValue(), e.g.
     * getByteArray(0, size).
     */
    int readMemory(int address, PointerByReference data, int size);

    /**
     * data has to reference at least size bytes of native memory, such as a JNA Memory filled with
     * write().
     */
    int writeMemory(int address, Pointer data, int size);

    /**
     * WString arguments go to native code as wide-character strings. String arguments, as in
     * setLoadersPath, go as byte strings in JNA's default encoding.
     */
    int downloadFile(WString filePath, int address, int skipErase, int verify, WString binPath);

    int execute(int address);

    int massErase();

    /**
     * JNA copies the Java array into temporary native memory for the duration of the call. C
     * receives no array length, hence the separate sectorNbr.
     */
    int sectorErase(int[] sectors, int sectorNbr);

    int getStorageStructure(PointerByReference deviceStorage);

    int getAltSetting(PointerByReference altSetting, Pointer usbIndex);

    void disconnect();

    void deleteLoaders();

    void deleteInterfaceList();

    generalInf getDeviceGeneralInf();

    peripheral_C initOptionBytesInterface();

    /**
     * A plain Structure parameter is passed as a pointer to its native memory.
     */
    void freeFileData(fileData_C data);

    int sendOptionBytesCmd(String command);

    int readUnprotect();

    Pointer fileOpen(WString filePath);

    void setDisplayCallbacks(displayCallBacks.ByValue callbacks);

    void setLoadersPath(String path);

    int getExternalLoaders(String path, PointerByReference externalStorageInfo);

    /**
     * The loader description is returned through the out pointer rather than as the function
     * result.
     */
    void setExternalLoaderPath(String path, PointerByReference externalLoaderInfo);

    void removeExternalLoader(String path);

    int getTargetInterfaceType();

    int checkDeviceConnection();

    int initSecurity();

    int getChipCertificate(String certificateFile);

    int abortCommand();

    /**
     * JNA passes the String array as a C char** array followed by a terminating null pointer.
     */
    int programSFI(String sfiFile, String licenseFile, String[] modulesLicenses, int modulesNbr, int hsmSlotId, int protocol);

    int programSMI(String smiFile, String licenseFile, int address, int hsmSlotId, int protocol);

    int autoDetectHSM();

    /**
     * The three Pointer arguments refer to caller-allocated native memory that the function writes
     * into.
     */
    int getHSMInfo(int slotId, Pointer firmwareId, Pointer counter, Pointer state);

    int getHSMLicense(int slotId, String certificateFile, String licenseFile);

    int verify(fileData_C data, int address);

    int saveFileToFile(fileData_C data, WString fileName);

    int saveMemoryToFile(int address, int size, WString fileName);

    int isTransparentMode(usartConnectParameters.ByValue usartParameters);

    /**
     * This call mixes a wide-character file path with a byte-string obCommand.
     */
    void automaticMode(WString filePath, int address, int skipErase, int verify, int isMassErase, String obCommand, int run);

    int readCortexReg(int reg, Pointer data);

    int writeCortexRegistres(int reg, int data);

    void Run();

    void Halt();

    void SystemReset();

    void CoreReset();

    void HardWareReset();

    void Step();

    /**
     * A Java long maps to a 64-bit C integer, so the native function must take a 64-bit address
     * here.
     */
    int write32Registers(long address, int data, int size);

    int read32Registers(long address, Pointer data, int size);

    /** Pointers to the parameters of the chosen interface, null for the others */
    int createTargetInterfaceWithoutConnection(String interfaceName, debugConnectParameters debugParameters,
            usartConnectParameters usartParameters, spiConnectParameters spiParameters,
            canConnectParameters canParameters, i2cConnectParameters i2cParameters);

    int isDfuIap();

    int getRSSstate(String[] state, String[] status);

    int firmwareUpgrade(WString filePath, int address, int firstInstall, int startStack, int verify);

    int firmwareDelete();

    int startWirelessStack();

    int updateAuthKey(WString filePath);

    int authKeyLock();

    /**
     * keyType travels as a one-byte C char.
     */
    int writeUserKey(WString filePath, byte keyType);

    int getStlinkCurrentFrequency();

    int isDefaultFlashSize();

    int swvIsSupported();

    /**
     * sysClock goes as a C double. baudrate is caller memory the function can write into.
     */
    int swvConfig(double sysClock, int port, Pointer baudrate);

    /**
     * buffer receives a pointer set by the function, while number points to caller memory.
     */
    int swvGetPrintfData(PointerByReference buffer, Pointer number);

    int swvClose();

    int swvRestartReception();

    int swvResetInfo();

    int swvOpenLogFile(WString filePath);

    int swvCloseLogFile();
}
