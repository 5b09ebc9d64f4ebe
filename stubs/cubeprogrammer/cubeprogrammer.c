/*
 * Stand-in for the native library CubeProgrammer_API (libCubeProgrammer_API.so) used by
 * com.st.api.Programmer through JNA, and for what stands behind it: one ST-LINK probe (with
 * its SPI/I2C/CAN bridge), the serial ports present on this machine, one USB DFU device, and
 * one simulated STM32 target reached by every connection. The target is chosen by the
 * environment variable CUBEPROGRAMMER_STUB_DEVICE_ID (default 0x495, an STM32WB55; 0x497 is an
 * STM32WL). Its flash, SRAM and option bytes live in this process; every operation works on
 * them. Structure layouts follow com.st.api.IProgrammer.
 * The Maven build compiles it with gcc into target/native/libCubeProgrammer_API.so.
 */
#include <ctype.h>
#include <dirent.h>
#include <limits.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <wchar.h>

enum { OK = 0, ERR_NO_DEVICE = -1, ERR_NO_FILE = -3, ERR_WRONG_PARAM = -7, ERR_READ_MEM = -8,
       ERR_WRITE_MEM = -9, ERR_UNSUPPORTED_FILE = -11, FREQUENCY_CHANGED = -15, ERR_PROTECTED = -16,
       PROTECTED = 1 };
enum { MSG_NORMAL = 0, MSG_INFO = 1, MSG_TITLE = 3, MSG_WARNING = 4, MSG_ERROR = 5, MSG_VERBOSITY_1 = 6,
       MSG_VERBOSITY_2 = 7, MSG_VERBOSITY_3 = 8, MSG_GREEN_NO_POPUP = 9, MSG_WARNING_NO_POPUP = 10 };
/* How attach treats a read-protected target: the debug port connects, a bootloader refuses or unprotects it */
enum { RDU_DEBUG = -1, RDU_NO = 0, RDU_YES = 1 };
enum { FT_BIN = 0, FT_HEX = 2, FT_SREC = 3 };

typedef struct { unsigned jtagFreq[12], jtagFreqNumber, swdFreq[12], swdFreqNumber; } frequencies;
typedef struct {
    int dbgPort, index; char serialNumber[33], firmwareVersion[20], targetVoltage[5];
    int accessPortNumber, accessPort, connectionMode, resetMode, isOldFirmware; frequencies freq;
    int frequency, isBridge, shared; char board[100]; int DBG_Sleep;
} debugConnectParameters;
typedef struct {
    char portName[100]; unsigned baudrate; int parity; unsigned char dataBits; float stopBits;
    int flowControl, statusRTS, statusDTR; unsigned char noinitBits; char rdu;
} usartConnectParameters;
typedef struct { uint32_t baudrate; uint16_t crcPol; int direction, cpha, cpol, crc, firstBit, frameFormat, dataSize, mode, nss, nssPulse, delay; } spiConnectParameters;
typedef struct { int add, br, sm, am, af, df; char dnf; int rt, ft; } i2cConnectParameters;
typedef struct { int br, mode, ide, rtr, fifo, fm, fs, fe; char fbn; } canConnectParameters;
typedef struct { char *usb_index; char rdu; } dfuConnectParameters;
typedef struct { char usbIndex[10]; int busNumber, addressNumber; char productId[100], serialNumber[100]; unsigned dfuVersion; } dfuDeviceInfo;
typedef struct {
    void (*initProgressBar)(void); void (*logMessage)(int, const wchar_t *); void (*loadBar)(int, int);
} displayCallBacks;
typedef struct {
    unsigned short deviceId; int flashSize, bootloaderVersion; char type[4], cpu[20], name[100], series[100],
    description[150], revisionId[100], board[100];
} generalInf;
typedef struct { unsigned index, size, address; } bankSector;
typedef struct { unsigned sectorsNumber; bankSector *sectors; } deviceBank;
typedef struct { unsigned banksNumber; deviceBank *banks; } storageStructure;
typedef struct { int address, size; unsigned char *data; } segmentData_C;
typedef struct { int Type, segmentsNbr; segmentData_C *segments; } fileData_C;
typedef struct { unsigned value; char description[200]; } bitValue_C;
typedef struct { unsigned multiplier, offset; } bitCoefficient_C;
typedef struct {
    char name[32], description[300]; unsigned wordOffset, bitOffset, bitWidth; unsigned char access;
    unsigned valuesNbr; bitValue_C **values; bitCoefficient_C equation; unsigned char *reference; unsigned bitValue;
} bit_C;
typedef struct { char name[100]; unsigned bitsNbr; bit_C **bits; } category_C;
typedef struct { unsigned size, address; unsigned char access; unsigned categoriesNbr; category_C **categories; } bank_C;
typedef struct { char name[32], description[200]; unsigned banksNbr; bank_C **banks; } peripheral_C;

