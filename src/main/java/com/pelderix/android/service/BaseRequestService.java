package com.pelderix.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.pelderix.android.util.ArrayHelper;
import com.pelderix.android.util.Logger;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

/**
 * [ABSTRACT CLASS]
 * Web requests service
 * Parallel loading of web or cached data
 * Number of parallel requests depends on connection type
 * Request can have multiple listeners
 *
 * @param <LISTENER>    Class for listener [main callback to inform about process: on success or error]
 */
public abstract class BaseRequestService<LISTENER> {
    private static final String LOG_TAG = "RequestService";
    /** * External caching directory on SDCard */
    private File externalCacheDir;
    /** * Internal caching directory on device */
    private final File internalCacheDir;
    /** * Handle to basic network services */
    private final ConnectivityManager connectivityManager;
    /** * Debug flag (logs) */
    protected final boolean IS_DEBUG;
    /** * Longest file name part (between / (path separator)) */
    private static final int FILE_NAME_MAX_LENGTH = 127;

    /** * Limit of concurrently running requests on fast connection (WiFi, WiMAX, Ethernet) */
    private static final long RUNNING_REQUESTS_LIMIT_CONNECTION_FAST = 5;
    /** * Limit of concurrently running requests on other connections */
    private static final long RUNNING_REQUESTS_LIMIT_CONNECTION_SLOW = 2;
    /** * Maximum number of retries per request */
    private static final int REQUEST_RETRY_COUNT = 3;

    /** * Number of processed/running requests - helper for limiting; changed by the monitor and the load threads */
    private final AtomicLong requestsRunning = new AtomicLong();
    /** * Frequency of checking for available requests in request list */
    private static final int REQUESTS_CHECK_INTERVAL = 1000;
    /** * Indicates that service is stopping */
    private boolean stopping = false;
    /** * Monitor for web requests */
    private WebRequestsMonitor webRequestsMonitor;
    /** * Monitor for cache requests (high priority - will be processed as soon as added) */
    private CacheRequestsMonitor cacheRequestsMonitor;

    /** * List of cache requests */
    private final LinkedHashMap<String, CacheRequest> cacheRequests = new LinkedHashMap<>();
    /** * List of scheduled web requests */
    private final LinkedHashMap<String, WebRequest> webRequests = new LinkedHashMap<>();

    /**
     * Create new service
     *
     * @param context   Host activity or application [context]
     */
    protected BaseRequestService(Context context) {
        // Info about storage - if external available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // External cache is used only when the card is mounted and writable and the directory
            // exists or could be created. Otherwise it stays null and only internal cache is used.
            if (Environment.getExternalStorageDirectory().canWrite()) {
                // External cache is allowed
                File externalCache = context.getExternalCacheDir();
                if (externalCache != null) {
                    if (!externalCache.exists()) {
                        externalCache.mkdirs();
                    }
                    if (externalCache.exists()) {
                        this.externalCacheDir = externalCache;
                    }
                }
            }
        }

