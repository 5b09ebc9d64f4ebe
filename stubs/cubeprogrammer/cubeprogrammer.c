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

/* The external memory of the selected external loader (see the external loaders at the end) */
static int extOn;
static uint8_t *external(uint32_t addr, uint64_t end);
static int externalErase(const unsigned *list, unsigned n);
static void eraseExternalRange(uint32_t a, uint32_t e);

/* Host memory behind [addr, addr+n) when it lies inside the flash, the SRAM or the external memory */
static uint8_t *target(uint32_t addr, uint32_t n)
{
    uint64_t end = (uint64_t)addr + n;
    if (!connected) return NULL;
    if (addr >= FLASH_BASE && end <= FLASH_BASE + dev->flashKB * 1024ull) return flash + (addr - FLASH_BASE);
    if (addr >= SRAM_BASE && end <= SRAM_BASE + dev->sramKB * 1024ull) return sram + (addr - SRAM_BASE);
    return external(addr, end);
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
    if (extOn) return externalErase(list, n);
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
    if (extOn) return externalErase(NULL, 0);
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
            eraseExternalRange(a, e);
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

/* Side-menu windows: wireless stack and FUS (STM32WB), Serial Wire Viewer, MCU core, secure programming */
#include <time.h>

enum { REG_SP = 13, REG_LR, REG_PC, REG_XPSR, REG_MSP, REG_PSP, NREGS, LOOP_BYTES = 128, LINE_MS = 100,
       ERR_LICENCE = -6 };
static uint32_t regs[NREGS], entry;
static int coreKnown, coreRunning;
static double runSince;
static uint32_t stackAddress, stackSize;
static int stackRunning, authKeyLocked, authKeySize, userKeys[4];
static int swvPort, swvOn;
static unsigned swvBytes, swvLine;
static double swvSince;
static FILE *swvLog;

static double seconds(void)
{
    struct timespec t;
    clock_gettime(CLOCK_MONOTONIC, &t);
    return t.tv_sec + t.tv_nsec / 1e9;
}

static uint32_t flashWord(uint32_t a)
{
    const uint8_t *p = flash + (a - FLASH_BASE);
    return p[0] | p[1] << 8 | p[2] << 16 | (uint32_t)p[3] << 24;
}

/* The core restarts from the reset vector of the flash and runs a loop of LOOP_BYTES of Thumb code */
static void resetCore(const char *kind)
{
    memset(regs, 0, sizeof regs);
    regs[REG_SP] = regs[REG_MSP] = flashWord(FLASH_BASE);
    regs[REG_PC] = entry = flashWord(FLASH_BASE + 4) & ~1u;
    regs[REG_LR] = 0xFFFFFFFF;
    regs[REG_XPSR] = 0x01000000;
    coreKnown = coreRunning = 1;
    runSince = seconds();
    if (kind) logm(MSG_INFO, "%s done: core restarted at 0x%08X", kind, entry);
}

static void advance(unsigned instructions)
{
    regs[REG_PC] = entry + (regs[REG_PC] - entry + 2 * instructions) % LOOP_BYTES;
    regs[0] += instructions;
}

/* Brings the registers to the present time: a running core executes one instruction per millisecond */
static int core(void)
{
    if (!connected) {
        logm(MSG_ERROR, "Error: No target connected");
        return ERR_NO_DEVICE;
    }
    if (!coreKnown) resetCore(NULL);
    if (coreRunning) {
        unsigned n = (unsigned)((seconds() - runSince) * 1000);
        advance(n);
        runSince += n / 1000.0;
    }
    return OK;
}

int readCortexReg(unsigned reg, unsigned *data)
{
    if (core()) return ERR_NO_DEVICE;
    if (reg >= NREGS) return ERR_WRONG_PARAM;
    *data = regs[reg];
    return OK;
}

int writeCortexRegistres(unsigned reg, unsigned data)
{
    if (core()) return ERR_NO_DEVICE;
    if (reg >= NREGS || coreRunning) {
        logm(MSG_ERROR, "Error: Register %u can't be written%s", reg, coreRunning ? ": the core is running" : "");
        return ERR_WRONG_PARAM;
    }
    regs[reg] = data;
    if (reg == REG_SP) regs[REG_MSP] = data;
    if (reg == REG_MSP) regs[REG_SP] = data;
    logm(MSG_INFO, "Register %u written: 0x%08X", reg, data);
    return OK;
}

void Run(void)
{
    if (core()) return;
    coreRunning = 1;
    runSince = seconds();
    logm(MSG_INFO, "Core running");
}

void Halt(void)
{
    if (core()) return;
    coreRunning = 0;
    logm(MSG_INFO, "Core halted at 0x%08X", regs[REG_PC]);
}

void Step(void)
{
    if (core()) return;
    if (coreRunning) {
        logm(MSG_ERROR, "Error: Halt the core before stepping");
        return;
    }
    advance(1);
    logm(MSG_INFO, "Core stepped to 0x%08X", regs[REG_PC]);
}

void SystemReset(void) { if (!core()) resetCore("System reset"); }
void CoreReset(void) { if (!core()) resetCore("Core reset"); }
void HardWareReset(void) { if (!core()) resetCore("Hardware reset"); }

/* FUS calls return non-zero on success; the FUS runs until the wireless stack is started */
static int fusReady(void)
{
    if (!connected || dev->id != 0x495) {
        logm(MSG_ERROR, "Error: No STM32WB target connected");
        return 0;
    }
    return 1;
}

int getRSSstate(char **state, char **status)
{
    static const uint8_t version[4] = {0, 0, 2, 1};
    if (!fusReady()) return 0;
    *state = stackRunning ? "WIRELESS_STACK_RUNNING" : "FUS_IDLE";
    *status = stackRunning ? "FUS_NOT_RUNNING" : "FUS_NO_ERROR";
    if (!stackRunning) memcpy(sram + 0x30030, version, 4);
    logm(MSG_INFO, "FUS state: %s, %s", *state, *status);
    return 1;
}

int startWirelessStack(void);

static void eraseStack(void)
{
    memset(flash + (stackAddress - FLASH_BASE), 0xFF, stackSize);
    stackSize = 0;
    stackRunning = 0;
}

int firmwareUpgrade(const wchar_t *path, uint32_t address, int firstInstall, int startStack, int verifyAfter)
{
    int err = OK;
    uint32_t size;
    fileData_C *f;
    if (!fusReady() || !(f = load(path, &err))) return 0;
    size = f->Type == FT_BIN ? (uint32_t)f->segments[0].size : 0;
    freeFileData(f);
    free(f);
    if (!size || (address - FLASH_BASE) % dev->sectorSize || !target(address, size)) {
        logm(MSG_ERROR, "Error: The wireless stack must be a binary file placed at a sector start inside the flash");
        return 0;
    }
    if (stackSize && !firstInstall) eraseStack();
    if (downloadFile(path, address, 0, verifyAfter, NULL)) return 0;
    stackAddress = address;
    stackSize = size;
    stackRunning = 0;
    logm(MSG_GREEN_NO_POPUP, "Firmware Upgrade Success: %u bytes at 0x%08X", size, address);
    return startStack ? startWirelessStack() : 1;
}

int firmwareDelete(void)
{
    if (!fusReady()) return 0;
    if (!stackSize) {
        logm(MSG_ERROR, "Error: No wireless stack to delete");
        return 0;
    }
    eraseStack();
    logm(MSG_GREEN_NO_POPUP, "Firmware delete Success");
    return 1;
}

int startWirelessStack(void)
{
    if (!fusReady()) return 0;
    if (!stackSize) {
        logm(MSG_ERROR, "Error: No wireless stack installed");
        return 0;
    }
    stackRunning = 1;
    logm(MSG_GREEN_NO_POPUP, "Wireless stack started from 0x%08X", stackAddress);
    return 1;
}

/* Size of a key file, 0 when it can't be read */
static long keyFile(const wchar_t *wpath)
{
    char path[PATH_MAX];
    long n = 0;
    FILE *in = toUtf8(wpath, path) ? NULL : fopen(path, "rb");
    if (in && !fseek(in, 0, SEEK_END)) n = ftell(in);
    if (in) fclose(in);
    if (n <= 0) logm(MSG_ERROR, "Error: Unable to read the key file");
    return n > 0 ? n : 0;
}

int updateAuthKey(const wchar_t *path)
{
    long n;
    if (!fusReady() || !(n = keyFile(path))) return 0;
    if (authKeyLocked) {
        logm(MSG_ERROR, "Error: The authentication key is locked");
        return 0;
    }
    authKeySize = n;
    logm(MSG_GREEN_NO_POPUP, "Authentication key updated (%ld bytes)", n);
    return 1;
}

int authKeyLock(void)
{
    if (!fusReady()) return 0;
    if (!authKeySize) {
        logm(MSG_ERROR, "Error: No authentication key to lock");
        return 0;
    }
    authKeyLocked = 1;
    logm(MSG_GREEN_NO_POPUP, "Authentication key locked");
    return 1;
}

/* Simple (1) and master (2) keys are 16 or 32 bytes; an encrypted key (3) needs a master key first */
int writeUserKey(const wchar_t *path, unsigned char type)
{
    long n;
    if (!fusReady() || !(n = keyFile(path))) return 0;
    if (type < 1 || type > 3 || (type != 3 && n != 16 && n != 32) || (type == 3 && !userKeys[2])) {
        logm(MSG_ERROR, "Error: Wrong user key (type %d, %ld bytes)", type, n);
        return 0;
    }
    userKeys[type]++;
    logm(MSG_GREEN_NO_POPUP, "User key written (type %d, %ld bytes)", type, n);
    return 1;
}

int swvIsSupported(void) { return connected && !strcmp(linkName, "ST-LINK SWD"); }

/* The SWO runs at the system clock (MHz) divided down to at most 2 MHz */
int swvConfig(double sysClk, int port, unsigned *baud)
{
    unsigned hz = (unsigned)(sysClk * 1000000), div = (hz + 1999999) / 2000000;
    if (!swvIsSupported() || !div || port < 0 || port > 32) {
        logm(MSG_ERROR, "Error: SWV configuration failed");
        return 0;
    }
    *baud = hz / div;
    swvPort = port;
    swvBytes = swvLine = 0;
    swvOn = 1;
    swvSince = seconds();
    logm(MSG_INFO, port == 32 ? "SWV configured: SWO at %u Hz, all stimulus ports" : "SWV configured: SWO at %u Hz, stimulus port %d",
         *baud, port);
    return 1;
}

/* The target's program prints a line on stimulus port 0 every LINE_MS while its core runs */
int swvGetPrintfData(char **buf, int *nbr)
{
    static char text[8192];
    size_t len = 0;
    double t = seconds();
    if (!connected || core()) return 0;
    if (!swvOn || !coreRunning) swvSince = t;
    while (swvSince + LINE_MS / 1000.0 <= t) {
        swvSince += LINE_MS / 1000.0;
        if (len < sizeof text - 100 && (swvPort == 0 || swvPort == 32))
            len += sprintf(text + len, "%s: loop %u, R0=%u\n", dev->name, ++swvLine, regs[0] - (unsigned)((t - swvSince) * 1000));
    }
    if (!len) return 0;
    if (swvLog) {
        fputs(text, swvLog);
        fflush(swvLog);
    }
    swvBytes += len;
    *buf = text;
    *nbr = swvBytes;
    return 1;
}

int swvClose(void) { swvOn = 0; return OK; }

int swvRestartReception(void)
{
    swvOn = 1;
    swvSince = seconds();
    return OK;
}

/* "default" is $HOME/swv.log */
int swvOpenLogFile(const wchar_t *wpath)
{
    char path[PATH_MAX];
    if (toUtf8(wpath, path)) return ERR_NO_FILE;
    if (!strcmp(path, "default")) snprintf(path, sizeof path, "%s/swv.log", getenv("HOME") ? getenv("HOME") : ".");
    if (swvLog) fclose(swvLog);
    if (!(swvLog = fopen(path, "w"))) {
        logm(MSG_ERROR, "Error: Unable to open the SWV log file %s", path);
        return ERR_NO_FILE;
    }
    logm(MSG_INFO, "SWV log file: %s", path);
    return OK;
}

int swvCloseLogFile(void)
{
    if (swvLog) fclose(swvLog);
    swvLog = NULL;
    return OK;
}

static uint32_t fnv(const char *s, uint32_t h)
{
    while (*s) h = (h ^ (uint8_t)*s++) * 16777619u;
    return h;
}

int initSecurity(void)
{
    if (!connected) return ERR_NO_DEVICE;
    logm(MSG_INFO, "Security session opened with device 0x%X", dev->id);
    return OK;
}

/* The certificate carries the device's unique id (derived from the probe and the device) and its digest */
int getChipCertificate(const char *path)
{
    char uid[25];
    FILE *o;
    if (!connected) return ERR_NO_DEVICE;
    snprintf(uid, sizeof uid, "%08X%08X%08X", fnv(PROBE_SN, dev->id), fnv(PROBE_SN, dev->id * 3u), fnv(dev->name, dev->id));
    if (!path || !(o = fopen(path, "w"))) {
        logm(MSG_ERROR, "Error: Unable to write the chip certificate");
        return ERR_NO_FILE;
    }
    fprintf(o, "Device ID: 0x%03X\nDevice: %s\nUID: %s\nDigest: %08X\n", dev->id, dev->name, uid, fnv(uid, 2166136261u));
    fclose(o);
    logm(MSG_GREEN_NO_POPUP, "Chip certificate of UID %s saved to %s", uid, path);
    return OK;
}

int abortCommand(void)
{
    cancelFlag = 1;
    logm(MSG_WARNING_NO_POPUP, "Command aborted");
    return OK;
}

static int refuse(const char *what, int slot)
{
    logm(MSG_ERROR, "Error: %s refused: no HSM licence available (slot %d)", what, slot);
    return ERR_LICENCE;
}

int programSFI(const char *sfi, const char *licence, const char **modules, int n, int slot, int protocol)
{
    return refuse("SFI programming", slot);
}

int programSMI(const char *smi, const char *licence, uint32_t address, int slot, int protocol)
{
    return refuse("SMI programming", slot);
}

int getHSMLicense(int slot, const char *certificate, const char *licence) { return refuse("HSM licence", slot); }

int autoDetectHSM(void) { return refuse("HSM detection", 0); }

int getHSMInfo(int slot, uint8_t *firmwareId, int *counter, int *state) { return refuse("HSM information", slot); }

/* ---- Erasing & programming: external loaders, automatic mode, run after programming ---- */

/* A loader file of this stand-in (*.stldr) is plain text, one "key=value" a line ('#' starts a comment):
 *   name=MX25R6435F_P-NUCLEO-WB55   the memory, then "_" and the board
 *   type=7                          memory type (1 MCU_FLASH, 2 NAND, 3 NOR, 7 SPI_FLASH, ...)
 *   start=0x90000000                address of the memory in the target's map
 *   size=0x800000                   size in bytes, the sum of the sectors
 *   page=0x100                      programming page size
 *   sectors=128 0x10000             number and size of sectors, one line a sector type
 * getExternalLoaders finds them in every directory under the path it is given. */
typedef struct { uint32_t sectorNum, sectorSize; } deviceSector;
typedef struct {
    char filePath[200], deviceName[100]; int deviceType;
    uint32_t deviceStartAddress, deviceSize, pageSize, sectorsTypeNbr; deviceSector *sectors;
} externalLoader;
typedef struct { unsigned externalLoaderNbr; externalLoader *externalLoader; } externalStorageInfo;

enum { MAX_LOADERS = 64, MAX_SECTOR_TYPES = 8, MSG_ERROR_NO_POPUP = 11 };
static externalLoader loaders[MAX_LOADERS], active;
static deviceSector loaderSectors[MAX_LOADERS][MAX_SECTOR_TYPES], activeSectors[MAX_SECTOR_TYPES];
static externalStorageInfo storageInfo = {0, loaders};
static uint8_t *extMem;
static char extPath[200];

static int readLoader(const char *path, externalLoader *l, deviceSector *s)
{
    FILE *in = fopen(path, "r");
    char line[300];
    uint32_t total = 0;
    if (!in) return -1;
    memset(l, 0, sizeof *l);
    snprintf(l->filePath, sizeof l->filePath, "%s", path);
    l->sectors = s;
    while (fgets(line, sizeof line, in)) {
        char *v = strchr(line, '='), *end;
        if (!v || line[0] == '#') continue;
        *v++ = 0;
        v[strcspn(v, "\r\n")] = 0;
        if (!strcmp(line, "name")) snprintf(l->deviceName, sizeof l->deviceName, "%s", v);
        else if (!strcmp(line, "type")) l->deviceType = strtol(v, NULL, 0);
        else if (!strcmp(line, "start")) l->deviceStartAddress = strtoul(v, NULL, 0);
        else if (!strcmp(line, "size")) l->deviceSize = strtoul(v, NULL, 0);
        else if (!strcmp(line, "page")) l->pageSize = strtoul(v, NULL, 0);
        else if (!strcmp(line, "sectors") && l->sectorsTypeNbr < MAX_SECTOR_TYPES) {
            s[l->sectorsTypeNbr].sectorNum = strtoul(v, &end, 0);
            s[l->sectorsTypeNbr].sectorSize = strtoul(end, NULL, 0);
            total += s[l->sectorsTypeNbr].sectorNum * s[l->sectorsTypeNbr].sectorSize;
            l->sectorsTypeNbr++;
        }
    }
    fclose(in);
    return l->deviceName[0] && l->deviceSize && total == l->deviceSize ? 0 : -1;
}

static void findLoaders(const char *dir, int depth)
{
    struct dirent **e;
    char p[PATH_MAX];
    int n = scandir(dir, &e, NULL, alphasort);
    for (int i = 0; i < n; i++) {
        unsigned k = storageInfo.externalLoaderNbr;
        snprintf(p, sizeof p, "%s/%s", dir, e[i]->d_name);
        if (isLoader(e[i]) && k < MAX_LOADERS) {
            if (readLoader(p, &loaders[k], loaderSectors[k])) logm(MSG_WARNING_NO_POPUP, "Warning: %s is not a valid loader file", p);
            else storageInfo.externalLoaderNbr++;
        } else if (e[i]->d_type == DT_DIR && e[i]->d_name[0] != '.' && depth < 6) findLoaders(p, depth + 1);
        free(e[i]);
    }
    if (n > 0) free(e);
}

/* Returns 1, the library's error code, when no loader is found */
int getExternalLoaders(const char *path, externalStorageInfo **info)
{
    storageInfo.externalLoaderNbr = 0;
    findLoaders(path, 0);
    logm(MSG_VERBOSITY_1, "%u external loader(s) found under %s", storageInfo.externalLoaderNbr, path);
    *info = &storageInfo;
    return storageInfo.externalLoaderNbr ? OK : 1;
}

/* Switches the target's external memory on; its content is kept while the same loader is removed and set again */
void setExternalLoaderPath(const char *path, externalLoader **info)
{
    *info = NULL;
    if (readLoader(path, &active, activeSectors)) {
        logm(MSG_ERROR, "Error: %s is not a valid loader file", path);
        return;
    }
    if (strcmp(extPath, active.filePath)) {
        free(extMem);
        extMem = malloc(active.deviceSize);
        memset(extMem, 0xFF, active.deviceSize);
        snprintf(extPath, sizeof extPath, "%s", active.filePath);
    }
    extOn = 1;
    logm(MSG_VERBOSITY_1, "External loader %s: 0x%08X, %u KB", active.deviceName, active.deviceStartAddress, active.deviceSize / 1024);
    *info = &active;
}

void removeExternalLoader(const char *path)
{
    extOn = 0;
    logm(MSG_VERBOSITY_1, "External loader %s removed", path);
}

static uint8_t *external(uint32_t addr, uint64_t end)
{
    uint32_t s = active.deviceStartAddress;
    return extOn && addr >= s && end <= (uint64_t)s + active.deviceSize ? extMem + (addr - s) : NULL;
}

/* Erases the external sectors list[0..n) or, when list is NULL, the whole external memory */
static int externalErase(const unsigned *list, unsigned n)
{
    if (!list) {
        memset(extMem, 0xFF, active.deviceSize);
        logm(MSG_GREEN_NO_POPUP, "Mass erase of %s successfully achieved", active.deviceName);
        return OK;
    }
    if (cb.initProgressBar) cb.initProgressBar();
    for (unsigned i = 0; i < n; i++) {
        uint32_t k = list[i], off = 0, t = 0;
        for (; t < active.sectorsTypeNbr && k >= active.sectors[t].sectorNum; t++) {
            k -= active.sectors[t].sectorNum;
            off += active.sectors[t].sectorNum * active.sectors[t].sectorSize;
        }
        if (t == active.sectorsTypeNbr) {
            logm(MSG_ERROR, "Error: sector %u does not exist", list[i]);
            return ERR_WRONG_PARAM;
        }
        memset(extMem + off + k * active.sectors[t].sectorSize, 0xFF, active.sectors[t].sectorSize);
        progress(i + 1, n);
    }
    logm(MSG_GREEN_NO_POPUP, "External memory erased: %u sector(s)", n);
    return OK;
}

/* Erases the external sectors that [a, e) touches */
static void eraseExternalRange(uint32_t a, uint32_t e)
{
    uint32_t s = active.deviceStartAddress;
    if (!external(a, e)) return;
    for (uint32_t t = 0; t < active.sectorsTypeNbr; t++)
        for (uint32_t k = 0; k < active.sectors[t].sectorNum; k++, s += active.sectors[t].sectorSize)
            if (s < e && s + active.sectors[t].sectorSize > a) memset(extMem + (s - active.deviceStartAddress), 0xFF, active.sectors[t].sectorSize);
}

/* Starts the program at address; for a file that carries its own addresses (address outside the memory), at the flash start */
int execute(uint32_t address)
{
    uint8_t *v = target(address, 8);
    uint32_t pc;
    if (!connected) return ERR_NO_DEVICE;
    if (!v) address = FLASH_BASE, v = flash;
    memcpy(&pc, v + 4, 4);
    logm(MSG_INFO, "Start operation achieved successfully at 0x%08X, reset handler 0x%08X", address, pc);
    return OK;
}

/* The interface the automatic mode connects through, recorded without connecting */
static char autoName[8];
static debugConnectParameters autoDbg;
static usartConnectParameters autoUsart;
static spiConnectParameters autoSpi;
static canConnectParameters autoCan;
static i2cConnectParameters autoI2c;

int createTargetInterfaceWithoutConnection(const char *name, debugConnectParameters *dbg, usartConnectParameters *usart,
                                           spiConnectParameters *spi, canConnectParameters *can, i2cConnectParameters *i2c)
{
    if (dbg) autoDbg = *dbg;
    if (usart) autoUsart = *usart;
    if (spi) autoSpi = *spi;
    if (can) autoCan = *can;
    if (i2c) autoI2c = *i2c;
    snprintf(autoName, sizeof autoName, "%s", name);
    logm(MSG_VERBOSITY_1, "Target interface %s created", name);
    return OK;
}

static int autoConnect(void)
{
    if (!autoName[0]) return connected ? OK : ERR_NO_DEVICE;
    if (!strcmp(autoName, "UART")) return connectUsartBootloader(autoUsart);
    if (!strcmp(autoName, "USB")) return connectDfu((char *)DFU_INDEX, RDU_NO);
    if (!strcmp(autoName, "SPI")) return connectSpiBootloader(autoSpi);
    if (!strcmp(autoName, "CAN")) return connectCanBootloader(autoCan);
    if (!strcmp(autoName, "I2C")) return connectI2cBootloader(autoI2c);
    return connectStLink(autoDbg);
}

/* For each target: connect, erase, program, option bytes, run; then a second for the next target to take its
   place; until the cancel flag is raised */
void automaticMode(const wchar_t *path, uint32_t address, uint32_t skipErase, uint32_t verifyAfter, int isMassErase,
                   char *obCommand, int run)
{
    int n = 0, err;
    logm(MSG_TITLE, "Starting automatic mode...");
    while (!cancelFlag) {
        err = autoConnect();
        if (err == OK || err == FREQUENCY_CHANGED) {
            logm(MSG_INFO, "Automatic mode: target %d", ++n);
            err = isMassErase ? massErase() : OK;
            if (!err && path && *path) err = downloadFile(path, address, skipErase, verifyAfter, L"");
            if (!err && obCommand && *obCommand) err = sendOptionBytesCmd(obCommand);
            if (!err && run) err = execute(address);
            logm(err ? MSG_ERROR_NO_POPUP : MSG_GREEN_NO_POPUP, "Automatic mode: target %d %s", n, err ? "failed" : "done");
        }
        logm(MSG_INFO, "Waiting for the next target...");
        for (int i = 0; i < 20 && !cancelFlag; i++) usleep(50000);
    }
    autoName[0] = 0;
    logm(MSG_INFO, "Automatic mode stopped");
}

#include <fcntl.h>
#include <poll.h>
#include <termios.h>

/* 1 when the port holds a BLE board in transparent mode: it answers HCI Read Local Version with a Command Complete
   event, within 5 s for a board that is still starting */
int isTransparentMode(usartConnectParameters p)
{
    char path[120];
    unsigned char query[] = {0x01, 0x01, 0x10, 0x00}, answer[2];
    struct termios t;
    struct pollfd pf;
    int n = 0, fd;
    snprintf(path, sizeof path, p.portName[0] == '/' ? "%s" : "/dev/%s", p.portName);
    fd = open(path, O_RDWR | O_NOCTTY);
    if (fd >= 0) {
        if (!tcgetattr(fd, &t)) {
            cfmakeraw(&t);
            cfsetspeed(&t, B115200);
            tcsetattr(fd, TCSANOW, &t);
        }
        tcflush(fd, TCIOFLUSH);
        pf.fd = fd;
        pf.events = POLLIN;
        if (write(fd, query, sizeof query) == sizeof query)
            while (n < 2 && poll(&pf, 1, 5000) > 0 && read(fd, answer + n, 1) == 1) n++;
        close(fd);
    }
    if (n == 2 && answer[0] == 0x04 && answer[1] == 0x0E) return 1;
    logm(MSG_ERROR, "Error: No BLE board in transparent mode on %s", p.portName);
    return 0;
}
