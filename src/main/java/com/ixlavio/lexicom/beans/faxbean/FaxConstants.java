/*
 * Class with no members; it declares no constants.
 */
package com.ixlavio.lexicom.beans.faxbean;

public class FaxConstants {
}
