/*
 * Builds XML log elements for fax actions and fax service threads and sends them to the owning
 * bean as log events, mirroring their text to the system debug writer when fax debugging is on.
 * Most log methods clear and refill one shared element, then call fireLogEvent. That method sends
 * to the action if this logger was built with one, otherwise to the service with thread ID, host
 * and mailbox attached. On the service path, File, Transfer and CRC elements are copied and held
 * until a Result element arrives, which takes their attributes and clears the held copies.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexActionBean;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexBeanException;
import com.ixlavio.lexicom.beans.LexBeanLogEvent;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexLocalHostBean;
import com.ixlavio.lexicom.beans.LexMailboxBean;
import com.ixlavio.lexicom.beans.LexServiceBean;
import com.ixlavio.lexicom.beans.LexiComIncoming;
import com.ixlavio.lexicom.external.LexiComOutgoing;
import com.ixlavio.util.logger.XMLLogElement;

import java.io.BufferedWriter;
import java.util.Date;

public class Logger {
	/**
	 * Which constructor ran decides which of these are set: the action constructor sets only
	 * action, the service constructor sets the other five, and fireLogEvent checks action first.
	 */
	LexActionBean    action = null;
	LexServiceBean   service = null;
	LexLocalHostBean localhost = null;
	LexMailboxBean   mailbox = null;
	FaxHost          host = null;
	String           threadID = null;

	/**
	 * Shared scratch element that the detail, hint, connect, request, file, transfer and
	 * disconnect methods clear and refill on each call; logException, logResult and shutdown build
	 * their own.
	 */
	private XMLLogElement     element = new XMLLogElement();
	/**
	 * Copies of the last payload File, the last inactive Transfer and the last CRC element, held
	 * on the service path until a Result element takes their attributes.
	 */
	private XMLLogElement     fileElement = null;
	private XMLLogElement     transferElement = null;
	private XMLLogElement     crcElement = null;

	public Logger(LexActionBean action) {
		this.action = action;
    } // constructor for action


    /**
     * Constructor used by service thread
     */
	public Logger(LexMailboxBean mailbox, LexServiceBean service) {
		this.mailbox = mailbox;
		// The mailbox's parent must be a FaxHost, or this cast throws.
		host = (FaxHost)mailbox.getParent();
		this.service = service;
		localhost = service.getLocalHost();
		threadID = localhost.getThreadID();

		// Announces the service thread by firing straight on the service, so this event gets no
		// thread ID, host or mailbox and is not tracked for the Result merge.
		try {
			XMLLogElement element = new XMLLogElement();
			element.thread.typeR("Service");
			element.thread.action(service.toString());
			service.fireLogEvent(new LexBeanLogEvent(service, element));
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
    }

	/**
	 * Writes a date-stamped line and flushes it, but only when fax debugging is enabled and a
	 * system debug writer exists; every exception is swallowed, so callers can use it inside their
	 * own catch blocks.
	 */
	public void debug(String data) {
       try {
           if (!LexHostBean.options.isDebugFax()) {      
              return;
           }
           
           BufferedWriter oBuffWriter = LexHostBean.getSystemDebugWriter();
           if (oBuffWriter != null) {
              oBuffWriter.write(new Date().toString() + " : " + data);
              oBuffWriter.newLine();
              oBuffWriter.flush();
           }
                     
        } catch (Exception e) {
            //do nothing
        }
      
    }

	public void logDetailNoTID(String line) {
		// Clears the thread ID just for this event so it goes out without a command ID; logDetail
		// catches its own exceptions, so the saved ID is always restored.
		String save = threadID;
		threadID = null;
		logDetail(line, 0, "black");
		threadID = save;
	}

	public void logDetailNoTID(String line, String color) {
		String save = threadID;
		threadID = null;
		logDetail(line, 0, color);
		threadID = save;
	}

	public void logDetail(String line) {
		logDetail(line, 0, "black");
	}

	public void logDetail(String line, int level) {
		logDetail(line, level, "black");
	}

	public void logDetail(String line, String color) {
		logDetail(line, 0, color);
	}


	/**
	 * The color chooses a prefix: "red" gives "Error: ", "orange" gives "Warning: ", anything else
	 * leaves the text as is, so logDetail("Timeout", "orange") sends "Warning: Timeout". A null
	 * color throws inside the try and is only written to the debug writer.
	 */
	public void logDetail(String line, int level, String color) {
		try {
			String print = null;
			if (color.equals("red")) {
				print = "Error: " + line;
			} else if (color.equals("orange")) {
				print = "Warning: " + line;
			} else {
				print = line;
			}
			debug(print);
			element.clear();
			element.detail.levelR(level);
			element.detail.content(print);
			element.detail.setColor(color);
			fireLogEvent(element);
			// Puts the shared element's color back to black once the event has been fired.
			element.detail.setColor("black");
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
	}


	/**
	 * A LexBeanException is shown by its message with the first letter capitalized, so "no dial
	 * tone" becomes Error: "No dial tone"; other exceptions are shown by their full stack trace. A
	 * null or empty message makes the substring calls throw, and that error goes only to the debug
	 * writer.
	 */
	public void logException(Exception e) {
		XMLLogElement element = new XMLLogElement();
		try {
			String print = null;
			if (e instanceof LexBeanException) {
				print = "Error: \"" +
					e.getMessage().substring(0,1).toUpperCase()+e.getMessage().substring(1)+
					"\"";
			} else {
				print = "Exception: \"" + XMLLogElement.getStackTrace(e) + "\"";
			}
			debug(print);
			element.clear();
			element.detail.levelR(0L);
			element.detail.content(print);
			element.detail.color="red";
			fireLogEvent(element);
			element.detail.setColor("black");
		} catch (Exception ex) {
			if (ex.getMessage() != null) {
				debug(ex.getMessage());
			}
			debug(XMLLogElement.getStackTrace(ex));
		}
	}

	/**
	 * The thread ID is restored after the try, so it comes back even when firing fails; the catch
	 * here writes only the message, not a stack trace.
	 */
	protected void logHint(String hint) {
		// never use thread ID for user hints
		String save = threadID;
		try {
			debug("Hint: "+hint);
			element.clear();
			threadID = null;
			element.hint.content(hint);
			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
		}
		threadID = save;
	}

	protected void logConnect(String direction, String to, int channel) {
		try {
			debug("Connecting to "+to+" on channel "+channel+"...");
			element.clear();
			element.connect.direction(direction);
			element.connect.to(to);
			element.connect.channel(channel);
			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
	}

	protected void logInboundRequest(String username) {
		try {
			element.clear();
			element.request.textR(username);
			element.request.typeR( "Fax" );
			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
	}

	/**
	 * The debug line reads "Sending" when a source is given, otherwise "Receiving" when only a
	 * destination is given. File numbering is recorded only when both counts are positive, for
	 * example 2 of 5.
	 */
	protected void logFile(String transferID, String source, String direction, String destination,
						   long size, long timestamp, int fileNum, int numFiles, 
                           LexiComOutgoing outWatcher, LexiComIncoming incWatcher ) {
		try {
			if ( source != null ) {
				debug(
						"Sending file '"+LexBean.getRelative(source, true)+"' "+fileNum+" of "+numFiles);
			} else if ( destination != null ){
				debug(
						"Receiving file '"+LexBean.getRelative(destination, true)+"' "+fileNum+" of "+numFiles );
			}
			element.clear();
			if (source != null) {
				element.file.source(source);
			}
			element.file.direction(direction);
			if (destination != null) {
				element.file.destination(destination);
			}
			if (fileNum > 0 && numFiles > 0) {
				element.file.number(fileNum, numFiles);
			}
			// Only service loggers have host and mailbox set, so aliases are added only when no
			// action was given.
			if (action == null) {
				element.file.host(host.getAlias());
				element.file.mailbox(mailbox.getAlias());
			}

            // VLTrader only: the transfer ID is passed to the watchers. A size of zero is still
            // recorded because the test is >= 0, while a timestamp is recorded only when it is
            // positive.
            if ( LexiCom.VLTrader ) {        	    
                if ( outWatcher != null ) {
                    outWatcher.setTransferID( transferID );
                }
                if ( incWatcher != null ) {
                    incWatcher.setTransferID( transferID );
                }
                if (size >=0)
                {
                    element.file.fileSize(size);
                }
                if (timestamp > 0)
                {
                    element.file.fileTimeStamp(timestamp);
                }
                
                if ( transferID != null ) {
                    element.file.transferID(transferID);
                }
                if ( outWatcher != null ) {
         	        element.file.externalID(outWatcher.getExternalID());
                }
            }

			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
	}

	/**
	 * The active flag is written only when true, and a percentage of zero or less is left out.
	 * fireLogEvent keeps only elements that are not active for the Result merge.
	 */
	protected void logTransfer(boolean active, long bytes, double seconds, String transferID, double percentage) {
		try {
			element.clear();
			if (active) {
				element.transfer.active(true);
			}
			element.transfer.bytesR(bytes);
			element.transfer.secondsR(seconds);
			if (percentage > 0.0) {
				element.transfer.percentage(percentage);
			}
			if (transferID != null) {
				element.transfer.transferID(transferID);
			}
			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
	}

	/**
	 * Uses a fresh element, so the shared one is left as it was. A blank debug line follows each
	 * result, and an empty but non-null detail is still set as content.
	 */
	protected void logResult(String result, String detail) {
		try {
			if (detail!=null && detail.length()>0)
				debug("Result="+result+","+detail);
			else
				debug("Result="+result);
			debug("");
			XMLLogElement element = new XMLLogElement();
			element.result.text(result);
			if (detail != null) {
				element.result.content(detail);
			}
			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
    }

	protected void logDisconnect(String direction, String to, int channel, double secsConnected) {
		try {
			debug("Disconnected from " + to + " on port " + channel);
			element.clear();
			element.disconnect.direction(direction);
			element.disconnect.to(to);
			element.disconnect.channel(channel);
			element.disconnect.secondsConnected(secsConnected);
			fireLogEvent(element);
		} catch (Exception e) {
			if (e.getMessage() != null) {
				debug(e.getMessage());
			}
			debug(XMLLogElement.getStackTrace(e));
		}
	}


	/**
	 * Action loggers only forward the event. Service loggers attach thread ID, host and mailbox,
	 * and track payload elements so that a File, then Transfer, then Result sequence ends as one
	 * Result carrying all three attribute sets.
	 */
	private void fireLogEvent(XMLLogElement element) {
		if (action != null) {
			action.fireLogEvent(new LexBeanLogEvent(action, element));
		} else if (service != null) {
			LexBeanLogEvent event = new LexBeanLogEvent(service, element);
			if (threadID != null) {
				event.setCommandID(threadID);
			}
			if (host != null) {
				event.setRemoteHost(host);
			}
			if (mailbox != null) {
				event.setRemoteMailbox(mailbox);
			}
            try {
                // Each payload File replaces the held one. Under VLTrader, a File with no transfer
                // ID also drops the held Transfer and CRC so they don't carry over from an earlier
                // transfer.
                if (element.name().equals("File") && !element.isNotPayload()) {
                    if ( LexHostBean.VLTrader 
                        && ( element.getRawValue("transferID") == null 
                             || element.getRawValue("transferID").length()==0) ) {
                        transferElement = null;
                        crcElement = null;
                    }
                    fileElement = new XMLLogElement(element);
                }
                else if (element.name().equals("Transfer") && !element.isNotPayload()) {
                    String active = element.getRawValue("active");
                    // only the final (inactive) transfer element is kept for the result
                    if ( active == null || !active.equalsIgnoreCase("true") ) {
                        transferElement = new XMLLogElement(element);
                    }
                } 
                else if (element.name().equals("CRC")) {
                    crcElement = new XMLLogElement(element);
                } 
                else if (element.name().equals("Result")) {
                    // Attributes are added in File, Transfer, CRC order. The three held copies are
                    // then cleared so the next Result starts with none.
                    if (fileElement != null) {
                        for (int i=0; i < fileElement.getLength(); i++) {
                            element.attribute(fileElement.getLocalName(i), fileElement.getValue(i));
                        }
                    }
                    if (transferElement != null) {
                        for (int i=0; i < transferElement.getLength(); i++) {
                            element.attribute(transferElement.getLocalName(i), transferElement.getValue(i));
                        }
                    }
                    if (crcElement != null) {
                        for (int i=0; i < crcElement.getLength(); i++) {
                            element.attribute(crcElement.getLocalName(i), crcElement.getValue(i));
                        }
                    }
                    fileElement = null;
                    transferElement = null;
                    crcElement = null;
                }
                service.fireLogEvent(event);
            } catch (Exception e) {}
        }
	}

	/**
	 * Fires an "End" element straight on the service, so it needs a logger built with the service
	 * constructor; with the action constructor, service is null here.
	 */
	protected void shutdown() {
		XMLLogElement element = new XMLLogElement();
		element.set("End");
		service.fireLogEvent(new LexBeanLogEvent(service, element));
    }

}
