package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory
{

  /**
   * The counter is static and not synchronized, so names can repeat if threads are created at the
   * same time.
   */
  public static int threadNum = 0;

  public NamedThreadFactory()
  {
  }

  public Thread newThread(Runnable r)
  {
    Thread t = new Thread(r);
    t.setName("Local Processor thread #" + threadNum++);
    return t;
  }

}
