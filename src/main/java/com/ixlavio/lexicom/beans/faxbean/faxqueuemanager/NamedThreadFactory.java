package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory
{

  /**
   * The counter is static and read and raised under the class lock, so every thread gets its own
   * number.
   */
  public static int threadNum = 0;

  public NamedThreadFactory()
  {
  }

  public Thread newThread(Runnable r)
  {
    Thread t = new Thread(r);
    synchronized (NamedThreadFactory.class) {
      t.setName("Local Processor thread #" + threadNum++);
    }
    return t;
  }

}
