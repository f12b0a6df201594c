/*
 * Stand-in for the native libraries whose work is done in Java: BlackIceDEVMODE.dll and
 * blicectr.dll of the VLFax printer driver (work in faxutils.FaxUtils), and the fax drivers
 * simdrv.dll, otfdrv.dll and bfvdrv.dll (work in FaxDriver). These libraries only have to exist
 * and load.
 */
int vlfax_library(void) { return 1; }
