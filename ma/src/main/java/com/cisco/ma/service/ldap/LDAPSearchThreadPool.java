/*
 * Runs submitted Runnables on a group of worker threads that share one blocking queue. The
 * constructor starts the initial number of threads from LDAPConfig, and execute() queues a task,
 * starting another thread first while the pool is below its maximum. Each LDAPSearchThread owns
 * its own DirContext and SearchControls, which it builds lazily from the pool's LDAPConfig and
 * which search tasks fetch from the current thread. close() sets the closed flag and closes the
 * queue, so later execute() calls throw Closed and waiting workers leave their loop.
 */
package com.cisco.ma.service.ldap;

import com.cisco.ma.dirdata.Blocking_queue;
import com.cisco.ma.service.MAServiceImpl;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;

public class LDAPSearchThreadPool extends ThreadGroup {
    /**
     * Task queue shared by every worker. dequeue blocks until a task arrives or the queue is
     * closed.
     */
    private final Blocking_queue _pool = new Blocking_queue();
    private int _maxSize, _poolSize;
    private boolean _hasClosed = false;

    /**
     * Static counters that number group and thread names in creation order across all pools.
     */
    private static int _groupNumber = 0;
    private static int _threadID = 0;

    protected LDAPConfig _ldapConfig;

    public LDAPSearchThreadPool(LDAPConfig ldapConfig)
            throws NamingException, NullPointerException, IllegalStateException {

        super("LDAPSearchThreadPool" + _groupNumber++);

        this._ldapConfig = ldapConfig;

        this._maxSize = _ldapConfig.getMaxDirConnections();
        this._poolSize = _ldapConfig.getInitialDirConnections();

        // Runs _poolSize times, so an initial size of 0 starts no thread until execute() is
        // called.
        for (int i = _poolSize; --i >= 0; ) {
            new LDAPSearchThread(this).start();
        }
    }

    public synchronized void execute(Runnable action) throws Closed,
            Exception {
        if (_hasClosed) {
            throw new Closed(this);
        }

        // A thread is added only while _poolSize is below _maxSize and the queue reports empty at
        // that moment. _poolSize is counted here and never decreases.
        if (_poolSize < _maxSize) // check if it can create new threads
        {
            synchronized (_pool) {
                if (_pool.is_empty()) {
                    _poolSize++;
                    new LDAPSearchThread(this).start();
                }
            }
        }
        _pool.enqueue(action);
    }

    public static class Closed extends RuntimeException {
        private final LDAPSearchThreadPool pool;

        Closed(LDAPSearchThreadPool pool) {
            super("Tried to execute operation on a closed LDAPSearchThreadPool" +
                  pool);
            this.pool = pool;
        }
    }

    /**
     * Setting the flag before closing the queue makes every later execute() throw Closed instead
     * of enqueueing.
     */
    public synchronized void close() {
        _hasClosed = true;
        _pool.close();
    }

    public static class LDAPSearchThread extends Thread {

        /**
         * Per-thread state. Tasks running on this thread reuse the context and controls, so one
         * connection serves one search at a time.
         */
        private DirContext _dirContext;
        private SearchControls _searchControls;
        private int _maxSearchSize;
        private int _maxTimeLimit;
        private boolean _searchCN;
        private int _noOfSearchThreads;
        private final LDAPSearchThreadPool pool;

        public LDAPSearchThread(LDAPSearchThreadPool pool) throws
                NamingException, NullPointerException {

            super(pool,
                  "LDAPSearchThread::ID:" + LDAPSearchThreadPool._threadID++);
            this.pool = pool;
            // A failure here leaves the context null, so the first search builds it again through
            // getDirContext and reports the error then.
            try {
                this._dirContext = getDirContext();
            } catch (Exception e) {
                this._dirContext = null;
            }
            // These values are read once, so later changes to LDAPConfig do not reach threads that
            // already exist.
            this._maxSearchSize = this.pool._ldapConfig.getSearchSize();
            this._searchCN = this.pool._ldapConfig.searchCN();
            this._noOfSearchThreads =
                    this.pool._ldapConfig.getMaxDirConnections();
        }

