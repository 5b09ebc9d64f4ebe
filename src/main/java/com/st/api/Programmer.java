/*
 * Wraps the CubeProgrammer_API native library, loaded through JNA, behind one shared instance so
 * the application talks to a single library handle. Callers first fill one of the public
 * connection-parameter structures, then call the matching connect method, which also fetches the
 * library's cancel flag into the field p. Long operations such as memory reads, writes, downloads,
 * mass erase and automatic mode clear that flag before calling into the library, while cancel sets
 * it and isCanceled reads it. Most other methods pass their arguments straight through and return
 * the native status, with several boolean methods treating status 0 as success.
 */
package com.st.api;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.layout.Region;

/**
 * Programmer class
 * A singleton that allows communicating with CubeProgrammer API library
 *
 */
public class Programmer {
    /**
     * Handle to the native library, replaced in the constructor by a JNA synchronized wrapper so
     * calls from different threads go through the library one at a time.
     */
    private IProgrammer cubeProgrammer;
    /**
     * Connection settings filled by the caller before ConnectStLink or
     * CreateTargetInterfaceWithoutConnection; ByValue makes JNA pass the structure by value rather
     * than as a pointer.
     */
    public IProgrammer.debugConnectParameters.ByValue dbgparams;
    public IProgrammer.usartConnectParameters.ByValue usartparams;
    /**
     * Built from the same usart structure as usartparams, but a separate ByValue instance;
     * isTransparentMode is the only method here that reads it.
     */
    public IProgrammer.usartConnectParameters.ByValue otaparams;
    public IProgrammer.spiConnectParameters.ByValue spiparams;
    public IProgrammer.i2cConnectParameters.ByValue i2cparams;
    public IProgrammer.canConnectParameters.ByValue canparams;
    public IProgrammer.dfuConnectParameters.ByValue dfuParams;
    public IProgrammer.displayCallBacks.ByValue callbacks;
    /**
     * Native pointer handed to the library by ConnectDfuBootloader; it is never assigned here, so
     * the caller must set it first.
     */
    public Pointer usbIndex;
    // Cancel flag shared with the native library
    public Pointer p;
    public volatile boolean isMPU = false;
    public volatile boolean isWB = false;



    /**
     * Holds what getHSMInfo reads from a slot: a 16-byte firmware identifier, a counter and a
     * state that callers can compare with the three state constants.
     */
    public static class HsmInfo{
        public static final int ST_STATE = 0x07;
        public static final int OEM_STATE = 0x17;
        public static final int OPERATIONAL_STATE = 0x27;
        private byte[] firmwareID = new byte[16];
        private int counter;
        private int state;

        /**
         * Stores the given array reference as it is, so the 16-byte array allocated by the field
         * initializer is discarded.
         */
        HsmInfo(byte[] firmwareID, int counter, int state){
            this.firmwareID = firmwareID;
            this.counter = counter;
            this.state = state;
        }

        public byte[] getFirmwareID() {
            return firmwareID;
        }

        public void setFirmwareID(byte[] firmwareID) {
            this.firmwareID = firmwareID;
        }

        public int getCounter() {
            return counter;
        }

