package com.ixlavio.lexicom.beans.faxbean.confirmation;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfirmationRequest {
    private volatile boolean m_wait = false;
    private ConfirmationEvent m_resultEvent = null;  //Used for blocking confirmation requests..
    
    public ConfirmationEvent getResultEvent(){
        return m_resultEvent;
    }
    
    /**
     * With a null listener this call blocks, polling every 500 ms until the worker reports back,
     * and returns the event code. With a listener supplied it returns 0 at once. An interrupt
     * stops the waiting early and gives 1, as a failed confirmation does.
     */
    public long doConfirmation(ConfirmationInfo info, ConfirmationListener listener){
        long result = 0;
        m_resultEvent = null;
        
        if(listener == null){
            //Use an appropriate block listener
            m_wait = true;
            listener = new ConfirmationListener(){
                public void confirmationPerformed(ConfirmationEvent event){
                    m_resultEvent = event;
                    m_wait = false;
                }
            };
        }
        
        Confirmation confirmation = new Confirmation(info, listener);
        Thread thread = new Thread(confirmation);
        thread.setName("ConfirmationRequest:" + thread.getName());
        thread.start();
        
        // Sleeps in short steps instead of joining the thread, so an interrupt can end the wait.
        while(m_wait){
            try {
                Thread.sleep(500);
            } 
            catch (InterruptedException ex) {
                Logger.getLogger(Confirmation.class.getName()).log(Level.SEVERE, null, ex);
                Thread.currentThread().interrupt();
                result = 1;
                break;
            }
        }
        
        if(m_resultEvent != null)
            result = m_resultEvent.code;
        
        return result;
    }
}