#define FLASH_BASE 0x08000000u
#define SRAM_BASE 0x20000000u
#define CHUNK 1024u

static const struct device {
    unsigned short id; const char *name, *series, *cpu, *board, *revision;
    unsigned flashKB, sectorSize, sramKB, obAddress;
} devices[] = {
    {0x495, "STM32WB5x/35xx", "STM32WB", "Cortex-M4", "P-NUCLEO-WB55", "Rev Y", 1024, 4096, 256, 0x1FFF8000},
    {0x497, "STM32WLxx", "STM32WL", "Cortex-M4", "NUCLEO-WL55JC", "Rev Z", 256, 2048, 64, 0x1FFF7800},
};

/* The simulated probe and DFU device */
static const char PROBE_SN[] = "0667FF3031454D3043124536", DFU_INDEX[] = "USB1";
static const frequencies probeFrequencies = {{21333, 16000, 12000, 8000, 1777, 750}, 6, {24000, 8000, 3300, 1000, 200, 50, 5}, 7};

static displayCallBacks cb;
static volatile int cancelFlag;
static int connected;
/* Bytes per second of the link in use: every memory transfer takes the time it would take on it */
static unsigned linkSpeed;
static const char *linkName;
static unsigned stlinkFrequency;
static const struct device *dev;
static uint8_t *flash, *sram;
static uint32_t obWords[2];
static generalInf info;
static bankSector *sectors;
static deviceBank bank0;
static storageStructure storage = {1, &bank0};

static bitValue_C rdpV[] = {{0xAA, "Level 0, no protection"}, {0xBB, "Level 1, read protection"}, {0xCC, "Level 2, debug disabled"}};
static bitValue_C borV[] = {{0, "Reset level threshold around 1.7 V"}, {1, "Around 2.0 V"}, {2, "Around 2.2 V"}, {3, "Around 2.5 V"}, {4, "Around 2.8 V"}};
static bitValue_C *rdpP[] = {&rdpV[0], &rdpV[1], &rdpV[2], NULL};
static bitValue_C *borP[] = {&borV[0], &borV[1], &borV[2], &borV[3], &borV[4], NULL};
#define OB(n, d, word, off, width, vals, nv) {n, d, word, off, width, 0, nv, vals, {1, 0}, NULL, 0}
static bit_C bits[] = {
    OB("RDP", "Read protection level", 0, 0, 8, rdpP, 3),
    OB("BOR_LEV", "Brown-out reset threshold", 0, 9, 3, borP, 5),
    OB("nRST_STOP", "Unchecked: reset generated when entering Stop mode", 0, 12, 1, NULL, 0),
    OB("nRST_STDBY", "Unchecked: reset generated when entering Standby mode", 0, 13, 1, NULL, 0),
    OB("IWDG_SW", "Checked: software independent watchdog", 0, 16, 1, NULL, 0),
    OB("WWDG_SW", "Checked: software window watchdog", 0, 19, 1, NULL, 0),
    OB("nBOOT1", "Boot configuration together with BOOT0", 0, 23, 1, NULL, 0),
    OB("nSWBOOT0", "Unchecked: BOOT0 taken from nBOOT0", 0, 26, 1, NULL, 0),
    OB("nBOOT0", "Boot from main flash when checked and nSWBOOT0 unchecked", 0, 27, 1, NULL, 0),
    OB("WRP1A_STRT", "First page of the write-protected area A", 1, 0, 8, NULL, 0),
    OB("WRP1A_END", "Last page of the write-protected area A", 1, 16, 8, NULL, 0),
};
#define NBITS (sizeof bits / sizeof bits[0])
static bit_C *rdpB[] = {&bits[0], NULL}, *borB[] = {&bits[1], NULL}, *wrpB[] = {&bits[9], &bits[10], NULL},
    *userB[] = {&bits[2], &bits[3], &bits[4], &bits[5], &bits[6], &bits[7], &bits[8], NULL};
static category_C cats[] = {{"Read Out Protection", 1, rdpB}, {"BOR Level", 1, borB}, {"User Configuration", 7, userB}, {"Write Protection", 2, wrpB}};
static category_C *catP[] = {&cats[0], &cats[1], &cats[2], &cats[3], NULL};
static bank_C obBank = {sizeof obWords, 0, 0, 4, catP};
static bank_C *bankP[] = {&obBank, NULL};
static peripheral_C periph = {"FLASH", "Option bytes", 1, bankP};

static void logm(int type, const char *fmt, ...)
{
    char s[600];
    wchar_t w[600];
    va_list ap;
    if (!cb.logMessage) return;
    va_start(ap, fmt);
    vsnprintf(s, sizeof s, fmt, ap);
    va_end(ap);
    if (mbstowcs(w, s, 600) != (size_t)-1) cb.logMessage(type, w);
}