        public void setCounter(int counter) {
            this.counter = counter;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static Programmer programmer = null;

    /**
     * Private so that every instance comes from getInstance, which builds at most one while the
     * field stays set.
     */
    private Programmer() {
        try{
            // UnsatisfiedLinkError is thrown when the library or one of its dependencies cannot be
            // loaded, or when its architecture does not match the running JVM.
            cubeProgrammer = Native.loadLibrary("CubeProgrammer_API", IProgrammer.class);
            cubeProgrammer = (IProgrammer) Native.synchronizedLibrary(cubeProgrammer);
        }catch (UnsatisfiedLinkError e){
            // JavaFX lets an Alert be created and shown with showAndWait only on the FX
            // application thread, so the first getInstance call must run there for this dialog to
            // appear.
            Alert message = new Alert(Alert.AlertType.ERROR,"CubeProgrammer_API or one of its dependencies is missing. Please try reinstalling the program or check your java architecture.");
            message.setHeaderText(null);
            // USE_PREF_SIZE keeps the dialog from shrinking below the height its wrapped message
            // needs.
            message.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
            message.showAndWait();
            Platform.exit();
            // Platform.exit alone only stops the JavaFX toolkit; System.exit ends the JVM with
            // status -2 before the constructor can go on to use a null library handle.
            System.exit(-2);
        }
        // Each parameter structure is made once here and reused by later connects, so values set
        // by the caller persist between connections.
        IProgrammer.debugConnectParameters dbg  = new IProgrammer.debugConnectParameters();
        dbgparams = dbg.new ByValue();

        IProgrammer.usartConnectParameters usart  = new IProgrammer.usartConnectParameters();
        usartparams = usart.new ByValue();

        IProgrammer.dfuConnectParameters dfu  = new IProgrammer.dfuConnectParameters();
        dfuParams = dfu.new ByValue();

        new IProgrammer.usartConnectParameters();
        otaparams = usart.new ByValue();

        IProgrammer.spiConnectParameters spi  = new IProgrammer.spiConnectParameters();
        spiparams = spi.new ByValue();

        IProgrammer.i2cConnectParameters i2c  = new IProgrammer.i2cConnectParameters();
        i2cparams = i2c.new ByValue();

        IProgrammer.canConnectParameters can  = new IProgrammer.canConnectParameters();
        canparams = can.new ByValue();

        IProgrammer.displayCallBacks dp  = new IProgrammer.displayCallBacks();
        callbacks = dp.new ByValue();

    }

    /**
     * Gets the instance of the Programmer class
     * @return A Programmer instance
     */
    public static Programmer getInstance() {
        // The null check and assignment are not synchronized, so two threads calling this together
        // for the first time could each build an instance.
        if (programmer == null) {
            programmer = new Programmer();
        }
        return programmer;
    }

    public void setVerbosityLevel(int level) {
        cubeProgrammer.setVerbosityLevel(level);
    }

    /**
     * Returns null, not an empty array, when the probe count is zero, so callers must check for
     * null. Otherwise JNA's toArray maps `number` consecutive structures starting at the native
     * pointer, for example three probes give a three-element array backed by that native block.
     */
    public IProgrammer.debugConnectParameters[] GetStLinkList(int shared) {
        PointerByReference st_link_list=new PointerByReference();
        int number=cubeProgrammer.getStLinkList( st_link_list, shared);
        if (number==0){
            return null;
        }
        Pointer stLinkPointer = st_link_list.getValue();
        IProgrammer.debugConnectParameters dbg = new IProgrammer.debugConnectParameters(stLinkPointer);
        IProgrammer.debugConnectParameters[] dbgs = (IProgrammer.debugConnectParameters []) dbg.toArray(number);
        return dbgs;
    }

    /**
     * Same pattern as GetStLinkList: null for zero ports, else an array of structures read from
     * the native list.
     */
    public IProgrammer.usartConnectParameters[] GetUsartList(){
        PointerByReference usart_list=new PointerByReference();
        int number=cubeProgrammer.getUsartList(usart_list);
        if (number==0){
            return null;
        }
        Pointer usartPointer = usart_list.getValue();
        IProgrammer.usartConnectParameters usart = new IProgrammer.usartConnectParameters(usartPointer);
        IProgrammer.usartConnectParameters[] usarts = (IProgrammer.usartConnectParameters []) usart.toArray(number);
        return usarts;
    }

    /**
     * Same pattern for DFU devices: null for zero, else `number` structures mapped from the native
     * pointer.
     */
    public IProgrammer.dfuDeviceInfo[] GetDfuDeviceList(){
        PointerByReference dfu_list=new PointerByReference();
        int number=cubeProgrammer.getDfuDeviceList(dfu_list);
        if (number==0){
            return null;
        }
        Pointer dfuPointer = dfu_list.getValue();
        IProgrammer.dfuDeviceInfo dfu = new IProgrammer.dfuDeviceInfo(dfuPointer);
        IProgrammer.dfuDeviceInfo[] dfus = (IProgrammer.dfuDeviceInfo []) dfu.toArray(number);
        return dfus;
    }

    /**
     * The cancel pointer is fetched after connecting, whatever the result, so later operations and
     * cancel act on the flag for this connection.
     */
    public int ConnectStLink(){
        int result = cubeProgrammer.connectStLink(dbgparams);
        p = cubeProgrammer.getCancelPointer();
        return result;
    }

    public int ConnectUsartBootloader(){
        int result = cubeProgrammer.connectUsartBootloader(usartparams);
        p = cubeProgrammer.getCancelPointer();
        return result;
    }

    public int ConnectDfuBootloader(){
        int result = cubeProgrammer.connectDfuBootloader(usbIndex);
        p = cubeProgrammer.getCancelPointer();
        return result;
    }
    public int connectDfuBootloader2() {
        int result = cubeProgrammer.connectDfuBootloader2(dfuParams);
        p = cubeProgrammer.getCancelPointer();
        return result;
     }

    public int ConnectSPIBootloader(){
        int result = cubeProgrammer.connectSpiBootloader(spiparams);
        p = cubeProgrammer.getCancelPointer();
        return result;
    }

    public int ConnectI2CBootloader(){
        int result= cubeProgrammer.connectI2cBootloader(i2cparams);
        p = cubeProgrammer.getCancelPointer();
        return result;
    }

    public int ConnectCANBootloader(){
        int result = cubeProgrammer.connectCanBootloader(canparams);
        p = cubeProgrammer.getCancelPointer();
        return result;
    }

    /**
     * Writing 0 into the flag first clears any cancel left over from an earlier operation;
     * otherwise the new read could stop as soon as it starts.
     */
    public int ReadMemory(int address,PointerByReference data,int size){
        if (p != null) {
            p.setInt(0,0);
        }
        return cubeProgrammer.readMemory(address,data,size);
    }

    /**
     * Clears the cancel flag for the same reason as ReadMemory before writing `size` bytes from
     * the native buffer.
     */
    public int WriteMemory(int address,Pointer data,int size){
        if (p != null) {
            p.setInt(0,0);
        }
        return cubeProgrammer.writeMemory(address,data,size);
    }

    /**
     * skipErase and verify are passed as ints, not booleans, to match the native signature.
     */
    public int DownloadFile(WString file_path,int address,int skipErase,int verify,WString binPath){
        if (p != null) {
            p.setInt(0,0);
        }
        return cubeProgrammer.downloadFile(file_path,address,skipErase,verify,binPath);
    }

    /**
     * Unlike the memory operations, this does not reset the cancel flag first.
     */
    public int Execute(int address){
        return cubeProgrammer.execute(address);
    }

    public int MassErase(){
        if (p != null) {
            p.setInt(0,0);
        }
        return cubeProgrammer.massErase();
    }

    public int SectorErase(int[] sectors,int sector_nbr) {
        return cubeProgrammer.sectorErase(sectors, sector_nbr);
    }

    public int GetStorageStructure(PointerByReference device_storage){
        return cubeProgrammer.getStorageStructure(device_storage);
    }

    public int GetAltSetting(PointerByReference altSettingStructure, Pointer usb_index){
        return cubeProgrammer.getAltSetting(altSettingStructure, usb_index);
    }

    /**
     * Clearing p afterwards makes cancel, isCanceled and the reset steps in other methods do
     * nothing until the next connect fetches a new flag.
     */
    public void DeleteInterface() {
        cubeProgrammer.disconnect();
        p = null;
    }

    public void DeleteLoaders() {
        cubeProgrammer.deleteLoaders();
    }

    public void CubeProgrammerExit() {
        cubeProgrammer.deleteInterfaceList();
    }

    /**
     * Both branches return d unchanged, so the result is null exactly when the library returns
     * null.
     */
    public IProgrammer.generalInf GetDeviceStructure(){
        IProgrammer.generalInf d = cubeProgrammer.getDeviceGeneralInf();
        if (d != null){
            return d;
        }
        else{
            return null;
        }
    }

    /**
     * As with GetDeviceStructure, the null check does not change the result; callers receive null
     * when the library returns none.
     */
    public IProgrammer.peripheral_C InitOptionBytesInterface(){
        IProgrammer.peripheral_C c = cubeProgrammer.initOptionBytesInterface();
        if (c != null){
            return c;
        }
        else{
            return null;
        }
    }

    public void FreeFileData(IProgrammer.fileData_C data){
        cubeProgrammer.freeFileData(data);
    }

    public  int WriteOptionBytes(String command){
        return cubeProgrammer.sendOptionBytesCmd(command);
    }

    public int ReadUnprotect(){
        return cubeProgrammer.readUnprotect();
    }

    public Pointer FileOpen(WString filePath){
        return (cubeProgrammer.fileOpen(filePath));
    }

    public void setDisplayCallbacks(){
        cubeProgrammer.setDisplayCallbacks(callbacks);
    }

    public void setLoadersPath(String path){
        cubeProgrammer.setLoadersPath(path);
    }

    /**
     * Treats the array as a zero-terminated C string: the loop stops at the first 0 byte, so {65,
     * 66, 0, 67} gives k = 2 and only the first two bytes are decoded. With no zero byte k equals
     * the length and the whole array is used, and an empty array gives an empty string. The bytes
     * are decoded with the platform default charset.
     */
    public static String byteArrayToString(byte[] array)
    {
        int k = 0;
        for(k=0;k < array.length;k++)
        {
            if(array[k] == 0){
                break;
            }
        }
        return new String(array, 0, k);
    }

    public int getExternalLoaders(String path,PointerByReference external_storage_nfo){
        return cubeProgrammer.getExternalLoaders(path, external_storage_nfo);
    }

    public void setExternalLoaderPath(String path,PointerByReference externalLoaders_Info){
        cubeProgrammer.setExternalLoaderPath(path, externalLoaders_Info);
    }

    public void removeExternalLoader(String loader_file_path){
        cubeProgrammer.removeExternalLoader(loader_file_path);
    }

    public int getTargetInterfaceType(){
        return cubeProgrammer.getTargetInterfaceType();
    }

    public int checkDeviceConnection(){
        return cubeProgrammer.checkDeviceConnection();
    }

    /**
     * Sets the shared flag to 1 so the library can stop the operation in progress; with no
     * connection (p null) the call has no effect.
     */
    public void cancel(){
        if (p != null) {
            p.setInt(0, 1);
        }
    }

    /**
     * Only the value 1 counts as cancelled; 0 or any other value gives false, and so does having
     * no flag.
     */
    public boolean isCanceled(){
        if (p != null) {
            if (p.getInt(0) == 1) {
                return true;
            }
            else {
                return false;
            }
        }
        else{
            return false;
        }
    }

    public int initSecurity(){
        return cubeProgrammer.initSecurity();
    }

    /**
     * Status 0 from the library is read as success; any other value gives false.
     */
    public boolean getChipCertificate(String certificateFile){
        int status = cubeProgrammer.getChipCertificate(certificateFile);
        return (status == 0);
    }

    public boolean abortCommand() {
        int status = cubeProgrammer.abortCommand();
        return (status == 0);
    }

    /**
     * The array length is passed as the license count, so modulesLicenses must not be null; an
     * empty array passes a count of 0.
     */
    public boolean programSFI(String sfiFile, String licenseFile, String[] modulesLicenses, int hsmSlotId, int protocol){
        if (cubeProgrammer.programSFI(sfiFile, licenseFile, modulesLicenses, modulesLicenses.length, hsmSlotId, protocol) == 0){
            return true;
        }
        return false;
    }

    public boolean programSMI(String smiFile, String licenseFile, int address, int hsmSlotId, int protocol){
        if (cubeProgrammer.programSMI(smiFile, licenseFile, address, hsmSlotId, protocol) == 0){
            return true;
        }
        return false;
    }

    public int autoDetectHSM(){
        return cubeProgrammer.autoDetectHSM();
    }

    /**
     * Native memory of 16, 4 and 4 bytes receives the outputs; on status 0 the values are copied
     * into Java before the Memory objects can be garbage-collected and freed. Any other status
     * returns null.
     */
    public HsmInfo getHSMInfo(int slotId){
        Pointer fwId = new Memory(16);
        Pointer counter = new Memory(4);
        Pointer state = new Memory(4);
        if(cubeProgrammer.getHSMInfo(slotId, fwId, counter, state) == 0){
            HsmInfo info = new HsmInfo(fwId.getByteArray(0,16), counter.getInt(0), state.getInt(0));
            return info;
        }
        return null;
    }

    public boolean getHSMLicense(int hsmSlotId, String certificateFile, String licenseFile){
        int status = cubeProgrammer.getHSMLicense(hsmSlotId, certificateFile, licenseFile);
        return (status == 0);
    }

    /**
     * Compares the given file data with target memory at Address; only status 0 gives true.
     */
    public boolean verify(IProgrammer.fileData_C data,int Address){
        return (cubeProgrammer.verify(data,Address) == 0);
    }

    public boolean saveFileToFile(IProgrammer.fileData_C fileData,WString sFileName){
        return (cubeProgrammer.saveFileToFile(fileData,sFileName) == 0);
    }

    /**
     * Reads `size` bytes starting at Address from the target and writes them to sFileName,
     * returning true only on status 0.
     */
    public boolean saveMemoryToFile(int Address,int size,WString sFileName){
        return (cubeProgrammer.saveMemoryToFile(Address,size,sFileName) == 0);
    }

    /**
     * Uses otaparams, so the caller must fill that structure, not usartparams, before calling.
     */
    public int isTransparentMode(){
        return cubeProgrammer.isTransparentMode(otaparams);
    }

    /**
     * Clears the cancel flag like the other long operations; the native status is not returned.
     */
    public void automaticMode(WString file_path, int Address, int skip_erase, int verify, int isMassErase,String obCommand,int run){
        if (p != null) {
            p.setInt(0, 0);
        }
        cubeProgrammer.automaticMode(file_path, Address, skip_erase, verify, isMassErase, obCommand, run);
    }

    /**
     * The register value is written into the caller's native buffer val, which must hold at least
     * an int.
     */
    public int readCortexReg(int reg,Pointer val){
        return cubeProgrammer.readCortexReg(reg,val);
    }

    public void Run(){
        cubeProgrammer.Run();
    }

    public void Halt(){
        cubeProgrammer.Halt();
    }

    public void SystemReset(){
        cubeProgrammer.SystemReset();
    }

    public void CoreReset(){
        cubeProgrammer.CoreReset();
    }

    public void HardWareReset(){
        cubeProgrammer.HardWareReset();
    }

    public void Step(){
        cubeProgrammer.Step();
    }

    public int writeCortexRegistres(int reg,int data){
        return cubeProgrammer.writeCortexRegistres(reg,data);
    }

    /**
     * The address is a long while data is an int; size tells the library how many bytes to write.
     */
    public int write32Registers(long address,int data,int size){
        return cubeProgrammer.write32Registers(address,data,size);
    }

    public int read32Registers(long address,Pointer data,int size){
        return cubeProgrammer.read32Registers(address,data,size);
    }

    /**
     * Each name passes only its own parameter structure, with the other slots null, and USB passes
     * none. An unrecognised or null name falls back to STLINK with dbgparams, so a typo connects
     * as ST-LINK instead of failing. The cancel pointer is refreshed afterwards, just as after a
     * normal connect.
     */
    public int CreateTargetInterfaceWithoutConnection(String interfaceName) {
        int createSatus=0;
        if("STLINK".equals(interfaceName)) {
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("STLINK", dbgparams, null, null, null,null);
        }else if("UART".equals(interfaceName)) {
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("UART", null, usartparams, null, null,null);
        }else if("USB".equals(interfaceName)) {
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("USB", null, null, null, null,null);
        }else if("SPI".equals(interfaceName)) {
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("SPI", null, null, spiparams, null,null);
        }else if("CAN".equals(interfaceName)) {
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("CAN", null, null, null, canparams,null);
        }else if("I2C".equals(interfaceName)) {
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("I2C", null, null, null, null,i2cparams);
        }else{
            createSatus=cubeProgrammer.createTargetInterfaceWithoutConnection("STLINK", dbgparams, null, null, null,null);
        }
        p = cubeProgrammer.getCancelPointer();
        return createSatus;
    }

    /**
     * Refreshes p as well as returning it, so the flag used by cancel matches the one the caller
     * gets.
     */
    public Pointer GetCancelPointer(){
        p = cubeProgrammer.getCancelPointer();
        return p;
    }

    public int isDfuIap() {
        return cubeProgrammer.isDfuIap();
    }

    /**
     * State and Status are arrays the library fills in, so the caller provides them with room for
     * its output.
     */
    public int getRSSstate(String State[], String Status[]) {
        return cubeProgrammer.getRSSstate(State,Status);
    }

    /**
     * firstInstall, startStack and verify are passed as ints to match the native signature.
     */
    public int firmwareUpgrade(WString filePath, int address, int firstInstall, int startStack, int verify) {
        return cubeProgrammer.firmwareUpgrade(filePath,address,firstInstall,startStack,verify);
    }

    public int firmwareDelete() {
        return cubeProgrammer.firmwareDelete();
    }

    public int startWirelessStack() {
        return cubeProgrammer.startWirelessStack();
    }

    public int updateAuthKey(WString filePath) {
        return cubeProgrammer.updateAuthKey(filePath);
    }

    public int authKeyLock() {
        return cubeProgrammer.authKeyLock();
    }

    /**
     * type is a single byte passed unchanged to the library together with the key file path.
     */
    public int writeUserKey(WString filePath, byte type) {
        return cubeProgrammer.writeUserKey(filePath,type);
    }

    public int getStlinkFrequency() {
        return cubeProgrammer.getStlinkCurrentFrequency();
    }

    public int isDefaultFlashSize() {
        return cubeProgrammer.isDefaultFlashSize();
    }

    public int swvIsSupported() {
        return cubeProgrammer.swvIsSupported();
    }

    /**
     * sysFrq is the system frequency as a double; the library writes the resulting baud rate into
     * the baudrate buffer.
     */
    public int swvConfig(double sysFrq, int port, Pointer baudrate) {
        return cubeProgrammer.swvConfig(sysFrq, port, baudrate);
    }

    /**
     * The library sets buffer to its data and writes the count into nbr, which the caller must
     * size for an int.
     */
    public int swvGetPrintfData(PointerByReference buffer,Pointer nbr) {
        return cubeProgrammer.swvGetPrintfData(buffer,nbr);
    }

    public int swvClose() {
        return cubeProgrammer.swvClose();
    }

    public int swvRestartReception() {
        return cubeProgrammer.swvRestartReception();
    }

    public int swvResetInfo() {
        return cubeProgrammer.swvResetInfo();
    }

    /**
     * Opens a log file for SWV output; swvCloseLogFile closes it.
     */
    public int swvOpenLogFile(WString filepath) {
        return cubeProgrammer.swvOpenLogFile(filepath);
    }

    public int swvCloseLogFile() {
        return cubeProgrammer.swvCloseLogFile();
    }

}
