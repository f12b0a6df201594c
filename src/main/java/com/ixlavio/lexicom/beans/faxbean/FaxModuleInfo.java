/*
 * Plain data holder: id, channel and port counts, a hardware flag stored as int, and port details.
 */
package com.ixlavio.lexicom.beans.faxbean;

public class FaxModuleInfo {
  public int id                  = 0;
  public int channelCount        = 0;
  public int portCount           = 0;
  public int isHardware          = 0;
  FaxModulePortInfo[] portInfo = null;
}