static void progress(unsigned done, unsigned total)
{
    if (cb.loadBar) cb.loadBar(done, total);
}

static const struct device *selectedDevice(void)
{
    const char *env = getenv("CUBEPROGRAMMER_STUB_DEVICE_ID");
    unsigned long id = env ? strtoul(env, NULL, 0) : 0x495;
    for (size_t i = 0; i < sizeof devices / sizeof devices[0]; i++)
        if (devices[i].id == id) return &devices[i];
    return NULL;
}

/* Host memory behind [addr, addr+n) when it lies inside the flash or the SRAM */
static uint8_t *target(uint32_t addr, uint32_t n)
{
    uint64_t end = (uint64_t)addr + n;
    if (!connected) return NULL;
    if (addr >= FLASH_BASE && end <= FLASH_BASE + dev->flashKB * 1024ull) return flash + (addr - FLASH_BASE);
    if (addr >= SRAM_BASE && end <= SRAM_BASE + dev->sramKB * 1024ull) return sram + (addr - SRAM_BASE);
    return NULL;
}

/* Erases the flash and brings the read protection back to level 0 (RDP 0xAA) */
static void unprotect(void)
{
    memset(flash, 0xFF, dev->flashKB * 1024);
    obWords[0] = (obWords[0] & ~0xFFu) | 0xAA;
    logm(MSG_GREEN_NO_POPUP, "Read out protection removed: flash memory erased");
}

static int attach(const char *via, unsigned bytesPerSecond, int rdu)
{
    const struct device *d = selectedDevice();
    if (!d) {
        logm(MSG_ERROR, "Error: No STM32 target found!");
        return ERR_NO_DEVICE;
    }
    if (d != dev) {
        dev = d;
        free(flash);
        free(sram);
        flash = malloc(d->flashKB * 1024);
        sram = calloc(d->sramKB, 1024);
        memset(flash, 0xFF, d->flashKB * 1024);
        obWords[0] = 0xAA | 1u << 12 | 1u << 13 | 1u << 16 | 1u << 19 | 1u << 23 | 1u << 26 | 1u << 27;
        obWords[1] = 0xFF;
        bank0.sectorsNumber = d->flashKB * 1024 / d->sectorSize;
        sectors = realloc(sectors, bank0.sectorsNumber * sizeof *sectors);
        for (unsigned i = 0; i < bank0.sectorsNumber; i++)
            sectors[i] = (bankSector){i, d->sectorSize, FLASH_BASE + i * d->sectorSize};
        bank0.sectors = sectors;
        memset(&info, 0, sizeof info);
        info.deviceId = d->id;
        info.flashSize = d->flashKB;
        strcpy(info.type, "MCU");
        strcpy(info.cpu, d->cpu);
        strcpy(info.name, d->name);
        strcpy(info.series, d->series);
        strcpy(info.revisionId, d->revision);
        strcpy(info.board, d->board);
        snprintf(info.description, sizeof info.description, "%s, %u KB flash, %u KB SRAM", d->series, d->flashKB, d->sramKB);
    }
    if ((obWords[0] & 0xFF) != 0xAA && rdu == RDU_NO) {
        logm(MSG_ERROR, "Error: Device is under read out protection");
        return ERR_PROTECTED;
    }
    if ((obWords[0] & 0xFF) != 0xAA && rdu == RDU_YES) unprotect();
    connected = 1;
    cancelFlag = 0;
    linkSpeed = bytesPerSecond ? bytesPerSecond : 1;
    linkName = via;
    logm(MSG_NORMAL, "Connected through %s", via);
    logm(MSG_VERBOSITY_1, "Link speed: %u bytes/s", linkSpeed);
    logm(MSG_NORMAL, "Device ID   : 0x%X", d->id);
    logm(MSG_NORMAL, "Device name : %s", d->name);
    logm(MSG_NORMAL, "Flash size  : %u KBytes", d->flashKB);
    if ((obWords[0] & 0xFF) != 0xAA) {
        logm(MSG_WARNING, "Warning: Device is under read out protection");
        return PROTECTED;
    }
    return OK;
}

void setDisplayCallbacks(displayCallBacks c) { cb = c; }

volatile int *getCancelPointer(void) { return &cancelFlag; }

int getStLinkList(debugConnectParameters **list, int shared)
{
    static debugConnectParameters probe;
    const struct device *d = selectedDevice();
    memset(&probe, 0, sizeof probe);
    strcpy(probe.serialNumber, PROBE_SN);
    strcpy(probe.firmwareVersion, "V3J7M2");
    strcpy(probe.targetVoltage, d ? "3.28" : "0.00");
    strcpy(probe.board, d ? d->board : "");
    probe.freq = probeFrequencies;
    probe.accessPortNumber = 1;
    probe.isBridge = 1;
    probe.shared = shared;
    *list = &probe;
    return 1;
}

