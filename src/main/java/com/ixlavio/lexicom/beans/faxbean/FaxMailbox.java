/*
 * Describes a fax mailbox bean that always reports ready, hands out a new FaxAction for each new
 * action, supplies one lazily built fax sub-panel, and keeps an ordered list of string parameters.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexBeanPanel;
import com.ixlavio.lexicom.beans.LexMailboxBean;

import java.util.Vector;

public class FaxMailbox extends LexMailboxBean {

    /**
     * Cached after the first getSubPanels call, so later ipanel arguments are ignored until
     * clearSubPanels resets it.
     */
    protected FaxMailboxFaxPanel faxPanel = null;

    /**
     * Indexed access uses Vector.get/set, so an index outside the current size throws;
     * setParameter(int, String) only replaces, never appends.
     */
    protected Vector<String> parameter = new Vector<String>();

    private FaxBeanText rbTxt = new FaxBeanText("FaxMailbox");

    public FaxMailbox() {
        super();
    }

    public boolean isReady() throws Exception {
        return true;
    }

    public Object getNewAction() {
        return new FaxAction();
    }

    protected  Object[] getSubPanels(LexBeanPanel ipanel) {
        if (faxPanel == null) {
            faxPanel = new FaxMailboxFaxPanel(this, ipanel);
        }
        return new Object[] {
            faxPanel
        };
    }

    public void clearSubPanels() {
        faxPanel = null;
    }

    public String getParameter(int i) {
        return parameter.get(i);
    }

    /**
     * Returns a new array; with no parameters it is zero-length.
     */
    public String[] getParameter() {
        Object[] p = parameter.toArray();
        String[] param = new String[p.length];
        for (int i = 0; i < p.length; i++) {
            param[i] = (String) p[i];
        }
        return param;
    }

    public void setParameter(int i, String value) {
        parameter.set(i, value);
    }

    /**
     * Replaces the whole list, keeping the array's order.
     */
    public void setParameter(String values[]) {
        parameter.clear();
        for (int i = 0; i < values.length; i++) {
            parameter.add(values[i]);
        }
    }

    public boolean changePanel() {
        return super.changePanel();
    }
}
