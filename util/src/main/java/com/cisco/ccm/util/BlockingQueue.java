/*
 * Keeps a FIFO of non-null objects in a circular array that grows when full, and hands them to
 * consumer threads that block in take or takeAll until put supplies an element. Every index change
 * runs under indexMutex_, and the take methods call extract or extractAll while already holding
 * that lock, so checking for an element and deciding to wait happen as one step. Producers notify
 * a single waiter, and only when a taker has flagged itself. Optional statistics record the
 * longest queue seen and the average take time per element.
 */
package com.cisco.ccm.util;

/**
 * Growable circular FIFO queue of Objects whose take methods block until elements are available.
 */
public final class BlockingQueue
{
    /** The internal data storage array. */
    private Object[] elementData_;
    /**
     * Slots added on each growth; 0 or less means the logical capacity doubles instead.
     */
    private final int capacityIncrement_;
    /**
     * first_ is the index of the oldest element and last_ is the slot the next insert writes. They
     * are equal both when empty and when full, so length_ alone tells the two apart.
     */
    private int first_ = 0;
    private int last_ = 0;
    private Object indexMutex_ = new Object();

    private int length_ = 0;

    /**
     * Largest length_ seen since the last reset; insert updates it even when statistics collection
     * is off.
     */
    private int maxLength_ = 0;
    private int takeCount_ = 0;
    private long averageTakeTime_ = 0;
    private long totalTakeTime_ = 0;
    private boolean waitingForTake_ = false;
    private int waitCount_ = 0;
    /**
     * Estimated cost of one clock read, subtracted from every recorded take time.
     */
    private static final long timerOverhead_;
    private boolean collectStatistics_ = false;
    
    static {
	// Two back-to-back clock reads; the doubled gap becomes the overhead, clamped to 0 if the
	// clock stepped backwards.
	long m1 = System.currentTimeMillis();
	long m2 = System.currentTimeMillis();
	
	// Multiply by 2 in case timer jump happens.
	long diff = (m2 - m1) * 2;

	timerOverhead_ = diff < 0 ? 0 : diff;
    }

    /**
     * Tests if this <code>BlockingQueue</code> is full.
     * @return <code>true</code> if this <code>BlockingQueue</code> is full;
     *         <code>false</code> otherwise.
     */
    private boolean isFull()
    {
	// Full only when every slot, including the extra one, holds an element, so an 11-slot array is
	// full at 11 elements.
	return !(length_ != elementData_.length);
    }
    
    /**
     * Drains all elements in FIFO order into a new array, nulling each slot and resetting both
     * indices to 0. Returns null, not an empty array, when nothing is queued.
     */
    private Object[] extractAll()
    {
	Object[]  o = null;
	
	synchronized(indexMutex_)
	  {
	      if (isEmpty())
		return o;
	      
	      o = new Object[length_];
	      
	      int i = first_;
	      int count = 0;
	      while (count < length_)
		{
		  o[count] = elementData_[i];
		  elementData_[i] = null;
		  count++;
		  i = next(i);
		}
	      
	      length_ = 0;
	      first_ = last_ = 0;
	  }
	return o;
    }
    
    public long getAverageTakeMillis()
    {
	return averageTakeTime_;
    }
    
    /**
     * Same walk as extractAll, but the queue is left unchanged.
     */
    public Object[] peekAll()
    {
	synchronized(indexMutex_)
	  {
	      if (isEmpty())
		return null;
	      Object[] o = new Object[length_];
	      int i = first_;
	      for (int count = 0; count < length_; count++)
		{
		  o[count] = elementData_[i];
		  i = next(i);
		}
	      return o;
	  }
    }
    
    public void put(Object o) throws InterruptedException
    {
	// Null is refused because extract returns null to mean empty, so a queued null would look like
	// no element and leave take waiting.
	if (o == null) throw new IllegalArgumentException();
	insert(o);
    }
    
    public int getMaxLength()
    {
	return maxLength_;
    }
    
    public BlockingQueue()
    {
	this(10, 0);
    }

    public BlockingQueue( int initialCapacity )
    {
	this(initialCapacity, 0);
    }

    public BlockingQueue( int initialCapacity, int capacityIncrement )
    {
	// One slot more than requested, so a capacity of 10 gives an 11-slot array.
	elementData_ = new Object[initialCapacity + 1]; // circular buffer
	capacityIncrement_ = capacityIncrement;
    }

    public Object peek()
    {
	if (isEmpty())
	  return null;
	return elementData_[first_];
    }
    
    public void setCollectStatistics(boolean collect)
    {
	// Statistics are cleared only when the setting actually changes.
	if (collectStatistics_ != collect)
	  {
	      resetStatistics();
	      collectStatistics_ = collect;
	  }
    }
    