static int isPort(const struct dirent *e)
{
    return !strncmp(e->d_name, "ttyS", 4) || !strncmp(e->d_name, "ttyUSB", 6) || !strncmp(e->d_name, "ttyACM", 6);
}

int getUsartList(usartConnectParameters **list)
{
    static usartConnectParameters *ports;
    struct dirent **names;
    int n = scandir("/dev", &names, isPort, alphasort);
    if (n <= 0) return 0;
    ports = realloc(ports, n * sizeof *ports);
    for (int i = 0; i < n; i++) {
        memset(&ports[i], 0, sizeof *ports);
        snprintf(ports[i].portName, sizeof ports[i].portName, "%s", names[i]->d_name);
        free(names[i]);
    }
    free(names);
    *list = ports;
    return n;
}

int getDfuDeviceList(dfuDeviceInfo **list)
{
    static dfuDeviceInfo dfu = {"USB1", 1, 2, "STM32  BOOTLOADER", "206D32865332", 0x011A};
    *list = &dfu;
    return 1;
}

/* Connects at the requested frequency (kHz), or at the highest one of the port when 0; an unsupported one
   is replaced by the nearest lower supported one and reported by FREQUENCY_CHANGED */
int connectStLink(debugConnectParameters p)
{
    const unsigned *f;
    unsigned n, i = 0;
    int status;
    if (p.index != 0 || (p.serialNumber[0] && strncmp(p.serialNumber, PROBE_SN, strlen(PROBE_SN)))) {
        logm(MSG_ERROR, "Error: No ST-LINK detected with index %d", p.index);
        return ERR_NO_DEVICE;
    }
    f = p.dbgPort == 0 ? probeFrequencies.jtagFreq : probeFrequencies.swdFreq;
    n = p.dbgPort == 0 ? probeFrequencies.jtagFreqNumber : probeFrequencies.swdFreqNumber;
    if (p.frequency)
        while (i < n - 1 && f[i] > (unsigned)p.frequency) i++;
    stlinkFrequency = f[i];
    status = attach(p.dbgPort == 0 ? "ST-LINK JTAG" : "ST-LINK SWD", stlinkFrequency * 125, RDU_DEBUG);
    logm(MSG_VERBOSITY_1, "%s frequency: %u kHz", p.dbgPort == 0 ? "JTAG" : "SWD", stlinkFrequency);
    if (status == OK && p.frequency && stlinkFrequency != (unsigned)p.frequency) {
        logm(MSG_WARNING_NO_POPUP, "Warning: %d kHz is not supported, connected at %u kHz", p.frequency, stlinkFrequency);
        return FREQUENCY_CHANGED;
    }
    return status;
}

int getStlinkCurrentFrequency(void) { return stlinkFrequency; }

int readUnprotect(void)
{
    if (!connected) return ERR_NO_DEVICE;
    unprotect();
    return OK;
}

int connectUsartBootloader(usartConnectParameters p)
{
    char path[120];
    snprintf(path, sizeof path, p.portName[0] == '/' ? "%s" : "/dev/%s", p.portName);
    if (access(path, F_OK)) {
        logm(MSG_ERROR, "Error: Unable to open serial port %s", p.portName);
        return ERR_NO_DEVICE;
    }
    return attach(path, p.baudrate / 10, p.rdu ? RDU_YES : RDU_NO);
}

/* USB full speed moves about 500 KB/s through the DFU bootloader */
static int connectDfu(char *usbIndex, int rdu)
{
    if (!usbIndex || strcmp(usbIndex, DFU_INDEX)) {
        logm(MSG_ERROR, "Error: No DFU device on %s", usbIndex ? usbIndex : "");
        return ERR_NO_DEVICE;
    }
    return attach("USB DFU", 500000, rdu);
}

int connectDfuBootloader(char *usbIndex) { return connectDfu(usbIndex, RDU_NO); }
int connectDfuBootloader2(dfuConnectParameters p) { return connectDfu(p.usb_index, p.rdu ? RDU_YES : RDU_NO); }
/* Bridge speeds: SPI and I2C baudrates in kHz (I2C: 9 clocks a byte), CAN in bit/s (8 data bytes in a frame of about 128 bits) */
int connectSpiBootloader(spiConnectParameters p) { return attach("ST-LINK bridge SPI", p.baudrate * 125, RDU_NO); }
int connectI2cBootloader(i2cConnectParameters p) { return attach("ST-LINK bridge I2C", p.br * 1000 / 9, RDU_NO); }
int connectCanBootloader(canConnectParameters p) { return attach("ST-LINK bridge CAN", p.br / 16, RDU_NO); }
void disconnect(void) { connected = 0; }
/* No flash loader is ever loaded by this stand-in: it programs its flash directly */
void deleteLoaders(void) {}
void setLoadersPath(const char *path) { logm(MSG_VERBOSITY_3, "Flash loaders path: %s (not used)", path); }

