/*
 * Stand-in for E_BEPSET32.dll, the Epson printer-driver settings library (EPDM_* functions) that
 * service/impl/EPSON/EPDM/EPDMWrapper loads through JNA. It answers as the printer of printer.h, an Epson
 * roll-paper label printer: its media layouts (with the size ranges of each media form), media types and print
 * qualities (by media type), and the current choice of each.
 * Sizes are in mm, print areas in dots (360 dpi). Range queries follow the SDK's two calls: the first, with
 * counts too small or no buffer, only fills in the counts; the second fills the caller's buffers.
 * Built by stubs/start.sh: gcc -shared -fPIC -o libE_BEPSET32.so epdm.c
 */
#include <string.h>
#include "printer.h"

/* EPDMEnumrations.EPDMErrorCode */
#define EPDM_ERR_NORMAL      0
#define EPDM_ERR_CMD       (-1)
#define EPDM_ERR_PARAM     (-2)
#define EPDM_ERR_OPENPRT   (-6)
#define EPDM_ERR_VERSION   (-8)
#define EPDM_ERR_NOTFOUND  (-12)

/* EPDMEnumrations.Command */
#define EPDM_CMD_MEDIA         60
#define EPDM_CMD_STRING        213
#define EPDM_CMD_MEDIALAYOUT   502
#define EPDM_CMD_QUALITY       504

/* EPDMEnumrations.StringID */
#define EPDM_STRING_MEDIA         3
#define EPDM_STRING_MEDIALAYOUT   16
#define EPDM_STRING_MEDIATYPE     17

/* EPDMEnumrations.MediaTypeID (media forms) */
#define EPDM_MEDIATYPE_DIECUT    0
#define EPDM_MEDIATYPE_BMDIECUT  1
#define EPDM_MEDIATYPE_ALLLABEL  3
#define EPDM_MEDIATYPE_RECEIPT   5

typedef struct {
    short iCount;
    short iSize;
    void *lpData;
} EPDM_SELECTDATA;

typedef struct {
    int dwVersion;
    int dwSize;
    short iMaxPaperWid, iMaxPaperHig, iMaxLabelWid, iMaxLabelHig, iMaxLabelGap, iMaxBMGap,
          iMaxPrintWid, iMaxPrintHig, iMaxPrintX, iMaxPrintY;
    short iMinPaperWid, iMinPaperHig, iMinLabelWid, iMinLabelHig, iMinLabelGap, iMinBMGap,
          iMinPrintWid, iMinPrintHig, iMinPrintX, iMinPrintY;
    short iTypeID;
    short iRsv;
} EPDM_MEDIATYPERANGE;

typedef struct {
    int dwVersion;
    int dwSize;
    short iIDCount;
    short iMediaTypeCount;
    short *lpMediaLayoutID;
    EPDM_MEDIATYPERANGE *lpMediaTypeRange;
    short iMaxString;
    short iMaxCount;
} EPDM_MEDIALAYOUTRANGE;

typedef struct {
    int dwVersion;
    int dwSize;
    short iPaperWid, iPaperHig, iLabelWid, iLabelHig, iLabelGap, iBMGap;
    short iPrintWid, iPrintHig, iPrintX, iPrintY;
    short iMediaTypeID;
    short iMediaLayoutID;
} EPDM_MEDIALAYOUTINF;

typedef struct {
    int dwVersion;
    int dwSize;
    int dwStrSize;
    int dwCommand;
    int dwID;
    char *lpString;
} EPDM_STRING_1;

/* ---- the printer ---- */

#define DOTS(mm) ((short) ((mm) * 360 / 25.4))

typedef struct {
    short id;
    const char *name;
    short type;                     /* media form */
    short paperWid, labelWid, labelHig, labelGap, bmGap;
} LAYOUT;

static const LAYOUT layouts[] = {
    {1, "Continuous Paper 112mm",        EPDM_MEDIATYPE_RECEIPT,  112, 108, 150, 0, 0},
    {2, "Die-cut Label 102 x 76mm",      EPDM_MEDIATYPE_DIECUT,   108, 102,  76, 3, 0},
    {3, "Die-cut Label 102 x 51mm",      EPDM_MEDIATYPE_DIECUT,   108, 102,  51, 3, 0},
    {4, "Black Mark Label 102 x 152mm",  EPDM_MEDIATYPE_BMDIECUT, 108, 102, 152, 3, 3},
    {5, "Continuous Label 76mm",         EPDM_MEDIATYPE_ALLLABEL,  80,  76, 100, 0, 0},
};
#define N_LAYOUTS ((int) (sizeof layouts / sizeof layouts[0]))

