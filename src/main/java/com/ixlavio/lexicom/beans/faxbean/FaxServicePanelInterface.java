/*
 * Contract for fax panels: read properties, reset from properties, and apply.
 */
package com.ixlavio.lexicom.beans.faxbean;

import java.util.Properties;

public interface FaxServicePanelInterface {

    Properties getModuleProps();

    void reset(Properties props);

    void apply();

}
