package com.ixlavio.lexicom.beans.faxbean;

import HTTPClient.ParseException;
import HTTPClient.Util;

import com.ixlavio.lexicom.LexiCom;
import com.ixlavio.lexicom.beans.LexBean;
import com.ixlavio.lexicom.beans.LexFile;
import com.ixlavio.lexicom.beans.LexHostBean;
import com.ixlavio.lexicom.beans.LexIO;
import com.ixlavio.lexicom.beans.LexiComIncoming;
import com.ixlavio.lexicom.external.ILexiComIncoming;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Node;

/**
 * Miscelaneous utility functions that may be useful in extensions
 *
 */
public class FaxUtility
{
    /**
     * A null value or an unparsable header yields false instead of an exception.
     */
    protected static boolean hasToken(String value, String token)
    {
        try
        {
            if (value == null)
            {
                return false;
            }
            return (Util.hasToken(value, token));
        } catch (ParseException ex)
        {
            return false;
        }
    }

    /**
     * Get the value of a specific parameter of a header that takes the form of...
     *
     *   tag=value, tag="value", tag:value, tag:"value"
     *
     * @param header
     * @param parameter
     * @return parameter value or null if not found
     */
    public static String getParameterValue(String header, String parameter)
    {
        if (header != null)
        {
            try
            {
                String value = Util.getParameter(parameter, header);
                if (value == null)
                {
                    return (null);
                }
                // A found value has its quotes removed, so tag="value" gives value.
                return (Util.dequoteString(value));
            } catch (ParseException ex)
            {
                return (null);
            }
        }
        return (null);
    }
    
    /**
     * Function to change a file name with a particular extension
     * @param originalName
     * @param newExtension
     * @return String representing the newly converted file name.
     */
    static String changeExtension(String originalName, String newExtension)
    {
        // newExtension must carry its own dot. For example, "fax.tif" with ".pdf" gives "fax.pdf",
        // and "fax" gives "fax.pdf". The last dot is used even when it lies in a directory part of
        // a path.
        int lastDot = originalName.lastIndexOf(".");
        if (lastDot != -1)
        {
            return originalName.substring(0, lastDot) + newExtension;
        } else
        {
            return originalName + newExtension;
        }
    }