static int isLoader(const struct dirent *e)
{
    size_t n = strlen(e->d_name);
    return n > 6 && !strcasecmp(e->d_name + n - 6, ".stldr");
}

/* External loaders (*.stldr) are not simulated: the list is never filled and 1, the library's error code, is returned */
int getExternalLoaders(const char *path, void **info)
{
    struct dirent **names;
    int n = scandir(path, &names, isLoader, alphasort);
    for (int i = 0; i < n; i++) free(names[i]);
    if (n > 0) free(names);
    logm(MSG_VERBOSITY_1, "%d external loader file(s) in %s, none usable", n > 0 ? n : 0, path);
    return 1;
}

/* No SWV reception is running before swvConfig: nothing to reset */
int swvResetInfo(void) { return OK; }
int checkDeviceConnection(void) { return connected; }
/* The target always answers through its system bootloader or debug port, never as a DFU application */
int isDfuIap(void) { return 0; }
/* The flash size always comes from the target itself */
int isDefaultFlashSize(void) { return 0; }
generalInf *getDeviceGeneralInf(void) { return connected ? &info : NULL; }

int getStorageStructure(storageStructure **s)
{
    if (!connected) return ERR_NO_DEVICE;
    *s = &storage;
    return OK;
}

static int copyChunks(uint8_t *dst, const uint8_t *src, uint32_t n, uint32_t done, uint32_t total)
{
    for (uint32_t i = 0; i < n; i += CHUNK) {
        progress(done + i, total);
        if (cancelFlag) {
            logm(MSG_ERROR, "Operation aborted");
            return -1;
        }
        memcpy(dst + i, src + i, n - i < CHUNK ? n - i : CHUNK);
        usleep((n - i < CHUNK ? n - i : CHUNK) * 1000000ull / linkSpeed);
    }
    progress(done + n, total);
    return 0;
}

int readMemory(uint32_t address, unsigned char **data, uint32_t size)
{
    uint8_t *src = target(address, size);
    if (!src || !size) {
        logm(MSG_ERROR, "Error: Data read failed at 0x%08X, size %u", address, size);
        return connected ? ERR_READ_MEM : ERR_NO_DEVICE;
    }
    logm(MSG_VERBOSITY_1, "Reading memory at 0x%08X, size %u", address, size);
    logm(MSG_VERBOSITY_2, "Memory read through %s in %u chunk(s) of %u bytes", linkName, (size + CHUNK - 1) / CHUNK, CHUNK);
    *data = malloc(size);
    if (copyChunks(*data, src, size, 0, size)) return ERR_READ_MEM;
    logm(MSG_VERBOSITY_3, "Read done: %u bytes, first 0x%02X, last 0x%02X", size, src[0], src[size - 1]);
    return OK;
}

int writeMemory(uint32_t address, char *data, uint32_t size)
{
    uint8_t *dst = target(address, size);
    if (!dst) {
        logm(MSG_ERROR, "Error: Data write failed at 0x%08X, size %u", address, size);
        return connected ? ERR_WRITE_MEM : ERR_NO_DEVICE;
    }
    logm(MSG_VERBOSITY_1, "Writing memory at 0x%08X, size %u", address, size);
    return copyChunks(dst, (uint8_t *)data, size, 0, size) ? ERR_WRITE_MEM : OK;
}

int sectorErase(unsigned *list, unsigned n)
{
    if (!connected) return ERR_NO_DEVICE;
    for (unsigned i = 0; i < n; i++)
        if (list[i] >= bank0.sectorsNumber) {
            logm(MSG_ERROR, "Error: sector %u does not exist", list[i]);
            return ERR_WRONG_PARAM;
        }
    if (cb.initProgressBar) cb.initProgressBar();
    for (unsigned i = 0; i < n; i++) {
        memset(flash + list[i] * dev->sectorSize, 0xFF, dev->sectorSize);
        progress(i + 1, n);
    }
    logm(MSG_GREEN_NO_POPUP, "Flash memory erased: %u sector(s)", n);
    return OK;
}

int massErase(void)
{
    if (!connected) return ERR_NO_DEVICE;
    memset(flash, 0xFF, dev->flashKB * 1024);
    logm(MSG_GREEN_NO_POPUP, "Mass erase successfully achieved");
    return OK;
}

