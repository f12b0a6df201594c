/*
 * Stand-in for BlackIceDEVMODE.dll and blicectr.dll, the libraries of the VLFax printer driver
 * that NativeFaxUtils loads before faxutils.dll. The printer's work is done by faxutils.FaxUtils;
 * these libraries only have to load.
 */
int blackice_loaded(void) { return 1; }
