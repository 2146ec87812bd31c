/*
 * Stand-in detail shared by ens.c and epdm.c: the one printer the Epson SDK stand-ins answer as, an Epson
 * ColorWorks roll-paper label printer on a USB port. stubs/epson/powershell (the Windows printer list) names
 * the same printer.
 */
#define PRINTER_NAME "EPSON TM-C3500"
#define PRINTER_PORT "USB001"
/* IEEE 1284 device ID, what ENSGetDeviceID returns for it */
#define PRINTER_DEVICE_ID "MFG:EPSON;CMD:ESCPL2,BDC,D4,ESCPR1;MDL:TM-C3500;CLS:PRINTER;DES:EPSON TM-C3500;"