        internalCacheDir = context.getCacheDir();
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read once here, so a later change to the logging level does not affect this instance.
        this.IS_DEBUG = Logger.isVerboseEnabled();
    }

    /**
     * Clean up service and all service caches
     */
    public synchronized void invalidateCache() {
        if (IS_DEBUG) {
            Logger.debug(LOG_TAG, "Cleaning up cache");          //NON-NLS
        }

        if (externalCacheDir != null) {
            try {
                // Each directory is deleted and then recreated, so later saves still have a parent
                // directory.
                FileUtils.deleteDirectory(externalCacheDir);
                if (!externalCacheDir.exists()) {
                    externalCacheDir.mkdir();
                }
            } catch (IOException e) {
                Logger.error(LOG_TAG, "Failed to clean cache", e);
            }
        }
        if (internalCacheDir != null) {
            try {
                FileUtils.deleteDirectory(internalCacheDir);
                if (!internalCacheDir.exists()) {
                    internalCacheDir.mkdir();
                }
            } catch (IOException e) {
                Logger.error(LOG_TAG, "Failed to clean cache", e);
            }
        }
    }

    /**
     * Prepare service for destroying.
     * Stop monitors threads.
     */
    @Override
    protected void finalize() throws Throwable {
        // Stops the monitor threads when the object is finalized.
        super.finalize();
        this.stop();
    }

    /**
     * Stop all service monitors
     */
    public void stop() {
        if (!stopping) {
            if (IS_DEBUG) {
                Logger.debug(LOG_TAG, "Preparing to stop service");
            }
            // Monitors see the flag only at their next loop check, which can be up to a second
            // away. After this, no new monitor is started, so later requests stay queued.
            stopping = true;
            if (webRequestsMonitor != null) {
                this.webRequestsMonitor.active = false;
            }
            if (cacheRequestsMonitor != null) {
                this.cacheRequestsMonitor.active = false;
            }
        }
    }

    /**
     * Add request to queue
     *
     * @param source    Info about request
     * @param listener  Reference to request callback object
     * @return          New/existing request
     */
    public Request<LISTENER> addRequest(RequestSource source, LISTENER listener) {
        WebRequest request;
        CacheRequest cacheRequest;
        String key = source.getKey();
        String url = source.getUrl();
        File file = null;
        BaseRequest queuedRequest;

        if (url.startsWith("file://")) {
            Uri uri = Uri.parse(url);
            file = new File(uri.getPath());
        } else if (url.charAt(0) == '/') {
            file = new File(url);
        } else {

            file = getFromFileCache(source);
        }

        if (file != null) {
            // Get from file cache - execute now
            synchronized (cacheRequests) {
                cacheRequest = cacheRequests.get(key);
                // An existing but inactive cache request is already finished, so it is replaced
                // rather than reused.
                if (cacheRequest == null || !cacheRequest.active) {
                    cacheRequest = new CacheRequest(source, file, listener);
                    this.cacheRequests.put(key, cacheRequest);
                } else {
                    // Cache request already in progress
                    if (IS_DEBUG) {
                        Logger.verbose(LOG_TAG, "Add listener to existing cache request (" + cacheRequest.listeners.size() + "): " + url);
                    }
                    cacheRequest.addListener(listener);
                }
                queuedRequest = cacheRequest;
            }
            startCacheRequestsMonitor();
        } else {
            synchronized (webRequests) {
                // Get from web (queue to load in parallel)
                request = webRequests.get(key);

                // A second request for the same key shares one download and just adds its
                // listener.
                if (request == null) {
                    if (IS_DEBUG) {
                        Logger.verbose(LOG_TAG, "Add new request: " + url);
                    }
                    request = new WebRequest(source, listener);
                    this.webRequests.put(key, request);
                } else {
                    // Request already in progress
                    if (IS_DEBUG) {
                        Logger.verbose(LOG_TAG, "Add listener to existing request (" + request.listeners.size() + "): " + url);
                    }
                    request.addListener(listener);
                }
                queuedRequest = request;
            }

            // Start/resume request monitors
            startWebRequestsMonitor();
        }

        return queuedRequest;
    }

    /**
     * Get next scheduled request that can be executed
     *
     * @return          Web request to execute
     */
    private WebRequest getNextRequest() {
        WebRequest request = null;
        synchronized (webRequests) {
            for (WebRequest queuedRequest : webRequests.values()) {
                if (queuedRequest.isReady()) {
                    request = queuedRequest;
                    break;
                }
            }
        }
        return request;
    }

    /**
     * Check if limit for currently running requests allows any more requests to start
     *
     * @return      True/false
     */
    private boolean isRequestsAllowed() {
        boolean allowed = false;
        // With no connected network nothing may start, and queued requests wait.
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            switch (netInfo.getType()) {
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    // At most 5 concurrent downloads on WiFi, WiMAX or Ethernet, and 2 on any
                    // other connection type.
                    allowed = requestsRunning.get() < RUNNING_REQUESTS_LIMIT_CONNECTION_FAST;
                    break;
                default:
                    allowed = requestsRunning.get() < RUNNING_REQUESTS_LIMIT_CONNECTION_SLOW;
                    break;
            }
        }
        return allowed;
    }

    /**
     * Start execution of request thread (Web requests)
     * @param request       Request to execute
     */
    private void startRequest(WebRequest request) {
        if (IS_DEBUG) {
            Logger.verbose(LOG_TAG, "Start new queued request: " + request.source.getUrl());
        }
        // Refuse to start what cannot be finished
        if (request.listeners.size() == 0) {
           synchronized (webRequests) {
               webRequests.remove(request.source.getKey());
           }
        } else {
            // Balanced by the decrement in WebRequest.finish when the load thread reports back.
            requestsRunning.incrementAndGet();
            new ResourceLoadThread(request).start();
        }
    }

    /**
     * Initialize Web requests queue monitor
     */
    private synchronized void startWebRequestsMonitor() {
        if (stopping) {
            Logger.warn(LOG_TAG, "Add new scheduled request after stopping Service");
        } else {
            // Start/resume request monitors
            if (webRequestsMonitor == null || !webRequestsMonitor.active) {
                webRequestsMonitor = new WebRequestsMonitor();
                webRequestsMonitor.start();
            }
        }
    }

    /**
     * Initialize Cache requests queue monitor
     */
    private synchronized void startCacheRequestsMonitor() {
        if (stopping) {
            Logger.warn(LOG_TAG, "Add new cache request after stopping Service");
        } else {
            // Start/resume cache monitors
            if (cacheRequestsMonitor == null || !cacheRequestsMonitor.active) {
              cacheRequestsMonitor = new CacheRequestsMonitor();
              cacheRequestsMonitor.start();
            }
        }
    }

    /**
     * Checks queued Web requests - and execute them (in parallel)
     * Number of running requests is limited according to connection type
     */
    private class WebRequestsMonitor extends Thread {
        public boolean active = true;

        @Override
        public void run() {

            // The monitor ends once the web queue is empty and marks itself inactive. The next
            // addRequest then starts a new monitor thread; a request added before the flag
            // dropped is picked up by the check after the loop.
            while (active && webRequests.size() > 0) {
                WebRequest request;

                // Check requests queue and execute requests
                while (isRequestsAllowed()) {
                    // Starts as many ready requests as the connection limit allows. Requests are
                    // checked in insertion order, so older ready requests start first.
                    request = getNextRequest();

                    if (request != null) {
                        request.execute();
                    } else {
                        break;
                    }
                }

                // Sleep before next request check
                try {
                    // Retry delays and freed slots are noticed only at this one-second interval.
                    Thread.sleep(REQUESTS_CHECK_INTERVAL);
                } catch (InterruptedException e) {
                    // Ignore
                }
            }
            this.active = false;
            if (!stopping && webRequests.size() > 0) {
                startWebRequestsMonitor();
            }
        }
    }

    /**
     * Checks queued Cache requests - and notify their listeners
     */
    private class CacheRequestsMonitor extends Thread {
        public boolean active = true;

        @Override
        public void run() {
            CacheRequest request;
            boolean found;

            while (active && cacheRequests.size() > 0) {
                String key = null;

                // Check requests queue and execute requests
                synchronized (cacheRequests) {
                    // Takes the oldest entry, since LinkedHashMap keeps insertion order. A request
                    // that lost its last listener may have left the map since the loop condition.
                    if (cacheRequests.isEmpty()) {
                        break;
                    }
                    Map.Entry<String, CacheRequest> entry = cacheRequests.entrySet().iterator().next();
                    key = entry.getKey();
                    request = entry.getValue();
                }

                // Prepare and run
                if (request.file.exists() && request.file.length() != 0) {
                    // Load from cache
                    found = true;
                } else {
                    found = false;
                }
                ArrayList<LISTENER> listeners;
                // At least one listener waiting
                do {
                    synchronized (request.listeners) {
                        listeners = new ArrayList<>(request.listeners);
                        request.listeners.clear();
                    }
                    // Results can be instantly returned as class items are dereferenced
                    if (found) {
                        notifyRequestSuccess(request.source, request.file, listeners);

                    } else {
                        notifyRequestError(request.source, new FileNotFoundException(request.file.getPath()), listeners);
                    }
                } while (request.listeners.size() > 0);
                // Marked inactive before removal so a concurrent addRequest creates a new
                // CacheRequest instead of attaching to one whose listeners were already notified;
                // such a new request under the same key stays queued.
                request.active = false;

                synchronized (cacheRequests) {
                    if (cacheRequests.get(key) == request) {
                        cacheRequests.remove(key);
                    }
                }
            }
            active = false;
            if (!stopping && cacheRequests.size() > 0) {
                startCacheRequestsMonitor();
            }
        }
    }

    /**
     * Base for queued requests with a set of listeners
     */
    private abstract class BaseRequest implements Request<LISTENER> {
        /**
         * [struct] Source for the listeners - description of data to retrieve
         */
        public final RequestSource source;
        /**
         * [struct] Listeners to execute on success/error
         */
        public final HashSet<LISTENER> listeners;

        protected BaseRequest(RequestSource source, HashSet<LISTENER> listeners) {
            this.source = source;
            this.listeners = listeners;
        }

        @Override
        public void addListener(LISTENER listener) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        @Override
        public void removeListener(LISTENER listener) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
            // When the last listener goes, the request is removed from its queue by key.
            if (listeners.size() == 0) {
                if (IS_DEBUG) {
                    Logger.verbose(LOG_TAG, "Removed last listener from " + getClass().getSimpleName() + ": " + source.getKey());
                }
                removeFromQueue();
            }
        }

        protected abstract void removeFromQueue();
    }

    /**
     * Helper for tracking requests coming from files - will be eventually processed instantly
     * [STRUCT]
     */
    private class CacheRequest extends BaseRequest {
        /** * File to process (shared object) */
        public final File file;
        /** * Is request still waiting to be processed? */
        public boolean active = true;

        private CacheRequest(RequestSource source, File file, LISTENER listener) {
            super(source, new HashSet<LISTENER>(2));

            this.file = file;
            listeners.add(listener);
        }

        private CacheRequest(RequestSource source, File file, HashSet<LISTENER> listeners) {
            super(source, listeners);
            this.file = file;
        }

        @Override
        protected void removeFromQueue() {
            synchronized (cacheRequests) {
                cacheRequests.remove(source.getKey());
            }
        }
    }


    /**
     * Helper for tracking requests coming from Web - will be eventually queued
     * [STRUCT]
     */
    private class WebRequest extends BaseRequest {
        /**
         * Request is ready and was never run
         */
        private static final int STATUS_READY = 0;
        /**
         * Request is currently in executing state
         */
        private static final int STATUS_EXECUTING = 1;
        /**
         * Request ended with an [error]
         */
        private static final int STATUS_ERROR = 2;
        /**
         * Request ended successfully
         */
        private static final int STATUS_FINISHED = 3;
        /**
         * Delay before retrying failed request (millis)
         */
        private static final int RERUN_DELAY = 10 * 1000;

        /**
         * [STRUCT] State of execution in web requests queue
         */
        private int status = STATUS_READY;
        /**
         * Number of executions for this request
         */
        private int retries = 0;
        /**
         * Milliseconds when request execution was finished (helper!)
         */
        private long execFinishTime;

        private WebRequest(RequestSource source, LISTENER listener) {
            super(source, new HashSet<LISTENER>(2));
            listeners.add(listener);
        }

        /**
         * Checks if can be executed - ready for execution<br />
         * Delays on failed requests
         *
         * @return true/false
         */
        public boolean isReady() {
            // if first time - or had an error and the retry delay passed
            return (status == STATUS_READY || status == STATUS_ERROR && (System.currentTimeMillis() - execFinishTime) > RERUN_DELAY);
        }

        /**
         * retries is counted when a run starts, not when it fails. Only READY or ERROR requests
         * start; an executing or finished request is ignored.
         */
        public void execute() {
            // Execute only if not executed yet or failed before
            if (status == STATUS_READY || status == STATUS_ERROR) {
                retries++;
                status = STATUS_EXECUTING;
                startRequest(this);
            }
        }

        /**
         * requestsRunning is decremented only when leaving STATUS_EXECUTING, so a second call
         * cannot decrement it twice. Returns true when the request should leave the queue: it
         * succeeded, or it failed on its third execution (retries >= 3).
         */
        public boolean finish(boolean success) {
            if (status == STATUS_EXECUTING) {
                execFinishTime = System.currentTimeMillis();
                status = (success ? STATUS_FINISHED : STATUS_ERROR);
                // Request is no longer running
                requestsRunning.decrementAndGet();
            }
            // Can be removed if successfully finished or failed too many times
            return (status == STATUS_FINISHED || (status == STATUS_ERROR && retries >= REQUEST_RETRY_COUNT));
        }

        @Override
        protected void removeFromQueue() {
            synchronized (webRequests) {
                webRequests.remove(source.getKey());
            }
        }
    }

    /**
     * Thread class for executing web requests
     * [THREAD]
     */
    private class ResourceLoadThread extends Thread {
        private final WebRequest request;

        /**
         * Handler for data load thread
         *
         * @param request   Request to execute
         */
        private ResourceLoadThread(WebRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            InputStream is = null;
            try {
                URL url = new URL(request.source.getUrl());
                final URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());

                is = conn.getInputStream();
                // A null stream is turned into FileNotFoundException, which onExecute treats as
                // final with no retry.
                if (is == null) {
                    throw new FileNotFoundException(request.source.getUrl());
                } else {
                    onExecute(request, null, is);
                }
            } catch (Exception e) {
                onExecute(request, e, null);
            } finally {
                // The stream is closed only after onExecute has copied it into the cache.
                IOUtils.closeQuietly(is);
            }

        }
    }

    /**
     * Called when request is finished and can be cleaned up
     *
     * @param request       Web request that is ended
     * @param error         Exception that occurred
     * @param in            Input stream
     */
    private void onExecute(WebRequest request, Exception error, InputStream in) {
        // result reflects only the download. If the data cannot be cached, error is set but
        // finish() still receives true. The request is then removed without a retry, and its
        // listeners get the error.
        boolean result = error == null;

        if (result) {
            try {
                File cachedFile = null;
                String cachePath = getCachePath(request.source);
                CountingInputStream counted = new CountingInputStream(in);

                // External storage is tried first, then internal. Both use the same normalized
                // cachePath. Internal is tried only while no data has been read, since a failed
                // external save may have consumed part of the stream.
                if (externalCacheDir != null) {
                    // Save to external
                    cachedFile = saveToFileCache(true, request.source, cachePath, counted);
                }

                if (cachedFile == null && counted.getByteCount() == 0) {
                    // Save to internal
                    cachedFile = saveToFileCache(false, request.source, cachePath, counted);
                }

                if (cachedFile != null) {
                    // Save for processing
                    synchronized (cacheRequests) {
                        // The WebRequest's listener set is handed over as-is to the new
                        // CacheRequest. The cache monitor then notifies and clears those same
                        // listeners.
                        cacheRequests.put(request.source.getKey(), new CacheRequest(request.source, cachedFile, request.listeners));
                    }
                    // Start listener request monitors
                    startCacheRequestsMonitor();
                } else {
                    // Failed to access cache
                    error = new IOException("Cache is not available");
                }
            } finally {
                if (!result && error instanceof FileNotFoundException) {
                    // Give up and do not retry
                    request.retries = REQUEST_RETRY_COUNT;
                }

                if (request.finish(result)) {
                    // Remove from web requests queue
                    synchronized (webRequests) {
                        webRequests.remove(request.source.getKey());
                    }
                    if (error != null) {
                        ArrayList<LISTENER> listeners;
                        // At least one listener waiting
                        do {
                            synchronized (request.listeners) {
                                listeners = new ArrayList<>(request.listeners);
                                request.listeners.clear();
                            }
                            // Results can be instantly returned as class items are dereferenced
                            notifyRequestError(request.source, error, listeners);
                        } while (request.listeners.size() > 0);
                    }
                }
            }
        } else {
            // A FileNotFoundException, which also comes from the null-stream case in
            // ResourceLoadThread, sets retries to the limit so finish() drops the request right
            // away.
            if (error instanceof FileNotFoundException) {
                // Give up and do not retry
                request.retries = REQUEST_RETRY_COUNT;
            }

            // Any other error keeps the request queued with STATUS_ERROR. It is run again after
            // RERUN_DELAY until it has run REQUEST_RETRY_COUNT (3) times in total, and listeners
            // only hear about the failure after the last attempt.
            if (request.finish(result)) {
                // Remove from web requests queue
                synchronized (webRequests) {
                    webRequests.remove(request.source.getKey());
                }
                if (error != null) {
                    // The loop repeats while listeners were added during notification, so every
                    // listener is notified exactly once and the set ends empty.
                    ArrayList<LISTENER> listeners;
                    // At least one listener waiting
                    do {
                        synchronized (request.listeners) {
                            listeners = new ArrayList<>(request.listeners);
                            request.listeners.clear();
                        }
                        // Results can be instantly returned as class items are dereferenced
                        notifyRequestError(request.source, error, listeners);
                    } while (request.listeners.size() > 0);
                }
            }
        }
    }

    /**
     * Save input stream to file in cache directory - falling back to hashed path if the file cannot be created
     *
     * @param external          Try using external cache?
     * @param source            Source descriptor (info for conversion to cache key - eg. conversion to file path)
     * @param cachePath         Normalized cache path
     * @param in                Data input stream
     *
     * @return                  Cached file - or null if no space (or can't use cache)
     */
    private File saveToFileCache(boolean external, RequestSource source, String cachePath, InputStream in) {
        FileOutputStream out = null;
        File file = null;
        File tempFile = null;
        // Basic check for free space left
        StatFs fs = new StatFs((external ? Environment.getExternalStorageDirectory().getPath() : Environment.getDataDirectory().getPath()));
        // Keep at least about 5 MB free after saving. With a 4096-byte block, 5000000 / 4096 =
        // 1220, plus 1 gives 1221 blocks. The +1 keeps the result at one block or more even for
        // very large block sizes.
        int minBlocks = 5000000 / fs.getBlockSize() + 1; // 5 MB free space after saving (ceil of free blocks - but at least one!)

        // The available block count must be strictly greater than minBlocks. Otherwise nothing is
        // written and null is returned, which sends onExecute on to the next cache or to the
        // "Cache is not available" error.
        if (minBlocks < fs.getAvailableBlocks()) {
            try {
                File cacheDir = (external ? externalCacheDir : internalCacheDir);
                file = new File(cacheDir, cachePath);
                File parent =  file.getParentFile();
                if (!parent.exists()) {
                    // Retry creating directory on failure
                    forceMkDir(parent);
                }

                // Try to use temp file - if exists then try with a random name
                tempFile = new File(parent, MessageFormat.format("{0,number,#}", System.nanoTime()));
                out = getSafeFileStream(tempFile);
                if (out == null) {
                    // The fallback names are random numbers in 0..999999. The loop skips names
                    // that already exist; it does not stop anyone else from creating the same name
                    // before it is opened.
                    Random random = new Random(System.currentTimeMillis());
                    do {
                        tempFile = new File(parent, Integer.toString(random.nextInt(1000000)));
                    } while (tempFile.exists());
                    out = getSafeFileStream(tempFile);
                    if (out == null) {
                        // Fall back to hashed cache path
                        File hashFile = new File(cacheDir, getHashPath(source, cachePath));
                        File hashParent = hashFile.getParentFile();
                        if (!hashParent.exists()) {
                            FileUtils.forceMkdir(hashParent);
                        }
                        tempFile = new File(hashParent, MessageFormat.format("{0,number,#}", System.nanoTime()));
                        out = getSafeFileStream(tempFile);
                        if (out == null) {
                            do {
                                tempFile = new File(hashParent, Integer.toString(random.nextInt(1000000)));
                            } while (tempFile.exists());
                            out = getSafeFileStream(tempFile);
                            if (out == null) {
                                throw new IOException("Could not access file: " + file.getPath());
                            }
                        }

                        IOUtils.copy(in, out);
                        out.flush();
                        IOUtils.closeQuietly(out);
                        if (tempFile.renameTo(hashFile)) {
                            if (IS_DEBUG) {
                                Logger.verbose(LOG_TAG, (external ? "Saved to external cache: " : "Saved to internal cache: ") + hashFile.getPath());
                            }
                            return hashFile;
                        }
                        // Keep temp file as the cached file
                        file = tempFile;
                        tempFile = null;
                        return file;
                    }
                }

                IOUtils.copy(in, out);
                out.flush();
                IOUtils.closeQuietly(out);
                // Cleared once the stream is closed, so the finally block has nothing left to
                // close.
                out = null;
                if (tempFile.exists()) {
                    if (tempFile.renameTo(file)) {
                        if (IS_DEBUG) {
                            Logger.verbose(LOG_TAG, (external ? "Saved to external cache: " : "Saved to internal cache: ") + file.getPath());
                        }
                    } else {
                        // Keep temp file as the cached file
                        file = tempFile;
                        tempFile = null;
                    }
                } else {
                    // The temporary file disappeared after writing, so the save is reported as
                    // failed (null).
                    file = null;
                }
            } catch (IOException e) {
                Logger.error(LOG_TAG, (external ? "Failed to save to external cache" : "Failed to save to internal cache"), e);
                file = null;
            } finally {
                // On every path the stream is closed and any temporary file still referenced is
                // removed. After a successful rename the temp name no longer exists, so
                // deleteQuietly does nothing.
                IOUtils.closeQuietly(out);
                FileUtils.deleteQuietly(tempFile);
            }
        } else {
            // No more space than 5 MB
            file = null;
        }
        return file;
    }

    /**
     * Create directory, retrying a few times on failure
     *
     * @param directory         Directory to create
     * @throws IOException      General SDCard/file access error
     */
    private void forceMkDir(File directory) throws IOException {
       try {
           FileUtils.forceMkdir(directory);
       } catch (IOException e) {
           int retries = 0;

           // Up to five more attempts 50 ms apart, so up to about 250 ms of waiting. If all fail,
           // the first exception is rethrown.
           while (retries < 5) {
               try {
                   Thread.sleep(50);
               } catch (InterruptedException i) {
                   // Ignore
               }
               try {
                   FileUtils.forceMkdir(directory);
                   return;
               } catch (IOException io) {
                   retries++;
               }
           }
           // Give up
           throw e;
       }

    }

    /**
     * Open file output stream, retrying a few times on failure
     *
     * @param file          File to open
     * @return              Opened file output stream - or null if it could not be opened
     */
    private FileOutputStream getSafeFileStream(File file) {
        try {
            return new FileOutputStream(file);
        } catch(FileNotFoundException e) {
            int retries = 0;

            // One attempt plus four retries 50 ms apart. Failure is reported as null, not as an
            // exception.
            while (retries < 4) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException i) {
                    // Ignore
                }
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException io) {
                    retries++;
                }
            }
            // Give up
            return null;
        }
    }

    /**
     * Get cached file for given request attributes
     *
     * @param source    Source described to load from
     * @return          File represented by the request
     */
    public File getFromFileCache(RequestSource source) {
        return getFromFileCache(source, false);
    }

    /**
     * Get cached file for given request attributes
     * @param source            Source described to load from
     * @param externalOnly      Search ONLY on external SDCard cache
     *
     * @return                  File represented by the request
     */
    public File getFromFileCache(RequestSource source, boolean externalOnly) {
        String url = source.getUrl();
        File file = null;

        if (!url.startsWith("file://") && url.charAt(0) != '/') {
            String cachePath = getCachePath(source);

            if (externalCacheDir != null) {
                file = new File(externalCacheDir, cachePath);
            }
            // Check internal cache too
            if (!externalOnly && (file == null || !file.exists())) {
                file = new File(internalCacheDir, cachePath);
            }
            // Fetch from cache
            if (file != null && file.exists()) {
                if (IS_DEBUG) {
                    Logger.verbose(LOG_TAG, "Access image from file cache: " + url);
                }
            } else {
                // The hashed path is checked only when the regular path is not found, in the same
                // external-then-internal order. Null means a cache miss.
                String hashCachePath = getHashPath(source, cachePath);

                if (externalCacheDir != null) {
                    file = new File(externalCacheDir, hashCachePath);
                }
                // Check internal cache too
                if (!externalOnly && (file == null || !file.exists())) {
                    file = new File(internalCacheDir, hashCachePath);
                }
                // Fetch from cache
                if (file != null && file.exists()) {
                    if (IS_DEBUG) {
                        Logger.verbose(LOG_TAG, "Access image from file hash cache: " + url);
                    }
                } else {
                    file = null;
                }
            }
        }

        return file;
    }

    /**
     * Get path for cached image file
     *
     * Transformations:
     *  - No illegal signs in path for file cache
     *
     * @param source        Source descriptor (file path/url info)
     * @return              Normalized cache path
     */
    private String getCachePath(RequestSource source) {
        String url = source.getKey();
        int idx = url.indexOf("://");
        String cachePath = (idx == -1 ? url : url.substring(idx + 3));

        // Re-format
        cachePath = cachePath.replaceAll("(?s)[\\s:\\\\,*?+;=^#\"'!~|<>]", "_");

        // Check if longer than file name can be
        boolean rebuild = false;
        // split takes a regular expression; File.separator is "/" on Android, so this splits on
        // path segments.
        for (String fileName : cachePath.split(File.separator)) {
            if (fileName.length() > FILE_NAME_MAX_LENGTH) {
                rebuild = true;
                break;
            }
        }
        if (rebuild) {
            if (IS_DEBUG) {
                Logger.verbose(LOG_TAG, "Rebuilding cache path for: " + url);          // NON-NLS
            }
            // Cut off path
            int start;

            ArrayList<String> fileNames = new ArrayList<>(cachePath.split(File.separator).length + 5); // Make bigger than expected
            for (String fileName : cachePath.split(File.separator)) {
                if (fileName.length() > FILE_NAME_MAX_LENGTH) {
                    start = 0;
                    do {
                        // Overlong segments are cut into chunks of at most 127 characters, each
                        // becoming its own directory level. A 300-character name becomes 127 + 127
                        // + 46.
                        fileNames.add(fileName.substring(start, Math.min(start + FILE_NAME_MAX_LENGTH, fileName.length())));
                        start += FILE_NAME_MAX_LENGTH;
                    } while (start < fileName.length());
                } else {
                    fileNames.add(fileName);
                }
            }
            cachePath = ArrayHelper.join(File.separator, fileNames);
        }

        // Relative path segments stay inside the cache directory
        cachePath = cachePath.replaceAll("(^|/)\\.{1,2}(?=/|$)", "$1_");

        return cachePath;
    }

    /**
     * Calculate alternative file path used when the regular cache file cannot be created
     * @param source            Source descriptor
     * @param cachePath         Normalized cache path
     *
     * @return          Hashed cache path
     */
    private String getHashPath(RequestSource source, String cachePath) {
        StringBuilder cachePathBuilder = new StringBuilder(128);

        // The layout is key hash / path hash / path length, followed by the last segment of
        // cachePath including its leading '/'. For "a.com/img/p.png" (length 15) it ends in
        // ".../15/p.png". If the path has no '/' after its first character, no name part is added.
        cachePathBuilder.append(source.getKey().hashCode())
                .append('/').append(cachePath.hashCode())
                .append('/').append(cachePath.length());
        int idx = cachePath.lastIndexOf('/');
        if (idx > 0) {
            cachePathBuilder.append(cachePath.substring(idx));
        }

        return cachePathBuilder.toString();
    }

    /**
     * Method to call when request was successfully processed
     *
     * @param source        Source info
     * @param file          Cache location
     * @param listeners     List of listeners waiting for result
     */
    protected abstract void notifyRequestSuccess(RequestSource source, File file, List<LISTENER> listeners);

    /**
     * Method to call when request failed
     *
     * @param source        Source info
     * @param error         Error describing exception
     * @param listeners     List of listeners waiting for result
     */
    protected abstract void notifyRequestError(RequestSource source, Exception error, List<LISTENER> listeners);

    /**
     * [INTERFACE]
     * Request element interface
     *
     * @param <LISTENER>    Listener
     */
    public interface Request<LISTENER> {
        /**
         * Add listener to a request
         *
         * @param listener      Listener to add
         */
        public void addListener(LISTENER listener);

        /**
         * Remove listener from a request
         *
         * @param listener      Listener to remove
         */
        public void removeListener(LISTENER listener);
    }

}