static int fileKind(const char *path)
{
    const char *e = strrchr(path, '.');
    if (e && (!strcasecmp(e, ".bin") || !strcasecmp(e, ".binary"))) return FT_BIN;
    if (e && !strcasecmp(e, ".hex")) return FT_HEX;
    if (e && (!strcasecmp(e, ".srec") || !strcasecmp(e, ".s19") || !strcasecmp(e, ".s28") || !strcasecmp(e, ".s37"))) return FT_SREC;
    return -1;
}

static void addData(fileData_C *f, uint32_t addr, const uint8_t *d, int n)
{
    segmentData_C *s = f->segmentsNbr ? &f->segments[f->segmentsNbr - 1] : NULL;
    if (!s || (uint32_t)s->address + s->size != addr) {
        f->segments = realloc(f->segments, (f->segmentsNbr + 1) * sizeof *s);
        s = &f->segments[f->segmentsNbr++];
        *s = (segmentData_C){(int)addr, 0, NULL};
    }
    s->data = realloc(s->data, s->size + n);
    memcpy(s->data + s->size, d, n);
    s->size += n;
}

/* Reads the hexadecimal byte pairs at s into b; returns their number and their sum */
static int hexBytes(const char *s, uint8_t *b, int max, unsigned *sum)
{
    int n = 0;
    unsigned v;
    for (*sum = 0; n < max && isxdigit((unsigned char)s[0]) && isxdigit((unsigned char)s[1]) && sscanf(s, "%2x", &v) == 1; s += 2)
        *sum += b[n++] = v;
    return n;
}

/* Parses an Intel HEX or Motorola S-record file; returns 0 or -1 on a malformed record */
static int parseRecords(FILE *in, fileData_C *f)
{
    char line[1100], *p;
    uint8_t b[520];
    unsigned sum;
    uint32_t base = 0;
    while (fgets(line, sizeof line, in)) {
        for (p = line; isspace((unsigned char)*p); p++) {}
        if (!*p) continue;
        if (f->Type == FT_HEX) {
            int n = hexBytes(p + 1, b, sizeof b, &sum);
            if (*p != ':' || n < 5 || n != b[0] + 5 || (sum & 0xFF)) return -1;
            if (b[3] == 0) addData(f, base + (b[1] << 8 | b[2]), b + 4, b[0]);
            else if (b[3] == 1) return 0;
            else if (b[3] == 2 || b[3] == 4) base = (uint32_t)(b[4] << 8 | b[5]) << (b[3] == 2 ? 4 : 16);
        } else {
            int t = p[1] - '0', n = hexBytes(p + 2, b, sizeof b, &sum), al = t == 2 || t == 8 ? 3 : t == 3 || t == 7 ? 4 : 2;
            if (*p != 'S' || n < 3 || n != b[0] + 1 || (sum & 0xFF) != 0xFF || b[0] < al + 1) return -1;
            if (t >= 1 && t <= 3) {
                uint32_t a = 0;
                for (int i = 1; i <= al; i++) a = a << 8 | b[i];
                addData(f, a, b + 1 + al, b[0] - al - 1);
            }
        }
    }
    return 0;
}

static int toUtf8(const wchar_t *w, char *out)
{
    return !w || wcstombs(out, w, PATH_MAX) == (size_t)-1 ? -1 : 0;
}

void freeFileData(fileData_C *f)
{
    if (!f) return;
    for (int i = 0; i < f->segmentsNbr; i++) free(f->segments[i].data);
    free(f->segments);
    /* The header stays allocated: JNA reads the structure back after this call */
    f->segmentsNbr = 0;
    f->segments = NULL;
}

static fileData_C *load(const wchar_t *wpath, int *err)
{
    char path[PATH_MAX];
    FILE *in;
    fileData_C *f;
    int kind = toUtf8(wpath, path) ? -1 : fileKind(path);
    if (kind < 0) {
        logm(MSG_ERROR, "Error: Unsupported file format");
        *err = ERR_UNSUPPORTED_FILE;
        return NULL;
    }
    if (!(in = fopen(path, "rb"))) {
        logm(MSG_ERROR, "Error: Unable to open file %s", path);
        *err = ERR_NO_FILE;
        return NULL;
    }
    f = calloc(1, sizeof *f);
    f->Type = kind;
    if (kind == FT_BIN) {
        uint8_t buf[4096];
        size_t n;
        while ((n = fread(buf, 1, sizeof buf, in)) > 0) addData(f, f->segmentsNbr ? f->segments[0].size : 0, buf, n);
    } else if (parseRecords(in, f)) {
        logm(MSG_ERROR, "Error: Wrong data in file %s", path);
        freeFileData(f);
        free(f);
        f = NULL;
        *err = ERR_UNSUPPORTED_FILE;
    }
    fclose(in);
    if (f && !f->segmentsNbr) {
        logm(MSG_ERROR, "Error: No data in file %s", path);
        free(f);
        f = NULL;
        *err = ERR_NO_FILE;
    }
    return f;
}