    public void resetStatistics()
    {
	maxLength_ = 0;
	// The chained assignment zeroes the int count first and then widens that 0 into both long
	// fields.
	averageTakeTime_ = totalTakeTime_ = takeCount_ = 0;
    }

    private void insert( Object element )
    {
	synchronized( indexMutex_ )
	  {
	      if (isFull() )
		{
		  // Logical capacity excludes the extra slot: an 11-slot array has capacity 10, so
		  // doubling gives 20 and a 21-slot array.
		  int oldCapacity = elementData_.length - 1;
		  Object[] oldData = elementData_;
		  
		  int newCapacity = (capacityIncrement_ > 0) ?
		    (oldCapacity + capacityIncrement_) : (oldCapacity * 2);
		  
		  Object newData[] = new Object[newCapacity + 1];

		  // When full, first_ equals last_, so the else branch runs. It copies first_ to the array
		  // end, then 0 up to last_. For example, first_ 4 in 11 slots copies 7 elements and then
		  // 4, leaving them in FIFO order from index 0.
		  if ( first_ < last_ )
		    System.arraycopy(oldData, first_, newData, 0, length_); 
		  else
		    {
		      int rightLength = elementData_.length - first_;
		      
		      System.arraycopy(oldData, first_, newData, 0, rightLength);
		      
		      System.arraycopy(oldData, 0, newData, rightLength, last_);
		  }
		  
		  elementData_ = newData;
		  first_ = 0;
		  last_ = length_;
	      }

	      elementData_[last_] = element;
	      last_ = next( last_ );
	      ++length_;
	      
	      if (length_ > maxLength_)
		{
		  maxLength_ = length_;
	      }
	      
	      // Only one waiter is woken, and only when some taker has announced itself.
	      if (waitingForTake_ || waitCount_ > 0)
		{
		  indexMutex_.notify();
	      }
	      
	  } // synchronized
    }

    public Object[] takeAll() throws InterruptedException
    {
	// Thread.interrupted clears the flag as it checks, so a pending interrupt fails fast before
	// the lock is taken.
	if (Thread.interrupted())
	  throw new InterruptedException();

	boolean gotElement = false;
	int itemCount = 0;
	long currentTime = System.currentTimeMillis();

	synchronized(indexMutex_)
	  {
	      try {
		  waitingForTake_ = true;
		  Object[] obj;

		  for (;;)
		    {
		      obj = extractAll();
		      if (obj != null)
			{
			  gotElement = true;
			  break;
		      }
		      waitCount_++;
		      // The decrement sits in finally so an interrupted wait still leaves waitCount_
		      // correct for insert's notify check.
		      try { indexMutex_.wait(); } finally { waitCount_--; }
		  }
		  
		  waitingForTake_ = false;
		  itemCount = obj.length;
		  return obj;
	      } catch (InterruptedException ex) {
		  waitingForTake_ = false;
		  // This taker may have consumed insert's single notify, so it passes the wakeup on to
		  // another waiter.
		  indexMutex_.notify();
		  throw ex;
	      }
	      finally
		{
		  if (collectStatistics_ && (gotElement == true))
		    {
		      long endTime = System.currentTimeMillis();
		      // Counts every drained element, so the average is per element: 3 items taken in 30
		      // ms add 30 minus the overhead to the total and 3 to the count.
		      totalTakeTime_ += endTime - currentTime - timerOverhead_;
		      takeCount_ += itemCount;
		      averageTakeTime_ = totalTakeTime_/(takeCount_);
		  }
	      }
	  }
    }

    public Object[] takeAll( long timeLimit ) throws InterruptedException
    {
	if (Thread.interrupted())
	  throw new InterruptedException();

	boolean gotElement = false;
	int itemCount = 0;
	long currentTime = System.currentTimeMillis();
	
	synchronized( indexMutex_ )
	  {
	      try {
		  Object[] obj = extractAll();

		  if (obj != null)
		    {
		      itemCount = obj.length;
		      gotElement = true;
		      return obj;
		  }
		  else try
		    {
		      long waitTime = timeLimit;
		      // Despite its name, endTime holds the start time. With timeLimit 0 or less, waitTime
		      // starts non-positive, so the loop tries one extract and never waits.
		      long endTime = ((timeLimit <= 0)? 0 : System.currentTimeMillis());
		      
		      waitingForTake_ = true;
		      
		      while (((obj = extractAll()) == null)
			     && (waitTime > 0))
			{
			  // Don't need to check for interupt because the wait will handle that			  
			  indexMutex_.wait(waitTime);
			  
			  // Remaining budget is the limit minus the time elapsed: a 500 ms limit woken after
			  // 200 ms waits 300 more. Any wakeup that finds the queue still empty simply loops.
			  waitTime = (timeLimit) - (System.currentTimeMillis() - endTime);
			}
		      
		      waitingForTake_ = false;
		      
		      if (obj != null)
			{
			  gotElement = true;
			  itemCount = obj.length;
		      }
		      return obj;
		  }
		  catch (InterruptedException ex)
		    {
		      waitingForTake_ = false;
		      indexMutex_.notify();
		      throw ex;
		  }
	      }
	      finally
		{
		  if (collectStatistics_ && (gotElement == true))
		    {
		      long endTime = System.currentTimeMillis();
		      totalTakeTime_ += endTime - currentTime - timerOverhead_;
		      takeCount_ += itemCount;
		      averageTakeTime_ = totalTakeTime_/(takeCount_);
		    }
	      }
	  }
    }
    
