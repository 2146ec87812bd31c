/*
 * Stand-in for EpsonNetSDK.dll, the EpsonNet SDK (ENS* functions) that service/impl/EPSON/ENS/ENSWrapper loads
 * through JNA. It answers as the printer of printer.h: found by name, opened, and an idle status with no error
 * and no warning. Signatures as ENSWrapper declares them (sizes are ints passed by value).
 * Built by stubs/start.sh: gcc -shared -fPIC -o libEpsonNetSDK.so ens.c
 */
#include <string.h>
#include "printer.h"

/* ENSEnumrations.ENSErrorCode */
#define ERR_BASE        0
#define ERR_PARAMETER  (-1)
#define ERR_INITIALIZE (-2)
#define ERR_NOTSUPPORT (-3)
#define ERR_NOTFOUND   (-5)
#define ERR_BUFFERSIZE (-6)
#define ERR_HANDLE     (-11)

#define TYPE_PRINTER 1
/* INKSIDMSTATUS_02 as ENSStatus declares it: StatusSize 590 */
#define STATUS_SIZE 590

static int initialized;
static int session;       /* its address is the communication handle */
static int session_open;

int ENSInitialize(void)
{
    initialized = 1;
    return ERR_BASE;
}

int ENSRelease(void)
{
    if (!initialized) return ERR_INITIALIZE;
    initialized = 0;
    session_open = 0;
    return ERR_BASE;
}

static int is_printer(int type, const char *name)
{
    return type == TYPE_PRINTER && name != NULL && strcmp(name, PRINTER_NAME) == 0;
}

/* Without a buffer, or one too small: ERR_BUFFERSIZE. Otherwise the device ID as a C string. */
int ENSGetDeviceID(int iDeviceType, const char *pszDeviceName, void *pBuf, int iBufSize, int iSearchTime)
{
    (void) iSearchTime;
    if (!initialized) return ERR_INITIALIZE;
    if (!is_printer(iDeviceType, pszDeviceName)) return ERR_NOTFOUND;
    if (pBuf == NULL || iBufSize < (int) sizeof PRINTER_DEVICE_ID) return ERR_BUFFERSIZE;
    memcpy(pBuf, PRINTER_DEVICE_ID, sizeof PRINTER_DEVICE_ID);
    return ERR_BASE;
}

/* Writes the handle into *pHandle. */
int ENSOpenCommunication(int iDeviceType, const char *pszDeviceName, void *pID, void *pHandle)
{
    if (!initialized) return ERR_INITIALIZE;
    if (pID == NULL || pHandle == NULL) return ERR_PARAMETER;
    if (!is_printer(iDeviceType, pszDeviceName)) return ERR_NOTFOUND;
    *(void **) pHandle = &session;
    session_open = 1;
    return ERR_BASE;
}

int ENSCloseCommunication(void *hHandle)
{
    if (hHandle != &session || !session_open) return ERR_HANDLE;
    session_open = 0;
    return ERR_BASE;
}

/* "STATUS": without a buffer of STATUS_SIZE bytes ERR_BUFFERSIZE, else the status. */
int ENSGetInformation(void *hHandle, const char *pszCommand, void *pCommandParams, void *pStructure, int iStructureLength)
{
    unsigned char *st = pStructure;
    (void) pCommandParams;
    if (hHandle != &session || !session_open) return ERR_HANDLE;
    if (pszCommand == NULL || strcmp(pszCommand, "STATUS") != 0) return ERR_NOTSUPPORT;
    if (st == NULL || iStructureLength < STATUS_SIZE) return ERR_BUFFERSIZE;
    memset(st, 0, STATUS_SIZE);
    *(int *) st = STATUS_SIZE;           /* StatusSize */
    *(short *) (st + 4) = 1;             /* Version: MajorVersion 1, MinerVersion 0 */
    st[8] = 0x04;                        /* StatusCode: ST_Idle */
    st[9] = 0xFF;                        /* ErrorCode: none (no ErrorCode value) */
    return ERR_BASE;                     /* the rest 0: no self print, no warning (AvailableWarningCode2 0) */
}
