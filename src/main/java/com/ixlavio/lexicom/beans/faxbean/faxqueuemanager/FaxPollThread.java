/*
 * Runs one work type's database poll on this thread and hands the work it finds to child
 * schedulers on an inner assigner thread. Subclasses implement pollDB to fill queue and
 * removeFromScheduledWork to drop finished work. The assigner offers the head of queue to a child
 * scheduler from assigner and, once one accepts it, moves it into scheduledVector. Both threads
 * follow the stop and pause flags set by startRunning, pause and stopRunning, and nothing runs
 * until startRunning is first called. getQueuedIDs lists the ids held in either collection, so a
 * poll can leave them out.
 */
package com.ixlavio.lexicom.beans.faxbean.faxqueuemanager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class FaxPollThread extends Thread
{
  protected ChildSchedulerAssigner   assigner;
  protected LinkedBlockingQueue<FaxWork> queue;
  protected Vector<FaxWork>          scheduledVector;
  protected int                      capacity;
  protected volatile boolean         stop;
  protected volatile boolean         pause;
  private boolean                    firstStart;
  private AssignThread               assignThread;
  protected FaxWork.FaxTypes         type;
  private long                       sleep;

  public FaxPollThread(ChildSchedulerAssigner assigner, int capacity, long sleep, FaxWork.FaxTypes type)
  {
    this.assigner = assigner;
    this.queue = new LinkedBlockingQueue<FaxWork>();
    this.scheduledVector = new Vector<FaxWork>();
    this.capacity = capacity;
    this.sleep = sleep;
    this.type = type;
    // Stays true until the first startRunning, so isRunning reports false for a poller that was
    // never started.
    this.stop = true;
    pause = false;
    firstStart = true;
    assignThread = new AssignThread();
  }

  @Override
  public void run()
  {
    assignThread.start();
    // Both flags are read only after each pollDB and sleep, so a pause or stop takes hold up to
    // one poll plus sleep ms later.
    while (!stop) {
      while (!pause && !stop) {
        try {
          // A failing poll is printed and the next poll follows after the sleep, so one bad poll
          // does not end the thread.
          pollDB();
        } catch (Exception e) {
          e.printStackTrace();
        }
        try {
          Thread.sleep(sleep);
        } catch (InterruptedException e) {
          FaxQueueManager.logger.logException(e);
        }
      }
      while (pause && !stop) {
        try {
          Thread.sleep(sleep);
        } catch (InterruptedException e) {
          FaxQueueManager.logger.logException(e);
        }
      }
    }
    assignThread.stop = true;
  }

  /**
   * 
   * Polls the database for new work
   * 
   */
  public abstract void pollDB() throws Exception;

  public abstract void removeFromScheduledWork(FaxWork work);

  public boolean isRunning()
  {
    return !stop;
  }

  public void stopRunning()
  {
    stop = true;
    assignThread.stop = true;
  }

  public void startRunning()
  {
    // Resumes only a paused, running poller. After stopRunning neither branch applies, and since a
    // Thread starts only once, a stopped poller cannot be restarted.
    if (pause && !stop) {
      pause = false;
      assignThread.pause = false;
    }
    // If pause was called before the first start, the thread starts in its idle loop, and a second
    // startRunning resumes it.
    if (firstStart) {
      firstStart = false;
      stop = false;
      this.start();
    }
  }

  public void pause()
  {
    pause = true;
    assignThread.pause = true;
  }

  private class AssignThread extends Thread
  {
    private volatile boolean stop = false;
    private volatile boolean pause = false;

    public AssignThread()
    {
    }

    @Override
    public void run()
    {
      while (!stop) {
        while (!pause && !stop) {
          // Makes as many attempts as the larger of the queue size and the scheduler count. For
          // example, 2 queued items and 5 schedulers allow up to 5 offers, so a head item that
          // some schedulers refuse can still reach others.
          int loopSize = queue.size();
          if (loopSize < assigner.size()) {
            loopSize = assigner.size();
          }
          for (int i = 0; i < loopSize; i++) {
            if (queue.isEmpty()) {
              break;
            }
            // The head is only peeked, so work that no scheduler takes stays first and is offered
            // again on the next attempt; it is removed and recorded as scheduled only once a
            // scheduler accepts it.
            FaxWork work = queue.peek();
            ChildScheduler c = assigner.getNextChildScheduler(type);
            if (c != null) {
              boolean didScheduleWork = c.scheduleWork(work);
              if (didScheduleWork) {
                scheduledVector.add(queue.poll());
              }
            }
          }
          try {
            Thread.sleep(500);
          } catch (InterruptedException e) {
            FaxQueueManager.logger.logDetail("Assigner of type=" + type + " was interrupted");
            stop = true;
          }
        }
        while (pause && !stop) {
          try {
            Thread.sleep(sleep);
          } catch (InterruptedException e) {
            FaxQueueManager.logger.logException(e);
          }
        }
      }
    }
  }

  public LinkedBlockingQueue<FaxWork> getQueue()
  {
    return queue;
  }

  public Vector<FaxWork> getScheduledWork()
  {
    return scheduledVector;
  }

  public String getQueuedIDs()
  {
    String queuedIDs = "";
    // Add any work in the Linked Blocking Queue to the exclusion list so we don't
    // queue it
    // again
    FaxWork[] array = queue.toArray(new FaxWork[] {});
    // Builds a comma list from snapshots of both collections: ids 4 and 5 queued and 9 scheduled
    // give "4,5,9", no work gives an empty string, and an id held in both appears twice.
    for (FaxWork queuedWork : array) {
      System.out.println("Adding to exclusion list id >" + queuedWork.id + "< type >" + queuedWork.type + "<");
      if (queuedIDs.length() == 0) {
        queuedIDs = "" + queuedWork.id;
      } else {
        queuedIDs += "," + queuedWork.id;
      }
    }
    for (FaxWork queuedWork : scheduledVector.toArray(new FaxWork[] {})) {
      System.out.println("Adding to exclusion list id >" + queuedWork.id + "< type >" + queuedWork.type + "<");
      if (queuedIDs.length() == 0) {
        queuedIDs = "" + queuedWork.id;
      } else {
        queuedIDs += "," + queuedWork.id;
      }
    }
    return queuedIDs;
  }

  /**
   * The ids of getQueuedIDs as a list.
   */
  protected List<Integer> getQueuedIDList()
  {
    List<Integer> ids = new ArrayList<Integer>();
    // Splitting an empty string gives one empty piece, which the length check skips, so no queued
    // work gives an empty list.
    for (String id : getQueuedIDs().split(","))
      if (id.length() > 0)
        ids.add(Integer.valueOf(id));
    return ids;
  }
}