    /**
     * Returns the number of elements in this queue.
     * @return  the number of elements in this queue.
     */
    public int size()
    {
	return length_;
    }

    /**
     * Wraps the index, so in an 11-slot array next(10) is 0.
     */
    private int next( int i )
    {
	return (i + 1) % elementData_.length;
    }

    public long getTotalTakeMillis()
    {
	return totalTakeTime_;
    }
    
    /**
     * Removes the head and returns null when empty; the takers use that null to decide whether to
     * wait.
     */
    private Object extract()
    {
	Object ret = null;
	synchronized(indexMutex_)
	  {
	      if (isEmpty())
		return ret;
	      
	      ret = elementData_[ first_ ];
	      elementData_[ first_ ] = null; // help gc
	      
	      first_ = next( first_ );
	      length_--;
	  }
	return ret; 
    }
	    
    public Object take() throws InterruptedException
    {
	if (Thread.interrupted())
	  throw new InterruptedException();

	boolean gotElement = false;
	long currentTime = System.currentTimeMillis();

	synchronized(indexMutex_)
	  {
	      try {
		  Object obj;
		  
		  // Set before the first extract so that a put arriving during the wait sends a notify.
		  waitingForTake_ = true;
		  
		  obj = extract();
		  
		  while (obj == null)
		    {
		      waitCount_++;
		      try { indexMutex_.wait(); } finally { waitCount_--; }
		      
		      obj = extract();
		  }
		  
		  waitingForTake_ = false;
		  gotElement = true;
		  return obj;
	      } catch (InterruptedException ex) {
		  waitingForTake_ = false;
		  indexMutex_.notify();
		  throw ex;
	      }
	      finally
		{
		  if (collectStatistics_ && (gotElement == true))
		    {
		      long endTime = System.currentTimeMillis();
		      totalTakeTime_ += endTime - currentTime - timerOverhead_;
		      // The pre-increment counts this take before dividing, so after the first take the
		      // average equals that take's time.
		      averageTakeTime_ = totalTakeTime_/++takeCount_;
		      
		    }
	      }
	  }
    }

    public Object take( long timeLimit) throws InterruptedException
    {
	if (Thread.interrupted())
	  throw new InterruptedException();

	boolean gotElement = false;
	long currentTime = System.currentTimeMillis();

	synchronized(indexMutex_)
	  {
	      try {
		  Object obj = extract();
		  
		  if (obj != null)
		    {
		      gotElement = true;
		      return obj;
		  }
		  else try
		    {
		      long waitTime = timeLimit;
		      long endTime = ((timeLimit <= 0)? 0 : System.currentTimeMillis());
		      
		      // Flagged only after the immediate extract fails, so insert signals just while this
		      // timed take is waiting.
		      waitingForTake_ = true;
		      
		      while (((obj = extract()) == null)
			     && (waitTime > 0))
			{
			  indexMutex_.wait(waitTime);
			  
			  waitTime = (timeLimit) - (System.currentTimeMillis() - endTime);
			}
		      
		      waitingForTake_ = false;
		      if (obj != null)
			gotElement = true;
		      return obj;
		  }
		  catch (InterruptedException ex)
		    {
		      waitingForTake_ = false;
		      indexMutex_.notify();
		      throw ex;
		  }
	      }
	      finally
		{
		  if (collectStatistics_ && (gotElement == true))
		    {
		      long endTime = System.currentTimeMillis();
		      totalTakeTime_ += endTime - currentTime - timerOverhead_;
		      averageTakeTime_ = totalTakeTime_/++takeCount_;
		      }
	      }
	  }
    }

    /**
     * Tests if this <code>BlockingQueue</code> has no components.
     * @return  <code>true</code> if this <code>BlockingQueue</code> has no components;
     *          <code>false</code> otherwise.
     */
    private boolean isEmpty()
    {
	return !(length_ != 0);
    }
}