void *fileOpen(const wchar_t *path)
{
    int err;
    return load(path, &err);
}

/* Compares the target with the file placed at base; returns 0 when they match */
static int compare(const fileData_C *f, uint32_t base)
{
    for (int i = 0; i < f->segmentsNbr; i++) {
        const segmentData_C *s = &f->segments[i];
        uint8_t *m = target(base + s->address, s->size);
        for (int j = 0; m && j < s->size; j++)
            if (m[j] != s->data[j]) {
                logm(MSG_ERROR, "Error: Download verification failed at address 0x%08X", base + s->address + j);
                return 1;
            }
        if (!m) {
            logm(MSG_ERROR, "Error: Address 0x%08X is outside the target memory", base + s->address);
            return ERR_READ_MEM;
        }
    }
    logm(MSG_GREEN_NO_POPUP, "Download verified successfully");
    return OK;
}

int verify(fileData_C *f, uint32_t address)
{
    if (!connected) return ERR_NO_DEVICE;
    return compare(f, f->Type == FT_BIN ? address : 0);
}

int downloadFile(const wchar_t *path, uint32_t address, uint32_t skipErase, uint32_t verifyAfter, const wchar_t *binPath)
{
    int err = OK;
    uint32_t total = 0, done = 0, base;
    fileData_C *f;
    if (!connected) return ERR_NO_DEVICE;
    if (!(f = load(path, &err))) return err;
    base = f->Type == FT_BIN ? address : 0;
    logm(MSG_TITLE, "Memory Programming ...");
    for (int i = 0; i < f->segmentsNbr && !err; i++) {
        segmentData_C *s = &f->segments[i];
        total += s->size;
        if (!target(base + s->address, s->size)) {
            logm(MSG_ERROR, "Error: Address 0x%08X is outside the target memory", base + s->address);
            err = ERR_WRITE_MEM;
        }
    }
    if (!err && !skipErase) {
        for (int i = 0; i < f->segmentsNbr; i++) {
            uint32_t a = base + f->segments[i].address, e = a + f->segments[i].size;
            if (a >= FLASH_BASE && a < FLASH_BASE + dev->flashKB * 1024u && e > a) {
                uint32_t first = (a - FLASH_BASE) / dev->sectorSize, last = (e - 1 - FLASH_BASE) / dev->sectorSize;
                memset(flash + first * dev->sectorSize, 0xFF, (last - first + 1) * dev->sectorSize);
                logm(MSG_INFO, "Erasing memory corresponding to segment %d: sectors %u to %u", i, first, last);
            }
        }
    }
    if (!err) {
        logm(MSG_INFO, "Download in Progress:");
        if (cb.initProgressBar) cb.initProgressBar();
    }
    for (int i = 0; i < f->segmentsNbr && !err; i++) {
        segmentData_C *s = &f->segments[i];
        if (copyChunks(target(base + s->address, s->size), s->data, s->size, done, total)) err = ERR_WRITE_MEM;
        done += s->size;
    }
    if (!err) logm(MSG_GREEN_NO_POPUP, "File download complete");
    if (!err && verifyAfter && compare(f, base)) err = ERR_WRITE_MEM;
    freeFileData(f);
    free(f);
    return err;
}

static void record(FILE *o, int kind, int type, uint32_t addr, const uint8_t *d, int n)
{
    unsigned sum;
    if (kind == FT_HEX) {
        fprintf(o, ":%02X%04X%02X", n, addr & 0xFFFF, type);
        sum = n + (addr >> 8 & 0xFF) + (addr & 0xFF) + type;
    } else {
        fprintf(o, "S%d%02X%08X", type, n + 5, addr);
        sum = n + 5 + (addr >> 24) + (addr >> 16 & 0xFF) + (addr >> 8 & 0xFF) + (addr & 0xFF);
    }
    for (int i = 0; i < n; i++) {
        fprintf(o, "%02X", d[i]);
        sum += d[i];
    }
    fprintf(o, "%02X\n", (kind == FT_HEX ? -sum : ~sum) & 0xFF);
}