typedef struct {
    short type;
    const char *name;
    short minPaperWid, maxPaperWid, minLabelHig, maxLabelHig, minLabelGap, maxLabelGap, minBMGap, maxBMGap;
} FORM;

static const FORM forms[] = {
    {EPDM_MEDIATYPE_DIECUT,   "Die-cut Label (Gap)",        30, 112, 12, 1117, 2, 10, 0,  0},
    {EPDM_MEDIATYPE_BMDIECUT, "Die-cut Label (Black Mark)", 30, 112, 12, 1117, 2, 10, 2, 10},
    {EPDM_MEDIATYPE_ALLLABEL, "Continuous Label",           30, 112,  8, 1117, 0,  0, 0,  0},
    {EPDM_MEDIATYPE_RECEIPT,  "Continuous Paper",           30, 112,  8, 1117, 0,  0, 0,  0},
};
#define N_FORMS ((int) (sizeof forms / sizeof forms[0]))

/* media types; qualities are EPDMEnumrations.PrintQualityID: 0 360x180, 1 360x360, 2 720x360 dpi */
typedef struct {
    short id;
    const char *name;
    short nQualities;
    short qualities[3];
} MEDIA;

static const MEDIA medias[] = {
    {0, "Plain Paper",   2, {0, 1}},
    {1, "Matte Paper",   3, {0, 1, 2}},
    {2, "Synthetic",     2, {1, 2}},
    {3, "Glossy Paper",  2, {1, 2}},
    {4, "Texture Paper", 2, {1, 2}},
};
#define N_MEDIAS ((int) (sizeof medias / sizeof medias[0]))

/* the current settings */
static short cur_layout = 2, cur_media = 1, cur_quality = 1;
static int session;             /* its address is the handle written into the caller's buffer at open */

/* later calls get the address of that buffer */
static int is_open(void *handle)
{
    return handle != NULL && *(void **) handle == &session;
}

static const LAYOUT *find_layout(int id)
{
    for (int i = 0; i < N_LAYOUTS; i++) if (layouts[i].id == id) return &layouts[i];
    return NULL;
}

static const MEDIA *find_media(int id)
{
    for (int i = 0; i < N_MEDIAS; i++) if (medias[i].id == id) return &medias[i];
    return NULL;
}

/* the id list of a select-data command */
static int select_ids(int cmd, short *ids)
{
    int n = 0;
    switch (cmd) {
    case EPDM_CMD_MEDIA:
        for (n = 0; n < N_MEDIAS; n++) ids[n] = medias[n].id;
        return n;
    case EPDM_CMD_QUALITY: {
        const MEDIA *m = find_media(cur_media);
        for (n = 0; n < m->nQualities; n++) ids[n] = m->qualities[n];
        return n;
    }
    }
    return -1;
}

static const char *string_of(int command, int id)
{
    switch (command) {
    case EPDM_STRING_MEDIA: {
        const MEDIA *m = find_media(id);
        return m ? m->name : NULL;
    }
    case EPDM_STRING_MEDIALAYOUT: {
        const LAYOUT *l = find_layout(id);
        return l ? l->name : NULL;
    }
    case EPDM_STRING_MEDIATYPE:
        for (int i = 0; i < N_FORMS; i++) if (forms[i].type == id) return forms[i].name;
        return NULL;
    }
    return NULL;
}

/* ---- the SDK functions, as EPDMWrapper declares them ---- */

/* Opens the printer by name; writes the handle into the caller's handle buffer. */
int EPDM_Open(const char *devName, const char *portName, int flags, void *options, void *handle)
{
    (void) portName; (void) flags; (void) options;
    if (handle == NULL) return EPDM_ERR_PARAM;
    if (devName == NULL || strcmp(devName, PRINTER_NAME) != 0) return EPDM_ERR_OPENPRT;
    *(void **) handle = &session;
    return EPDM_ERR_NORMAL;
}