        /**
         * Runs tasks one at a time until the pool closes. An interrupt or a closed queue ends the
         * thread quietly. A runtime exception thrown by a task is traced and the thread goes on to
         * the next task. The thread's directory context is closed when it ends.
         */
        public void run() {
            try {
                while (!pool._hasClosed) {
                    Runnable r = (Runnable) pool._pool.dequeue();
                    try {
                        r.run();
                    } catch (RuntimeException e) {
                        if ((MAServiceImpl.trace).serviceDebugTraceEnabled()) {
                            (MAServiceImpl.trace).serviceDebugTrace("Task failed in thread:" + this + " " + e);
                        }
                    }
                }
            } catch (InterruptedException e) {
            } catch (Blocking_queue.Closed e) {
            } finally {
                resetDirContext();
            }
        }

        /**
         * Builds the context only when none is held, so after resetDirContext the next call opens
         * a new connection. Referrals are followed automatically.
         */
        public DirContext getDirContext()
                throws NamingException, NullPointerException {

            if (_dirContext == null) {

                Hashtable env = new Hashtable(5, 0.75f);
                env.put(Context.INITIAL_CONTEXT_FACTORY,
                        "com.sun.jndi.ldap.LdapCtxFactory");
				env.put(Context.REFERRAL,
						"follow" );

                String managerDN = pool._ldapConfig.getManagerDN();
                String managerPW = pool._ldapConfig.getManagerPW();

                // Simple authentication is set only when both the DN and the password are
                // non-null, and otherwise the connection is anonymous.
                if ((managerDN != null) && (managerPW != null)) {
                    env.put(Context.SECURITY_PRINCIPAL, managerDN);
                    env.put(Context.SECURITY_CREDENTIALS, managerPW);
                    env.put(Context.SECURITY_AUTHENTICATION,
                            "simple");
                }

                // A configured search base is appended to the URL after a '/', so searches with
                // the empty name "" start at that base.
                String fullUrl = pool._ldapConfig.getURL();
				String searchBase = pool._ldapConfig.getSearchBase();
                if (searchBase != null) {
                    fullUrl = fullUrl + '/' + searchBase;
				}

                if (fullUrl != null) {
                    env.put(Context.PROVIDER_URL, fullUrl);
                }

                if ((MAServiceImpl.trace).
                        serviceDebugTraceEnabled()) {
                    (MAServiceImpl.trace).
                            serviceDebugTrace("Creating dircontext for thread:" +
                                              this);

                    Enumeration e = env.keys();
                    String key = null;
                    (MAServiceImpl.trace).
                            serviceDebugTrace("Environment variables used: --- Begin --- ");
                    while (e.hasMoreElements()) {
                        key = (String) e.nextElement();
                        // The credentials key is left out so the password never reaches the trace
                        // output.
                        if (key.compareToIgnoreCase(Context.
                                                    SECURITY_CREDENTIALS) != 0) {
                            (MAServiceImpl.trace).
                                    serviceDebugTrace(key + " = " +
                                                      env.get(key));
                        }
                    }
                    (MAServiceImpl.trace).
                            serviceDebugTrace("Environment variables used: --- End --- ");
                }

                _dirContext = new InitialDirContext(env);
            }

            return _dirContext;
        }

        /**
         * Built once per thread, with subtree scope, a count limit of _maxSearchSize and the
         * configured time limit in milliseconds. Reaching the count limit makes reading the
         * results throw SizeLimitExceededException.
         */
        public SearchControls getSearchControls() {

            if (_searchControls == null) {

                _searchControls = new SearchControls();
                _searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

                _searchControls.setCountLimit(_maxSearchSize);
                _searchControls.setTimeLimit(pool._ldapConfig.getMaxTimeLimit());

                _searchControls.setReturningAttributes(pool._ldapConfig.getReturningAttributes());

            }

            return _searchControls;
        }

        public int getMaxSearchSize() {

            return _maxSearchSize;
        }

        public boolean searchCN() {

            return _searchCN;
        }

        /**
         * Holds the maximum connection count, not the number of running threads, and
         * LDAPSearchRequest uses it as its retry limit.
         */
        public int getNumberOfSearchThreads() {

            return _noOfSearchThreads;
        }

        /**
         * Can be called with no context, because the NullPointerException from close() is caught,
         * and the context always ends up null.
         */
        public void resetDirContext() {

            try {
                _dirContext.close();
            } catch (Exception ex) {
                // ignore failures closing a broken context
            }
            _dirContext = null;
        }
    }

}