static int save(const fileData_C *f, const wchar_t *wpath)
{
    char path[PATH_MAX];
    FILE *o;
    int kind = toUtf8(wpath, path) ? -1 : fileKind(path);
    if (kind < 0) {
        logm(MSG_ERROR, "Error: Unsupported file format");
        return ERR_UNSUPPORTED_FILE;
    }
    if (!(o = fopen(path, "wb"))) {
        logm(MSG_ERROR, "Error: Unable to create file %s", path);
        return ERR_NO_FILE;
    }
    if (kind == FT_BIN) {
        uint32_t low = UINT32_MAX, pos;
        for (int i = 0; i < f->segmentsNbr; i++)
            if ((uint32_t)f->segments[i].address < low) low = f->segments[i].address;
        for (int i = 0; i < f->segmentsNbr; i++) {
            pos = f->segments[i].address - low;
            fseek(o, 0, SEEK_END);
            for (long end = ftell(o); end < (long)pos; end++) fputc(0xFF, o);
            fseek(o, pos, SEEK_SET);
            fwrite(f->segments[i].data, 1, f->segments[i].size, o);
        }
    } else {
        uint32_t upper = UINT32_MAX;
        for (int i = 0; i < f->segmentsNbr; i++)
            for (int j = 0; j < f->segments[i].size;) {
                uint32_t a = f->segments[i].address + j;
                int n = f->segments[i].size - j < 16 ? f->segments[i].size - j : 16;
                if (kind == FT_HEX && (a & 0xFFFF) + n > 0x10000) n = 0x10000 - (a & 0xFFFF);
                if (kind == FT_HEX && a >> 16 != upper) {
                    upper = a >> 16;
                    record(o, kind, 4, 0, (uint8_t[]){upper >> 8, upper & 0xFF}, 2);
                }
                record(o, kind, kind == FT_HEX ? 0 : 3, a, f->segments[i].data + j, n);
                j += n;
            }
        if (kind == FT_HEX) fprintf(o, ":00000001FF\n");
        else record(o, kind, 7, f->segmentsNbr ? f->segments[0].address : 0, NULL, 0);
    }
    fclose(o);
    logm(MSG_GREEN_NO_POPUP, "File saved: %s", path);
    return OK;
}

int saveFileToFile(fileData_C *f, const wchar_t *path) { return save(f, path); }

int saveMemoryToFile(uint32_t address, uint32_t size, const wchar_t *path)
{
    uint8_t *m = target(address, size);
    segmentData_C s = {(int)address, (int)size, m};
    fileData_C f = {FT_BIN, 1, &s};
    if (!m) {
        logm(MSG_ERROR, "Error: Data read failed at 0x%08X, size %u", address, size);
        return connected ? ERR_READ_MEM : ERR_NO_DEVICE;
    }
    return save(&f, path);
}

peripheral_C *initOptionBytesInterface(void)
{
    if (!connected) return NULL;
    obBank.address = dev->obAddress;
    for (size_t i = 0; i < NBITS; i++) {
        bits[i].bitValue = obWords[bits[i].wordOffset] >> bits[i].bitOffset & ((1u << bits[i].bitWidth) - 1);
        if (!bits[i].valuesNbr && bits[i].bitWidth > 1) bits[i].equation = (bitCoefficient_C){dev->sectorSize, FLASH_BASE};
    }
    return &periph;
}

/* Applies "-ob NAME=VALUE ..." to the option bytes; nothing is changed when one assignment is wrong */
int sendOptionBytesCmd(char *command)
{
    char buf[1024], *save, *t;
    uint32_t w[2] = {obWords[0], obWords[1]};
    int n = 0;
    if (!connected) return ERR_NO_DEVICE;
    snprintf(buf, sizeof buf, "%s", command ? command : "");
    for (t = strtok_r(buf, " \t", &save); t; t = strtok_r(NULL, " \t", &save)) {
        char *eq = strchr(t, '='), *end = NULL;
        bit_C *b = NULL;
        unsigned long v = 0;
        int allowed;
        if (!strcasecmp(t, "-ob")) continue;
        if (eq) {
            *eq = 0;
            v = strtoul(eq + 1, &end, 0);
            for (size_t i = 0; i < NBITS; i++)
                if (!strcasecmp(bits[i].name, t)) b = &bits[i];
        }
        allowed = b && end != eq + 1 && !*end && v >> b->bitWidth == 0;
        if (allowed && b->valuesNbr) {
            allowed = 0;
            for (unsigned i = 0; i < b->valuesNbr; i++)
                allowed |= b->values[i]->value == v;
        }
        if (!allowed) {
            logm(MSG_ERROR, "Error: Wrong option byte value %s%s%s", t, eq ? "=" : "", eq ? eq + 1 : "");
            return ERR_WRONG_PARAM;
        }
        w[b->wordOffset] = (w[b->wordOffset] & ~(((1u << b->bitWidth) - 1) << b->bitOffset)) | v << b->bitOffset;
        n++;
    }
    if (!n) {
        logm(MSG_ERROR, "Error: No option byte to program");
        return ERR_WRONG_PARAM;
    }
    if ((obWords[0] & 0xFF) != 0xAA && (w[0] & 0xFF) == 0xAA) memset(flash, 0xFF, dev->flashKB * 1024);
    obWords[0] = w[0];
    obWords[1] = w[1];
    logm(MSG_GREEN_NO_POPUP, "Option Bytes successfully programmed");
    return OK;
}
