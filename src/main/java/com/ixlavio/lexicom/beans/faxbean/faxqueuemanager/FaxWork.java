/*
 * A unit of fax work, holding its type, a record id, a second id and a queue time. Instances are
 * ordered so that inbound work comes before other types, and otherwise earlier queue time comes
 * first.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

public class FaxWork implements Comparable
{

  public enum FaxTypes {
    INBOUND_FAX,
    OUTBOUND_FAX,
    CONVERSION
  };

  public FaxTypes type;
  public int      id;
  public int      secondary_id;
  public long     queueTime;

  public int compareTo(Object o)
  {
    int retVal = 0;
    // Anything that is not a FaxWork compares as equal.
    if (o instanceof FaxWork) {
      FaxWork fw = (FaxWork) o;
      // Equal queue times of the same type return 0.
      if (this.type.equals(fw.type)) {
        if (this.queueTime < fw.queueTime) {
          retVal = -1;
        } else if (fw.queueTime < this.queueTime) {
          retVal = 1;
        }
      } else {
        // Different types
        if (this.type.equals(FaxTypes.INBOUND_FAX)) // favor inbound first
        {
          retVal = -1;
        } else if (fw.type.equals(FaxTypes.INBOUND_FAX)) {
          retVal = 1;
        } else {
          // Outbound and conversion work are ordered against each other by queue time alone.
          if (this.queueTime < fw.queueTime) {
            retVal = -1;
          } else if (fw.queueTime < this.queueTime) {
            retVal = 1;
          }
        }
      }
    }
    return retVal;
  }

  public boolean update = true;
}
