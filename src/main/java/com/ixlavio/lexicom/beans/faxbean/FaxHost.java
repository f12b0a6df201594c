/*
 * Describes a fax host. The constructor fills defaultProperties with defaults and choice lists,
 * sets current values in properties, and registers PUT as the single syntax entry. getFaxService
 * searches allHosts for a local host offering a FaxService. Factory methods hand out new fax
 * mailboxes and commands for the action and its panel, and the two subpanels are built lazily and
 * dropped by clearSubPanels.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexHostAdvancedPanel;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.help.LexHelp;

import java.util.Properties;

/**
 * General Fax Host class.
 * This class can be extended for use with the different service providers.
 */
public class FaxHost extends LexHostBean {

	// Property definitions
	public static final String OptOutText = "OptOutText";
	public static final String MaximumRecipients = "MaximumRecipients";
	public static final String OutboundResolution = "OutboundResolution";
	public static final String ReturnConfirmation = "ReturnConfirmation";
	public static final String ConversionTimeout = "ConversionTimeout";
	public static final String FaxHeaderTemplate = "FaxHeader";
	public static final String RetainTemporaryConversionFiles = "RetainTemporaryConversionFiles";

	/**
	 * Choices for handling an incoming fax and for what gets logged; the two fields below start at
	 * AcceptFax and LogWarning and are read and changed through the getters and setters.
	 */
	public static final String AcceptFax = "Accept Fax in Inbox Subdirectory";
	public static final String RejectFax = "Reject Fax";
	public static final String LogWarning = "Log Warning";
	public static final String LogError = "Log Error";
	public static final String LogNothing = "Log No Warning/Error";
	protected String incomingDefault = AcceptFax;
	protected String incomingDefaultLog = LogWarning;

	public FaxHostGeneralPanel generalPanel;
	public LexHostAdvancedPanel advancedPanel;

	private FaxBeanText rbTxt = new FaxBeanText("FaxHost");

	public FaxHost() {
		super(6);

		defaultProperties.setProperty(ConversionTimeout, "60");
		defaultProperties.setProperty(OptOutText, "");
		defaultProperties.setProperty(FaxHeaderTemplate, "To: %N  Date: %m/%d/%y  Time: %H:%M  Page: %P of %T");
		defaultProperties.setProperty(MaximumRecipients, "-1");
		// For choice properties, defaultProperties holds the newline-separated options and
		// properties holds the selected one, so OutboundResolution starts as Normal and
		// ReturnConfirmation as No.
		defaultProperties.setProperty(OutboundResolution, "Normal\nHigh\n");
		defaultProperties.setProperty(RetainTemporaryConversionFiles, "No");

		properties.setProperty(OutboundResolution, "Normal");
		defaultProperties.setProperty(ReturnConfirmation, "No\nYes\nFailure Only\n");
		properties.setProperty(ReturnConfirmation, "No");

		syntax.add("PUT");
	}

	public String getHelpID() {
		return LexHelp.getHelpID("VLFax.Host.Advanced");
	}

	public Properties getProperties() {
		return properties;
	}

	public FaxService getFaxService() {
		// Returns the first FaxService found, walking hosts in allHosts order and then each local
		// host's services in order; null comes back if none is found, so callers must check for
		// it.
		for (int i=0; i<allHosts.length; i++) {
			if (allHosts[i] instanceof LexLocalHostBean) {
				LexLocalHostBean lhBean = (LexLocalHostBean)allHosts[i];
				Object[] services = lhBean.getService();
				for (int j=0; j<services.length; j++) {
					if (services[j] instanceof FaxService) {
						return (FaxService)services[j];
					}
				}
			}
		}
		return null;
	}

	public String getIncomingDefault() {
		return incomingDefault;
	}

	public String getIncomingDefaultLog() {
		return incomingDefaultLog;
	}

	public boolean isReady() throws Exception {
		return true;
	}

	public Object getNewMailbox() {
		return new FaxMailbox();
	}

	/**
	 * Fax hosts supply no trading partner object.
	 */
	public Object getNewTradingPartner() {
		return null;
	}

	/**
	 * Returns an empty command; FaxActionPanel.insertCommand passes it to the dialog, which fills
	 * it in.
	 */
	protected Object getCommand() {
		return new FaxCommand();
	}

	/**
	 * Parses the line against the given syntax; FaxAction uses this for validation and in
	 * macroCommand.
	 */
	protected Object getCommand(FaxSyntax[] syntax, String command) {
		return new FaxCommand(syntax, command);
	}

	/**
	 * Return the subpanels for this bean.
	 *
	 * @param parent Parent panel
	 * @return Array of subpanels
	 */
	protected Object[] getSubPanels(LexBeanPanel parent) {
		// Each panel is built once and reused until clearSubPanels sets both to null.
		if (generalPanel == null)
			generalPanel = new FaxHostGeneralPanel(this, parent);
		if (advancedPanel == null)
			advancedPanel = new LexHostAdvancedPanel(this, parent) {
				public String getHelpID() {
					return LexHelp.getHelpID("VLFax.Host.Advanced");
				}
			};
		return new Object[] { generalPanel, advancedPanel };
	}

	public void clearSubPanels() {
		generalPanel = null;
		advancedPanel = null;
	}

	public void setIncomingDefault(String incomingDefault) {
		this.incomingDefault = incomingDefault;
	}

	public void setIncomingDefaultLog(String incomingDefaultLog) {
		this.incomingDefaultLog = incomingDefaultLog;
	}

	protected void setParent(Object parent) {
		super.setParent(parent);
	}

	/**
	 * Matches the single PUT syntax entry added in the constructor; FaxAction.macroCommand
	 * likewise runs only PUT.
	 */
	protected String[] getPossibleCommands() {
		return new String[] { "PUT" };
	}

	public boolean changePanel() {
		return super.changePanel();
	}

}
