/*
 * Parses and lists fax command syntax. parse() splits a command line into an upper-cased macro and
 * an optional method, toString() rebuilds that line, and getSyntax() turns a Vector of command
 * strings into parsed objects. getParameters() offers the parameters in parms only for the PUT
 * macro. The static get() walks such a comma list and keeps entries according to the missingOnly,
 * includeDir and includeOptional flags, with isMissingValue() deciding in missingOnly mode.
 */
package com.ixlavio.lexicom.beans.faxbean;

import com.ixlavio.lexicom.beans.LexKeyValue;
import com.ixlavio.lexicom.beans.LexSyntax;

import java.util.StringTokenizer;
import java.util.Vector;

public class FaxSyntax extends LexSyntax
{

    public static final String To = "To";
    public static final String CoverPage = ".CoverPage";
    public static final String Subject = "Subject";
    public static final String From = "From";
    public static final String Inline = "Inline";
    public static final String InlineFile = ".InlineFile";
    public static final String JobPriority = "JobPriority";
    public static final String LowPriority = "Low";
    public static final String NormalPriority = "Normal";
    public static final String HighPriority = "High";
    /**
     * A comma-separated parameter template that reads
     * To=,[.CoverPage=],[Subject=],[From=],[Inline=],[.InlineFile=],[JobPriority=|Low|Normal|High|];
     * the bar-separated choices hold no comma, so get() keeps them in one entry.
     */
    public String parms = To + "=,[" + CoverPage + "=],[" + Subject + "=],[" + From + "=],"
            + "[" + Inline + "=],[" + InlineFile + "=]"
            + ",[" + JobPriority + "=" + "|" + LowPriority + "|" + NormalPriority + "|" + HighPriority + "|]";

    public FaxSyntax()
    {
        protocol = 6;
    }

    public void parse(String string)
    {
        clear();
        StringTokenizer token = new StringTokenizer(string, " ");
        if (token.hasMoreTokens())
        {
            // Only the first two space-separated tokens are used, so "put -DEL x" gives macro
            // "PUT" and method "-DEL"; an empty string leaves just what clear() set.
            macro = token.nextToken().toUpperCase();
            if (token.hasMoreTokens())
            {
                method = token.nextToken().toUpperCase();
            }
        }
    }

    @Override
    public String toString()
    {
        String syntax = macro;
        // A null or empty method gives the macro alone, so "PUT" parsed and printed stays "PUT".
        if (method != null && method.length() > 0)
        {
            syntax = syntax + " " + method;
        }
        return syntax;
    }

    public static FaxSyntax[] getSyntax(Vector syntax)
    {
        FaxSyntax[] oSyntax = new FaxSyntax[syntax.size()];
        for (int i = 0; i < syntax.size(); i++)
        {
            oSyntax[i] = new FaxSyntax();
            // Each element is cast to String, and the array keeps the Vector's order.
            oSyntax[i].parse((String) syntax.get(i));
        }
        return oSyntax;
    }

    @Override
    public String[] getParameters(boolean missingOnly, boolean includeDir, boolean includeOptional)
    {
        // The macro is compared case-insensitively; any macro other than PUT has no parameters and
        // gets an empty array.
        if (macro.equalsIgnoreCase("PUT"))
        {
            return get(parms, ",", missingOnly, includeDir, includeOptional);
        }
        return new String[0];
    }

    protected static String[] get(String keyValues, String delimiter,
            boolean missingOnly, boolean includeDir, boolean includeOptional)
    {
        Vector<String> missing = new Vector<String>();
        StringTokenizer token = new StringTokenizer(keyValues, delimiter);
        String keyValue = "";
        while (token.hasMoreTokens())
        {
            // A token is appended to any text carried over from an escaped delimiter before it is
            // tested.
            keyValue += token.nextToken();
            // if we end in '\', skip past the delimeter
            if (keyValue.endsWith("\\") && token.hasMoreTokens())
            {
                // A trailing backslash escapes the delimiter, so "a\,b" splits into "a\" and "b"
                // and is rejoined as the single entry "a,b"; a backslash on the last token is
                // kept.
                keyValue = keyValue.substring(0, keyValue.length() - 1) + delimiter;
            } else
            {
                // In full mode every entry is taken unless it is optional and optionals are
                // excluded; in missingOnly mode only entries that isMissingValue accepts are
                // taken.
                if ((!missingOnly && (includeOptional || !LexKeyValue.isOptional(keyValue)))
                        || (missingOnly && isMissingValue(keyValue, includeOptional)))
                {
                    // Directory entries are dropped unless includeDir is set; this filter applies
                    // in both modes.
                    if (includeDir || !LexKeyValue.isDir(keyValue))
                    {
                        missing.add(keyValue);
                    }
                }
                keyValue = "";
            }
        }
        String[] result = new String[missing.size()];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = missing.get(i);
        }
        return result;
    }

    protected static boolean isMissingValue(String keyValue, boolean includeOptional)
    {
        String work = keyValue;
        // include or exclude optionals
        if (includeOptional && LexKeyValue.isOptional(work))
        {
            // When optionals are wanted, the first and last characters wrapping an optional entry
            // are stripped before the checks below; the file rule in the else branch then does not
            // apply.
            work = work.substring(1, work.length() - 1);
        } else
        {
            if (LexKeyValue.isOptional(work))
            {
                return false;
            }
            // exclude Files
            if (LexKeyValue.isFile(work))
            {
                return false;
            }
        }
        // An entry still needs a value if it ends in "=", has a list of possible values, names a
        // trading partner or is a directory, so "To=" counts as missing.
        return (work.endsWith("=")
                || (LexKeyValue.getPossibleValues(work, true) != null)
                || LexKeyValue.isTradingPartner(work)
                || LexKeyValue.isDir(work));
    }
}
