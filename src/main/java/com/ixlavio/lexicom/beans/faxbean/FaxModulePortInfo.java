/*
 * Plain holder of per-port line settings, each stored as a String.
 */
package com.ixlavio.lexicom.beans.faxbean;

public class FaxModulePortInfo {
  String  type;
  String  isdnSwitchType;
  String  isdnProtocol;
  String  lineCoding;
  String  lineBuildOut;
  String  maxDIDDigits;
}