int EPDM_GetRange(void *handle, int cmd, void *range)
{
    if (!is_open(handle) || range == NULL) return EPDM_ERR_PARAM;
    if (cmd == EPDM_CMD_MEDIALAYOUT) {
        EPDM_MEDIALAYOUTRANGE *r = range;
        if (r->dwVersion < 1 || r->dwSize < (int) sizeof *r) return EPDM_ERR_VERSION;
        if (r->iIDCount < N_LAYOUTS || r->iMediaTypeCount < N_FORMS || !r->lpMediaLayoutID || !r->lpMediaTypeRange) {
            r->iIDCount = N_LAYOUTS;
            r->iMediaTypeCount = N_FORMS;
        } else {
            for (int i = 0; i < N_LAYOUTS; i++) r->lpMediaLayoutID[i] = layouts[i].id;
            for (int i = 0; i < N_FORMS; i++) {
                const FORM *f = &forms[i];
                EPDM_MEDIATYPERANGE *t = &r->lpMediaTypeRange[i];
                memset(t, 0, sizeof *t);
                t->dwVersion = 1;
                t->dwSize = sizeof *t;
                t->iMinPaperWid = f->minPaperWid;     t->iMaxPaperWid = f->maxPaperWid;
                t->iMinPaperHig = f->minLabelHig;     t->iMaxPaperHig = f->maxLabelHig;
                t->iMinLabelWid = f->minPaperWid - 4; t->iMaxLabelWid = f->maxPaperWid - 4;
                t->iMinLabelHig = f->minLabelHig;     t->iMaxLabelHig = f->maxLabelHig;
                t->iMinLabelGap = f->minLabelGap;     t->iMaxLabelGap = f->maxLabelGap;
                t->iMinBMGap = f->minBMGap;           t->iMaxBMGap = f->maxBMGap;
                t->iMinPrintWid = DOTS(f->minPaperWid - 4); t->iMaxPrintWid = DOTS(f->maxPaperWid - 4);
                t->iMinPrintHig = DOTS(f->minLabelHig);     t->iMaxPrintHig = DOTS(f->maxLabelHig);
                t->iTypeID = f->type;
            }
            r->iIDCount = N_LAYOUTS;
            r->iMediaTypeCount = N_FORMS;
        }
        r->iMaxString = 64;
        r->iMaxCount = 30;
        return EPDM_ERR_NORMAL;
    }
    short ids[8];
    int n = select_ids(cmd, ids);
    if (n < 0) return EPDM_ERR_CMD;
    EPDM_SELECTDATA *s = range;
    if (s->iCount < n || s->iSize < (int) sizeof(short) || s->lpData == NULL) {
        s->iCount = (short) n;
        s->iSize = sizeof(short);
        return EPDM_ERR_NORMAL;
    }
    for (int i = 0; i < n; i++) *(short *) ((char *) s->lpData + i * s->iSize) = ids[i];
    s->iCount = (short) n;
    return EPDM_ERR_NORMAL;
}

int EPDM_GetData(void *handle, int cmd, void *data)
{
    if (!is_open(handle) || data == NULL) return EPDM_ERR_PARAM;
    switch (cmd) {
    case EPDM_CMD_MEDIA:         *(short *) data = cur_media;    return EPDM_ERR_NORMAL;
    case EPDM_CMD_QUALITY:       *(short *) data = cur_quality;  return EPDM_ERR_NORMAL;
    case EPDM_CMD_MEDIALAYOUT: {
        EPDM_MEDIALAYOUTINF *inf = data;
        const LAYOUT *l = find_layout(cur_layout);
        if (inf->dwVersion < 1 || inf->dwSize < (int) sizeof *inf) return EPDM_ERR_VERSION;
        inf->iPaperWid = l->paperWid;
        inf->iPaperHig = l->labelHig + l->labelGap;
        inf->iLabelWid = l->labelWid;
        inf->iLabelHig = l->labelHig;
        inf->iLabelGap = l->labelGap;
        inf->iBMGap = l->bmGap;
        inf->iPrintWid = DOTS(l->labelWid);
        inf->iPrintHig = DOTS(l->labelHig);
        inf->iPrintX = DOTS(l->paperWid - l->labelWid) / 2;
        inf->iPrintY = 0;
        inf->iMediaTypeID = l->type;
        inf->iMediaLayoutID = l->id;
        return EPDM_ERR_NORMAL;
    }
    case EPDM_CMD_STRING: {
        /* the name of dwID in list dwCommand; without a buffer of dwStrSize bytes, only dwStrSize */
        EPDM_STRING_1 *s = data;
        if (s->dwVersion < 1 || s->dwSize < (int) sizeof *s) return EPDM_ERR_VERSION;
        const char *str = string_of(s->dwCommand, s->dwID);
        if (str == NULL) return EPDM_ERR_NOTFOUND;
        int need = (int) strlen(str) + 1;
        if (s->lpString != NULL && s->dwStrSize >= need) memcpy(s->lpString, str, need);
        s->dwStrSize = need;
        return EPDM_ERR_NORMAL;
    }
    }
    return EPDM_ERR_CMD;
}

int EPDM_Close(void *handle)
{
    if (!is_open(handle)) return 0;
    *(void **) handle = NULL;
    return 1;
}