    /**
     * return the extension -- characters after the '.' in a filename or just an
     * empty string
     * @param fileName
     * @return the extension as lowercase with no dot.
     */
    public static String getExtension(String fileName)
    {
        String ext = "";
        int i = fileName.lastIndexOf('.');

        // A dot in position 0 or at the very end gives "". So ".profile" and "a." return "", and
        // "Fax.TIF" returns "tif".
        if (i > 0 && i < fileName.length() - 1)
        {
            ext = fileName.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Get the name of the element or tag in a namespace sensitive manner without
     * relying on specifics of the xerces implementation
     * @param node
     * @return name of the node without the prefix if there is one
     */
    protected static String getName(Node node)
    {
        return (node.getLocalName() != null ? node.getLocalName() : node.getNodeName());
    }

    /**
     * Open a new inbound file
     *
     * @param filename
     * @param service
     * @param mailbox
     * @throws Exception
     */
    public static LexiComIncoming getNewIncoming(String filename, FaxService service, FaxMailbox mailbox)
            throws Exception
    {
        String inbox = mailbox.getInbox();
        // The unique name is reserved here. The reservation is dropped only when the incoming
        // handler takes over the file through a stream.
        LexFile file = LexIO.unique(new LexFile(inbox, filename));
        OutputStream stream = null;
        try
        {
            ILexiComIncoming incoming = service.getLocalHost().getIncoming();
            if (incoming != null)
            {
                // Source and mailbox are each identified by a pair: the parent bean alias, then
                // the bean's own alias.
                String[] ssource =
                {
                    service.getParentBean().getAlias(), service.getAlias()
                };
                String[] smailbox =
                {
                    mailbox.getParentBean().getAlias(), mailbox.getAlias()
                };
                stream = incoming.open(ssource,smailbox,file,null,null);
            }
        } catch (Exception ex)
        {
            // Any failure to open through the handler falls back to writing the file directly.
            stream = null;
        }
        if (stream != null)
        {
            LexIO.removeReservation(file);
        } else
        {
            // The direct-write path needs the inbox directory, so it is checked here.
            LexBean.checkDirectory(inbox, "Inbox");
        }
        if (stream != null)
        {
            return (new LexiComIncoming(stream, file));
        } else
        {
            return (new LexiComIncoming(file));
        }
    }
    
    /**
     * Convert a known driver name into it's associated lib
     * @param driverName
     */
    public static String driverNameToLibrary(String driverName)
    {
        // Any unknown name, including null, maps to the simulator library.
        String result = "simdrv";
        if ("Commetrex Bladeware".equalsIgnoreCase(driverName))
        {
            result = "otfdrv";
        } else if ("Dialogic".equalsIgnoreCase(driverName))
        {
            result = "bfvdrv";
        }
        // pick up any override of debug version for testing
        try
        {
            // An unset variable makes trim() throw, which is swallowed, so no suffix is added. A
            // value of "1" or "true" turns "bfvdrv" into "bfvdrv_d".
            String value = System.getenv("VLFAX_USE_DEBUG_DRIVER").trim();
            if ("1".equals(value) || "true".equalsIgnoreCase(value))
            {
                result += "_d";
            }
        } catch (Exception ex)
        {
        }

        return (result);
    }


    /**
     * return array of driver install paths for the given known driver names
     * @param driverName
     * @return An empty array if no paths are required or applicable in the current system
     */
    public static String[] getDriverPaths(String driverName)
    {
        String[] result = new String[0];
        String VLFaxRoot = "";
        try
        {
            // For example, a user dir of /opt/app gives /opt/app/VLFax/. If the path cannot be
            // resolved, an empty array is returned for every driver.
            VLFaxRoot = LexiCom.userDir.getCanonicalPath() + LexFile.separator + "VLFax" + LexFile.separator;
        } catch (IOException ex)
        {
            return (result);
        }
        if ("Commetrex Bladeware".equalsIgnoreCase(driverName))
        {
            result = new String[]
                    {
                VLFaxRoot + "Commetrex" + LexFile.separator + "OpenMedia",
                VLFaxRoot + "Commetrex" + LexFile.separator + "otf" + LexFile.separator + "bin"
            };
        } else if ("Dialogic".equalsIgnoreCase(driverName))
        {
            result = new String[]
                    {
                VLFaxRoot + "Dialogic" + LexFile.separator + "bin"
            };
        }
        // The simulator and unknown names need no paths and get an empty array.
        return (result);
    }

    /**
     * Convert a known driver name into it's full name
     * @param driverName
     */
    public static String driverNameToFullName(String driverName)
    {
        String result = "Cleo Simulator"; 
        if ("Commetrex Bladeware".equalsIgnoreCase(driverName))
        {
            result = "Commetrex Bladeware";
        } else if ("Dialogic".equalsIgnoreCase(driverName))
        {
            result = "Dialogic";
        }
      return(result);
    }

    /**
     * return the system FaxHost bean
     */
    public static FaxHost getFaxHost()
    {
        // Returns the first FaxHost in list order. Any further fax hosts are ignored.
        Object[] hosts = LexHostBean.allHosts;

        if (hosts == null)
        {
            return (null);
        }
        for (int i = 0; i < hosts.length; i++)
        {
            if (hosts[i] instanceof com.ixlavio.lexicom.beans.faxbean.FaxHost)
            {
                return ((FaxHost) hosts[i]);
            }
        }
        return null;
    }

    /**
     * return the system FaxMailbox bean, the first one
     */
    public static FaxMailbox getFaxMailbox()
    {
        FaxHost host = getFaxHost();
        if (host == null)
        {
            return (null);
        }
        Object[] boxes = host.getMailbox();
        if (boxes == null)
        {
            return (null);
        }
        // An empty mailbox list gives null, the same as having no host.
        if (boxes.length > 0)
        {
            return ((FaxMailbox) boxes[0]);
        } else
        {
            return (null);
        }
    }

    /**
     * return the given did with non-numerics removed
     * @param did
     */
    public static String filterDID(String did)
    {
        String result = "";
        // Keeps only ASCII digits; for example "(555) 123-4567" gives "5551234567". Input with no
        // digits gives "", and null input throws.
        for (int i = 0; i < did.length(); i++)
        {
            char ch = did.charAt(i);
            if (ch >= '0' && ch <= '9')
            {
                result += ch;
            }
        }
        return (result);
    }
}
