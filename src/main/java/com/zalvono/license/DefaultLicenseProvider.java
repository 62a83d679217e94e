/*
 * Holds the current License in memory. It seeds the license from the local file and falls back to
 * a network download, saved to the file, when the file has none or its invalidTypes check against
 * an empty map reports anything. Two periodic tasks then share the volatile license field with
 * getLicense, both on one daemon thread, so they never overlap. The file task re-reads the file
 * every minute, and the network task downloads hourly, writes the file and then publishes the
 * result. close stops both tasks.
 */
package com.zalvono.license;

import com.google.inject.Inject;
import com.zalvono.license.domain.License;
import com.zalvono.license.file.FileLicenseSystem;
import com.zalvono.license.network.NetworkLicenseSystem;

import java.io.Closeable;
import java.util.Collections;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The default license provider provides the current license. This handles background fetches of the license from the
 * network and back-up to the local file system.
 *
 */
public class DefaultLicenseProvider implements LicenseProvider, Closeable {
  /**
   * With one thread, FileReloader and NetworkReloader run one at a time, so NetworkReloader's
   * plain wroteError field is only ever touched by that thread. Daemon threads keep the scheduler
   * from holding the JVM open, and AbortPolicy rejects tasks submitted after shutdown.
   */
  private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, (Runnable r) -> {
    Thread t = new Thread(r);
    t.setDaemon(true);
    return t;
  }, new ThreadPoolExecutor.AbortPolicy());

  /**
   * Written by the scheduler thread and read by getLicense callers, so it is volatile to make each
   * replacement visible without locking.
   */
  private volatile License license;

  /**
   * Construct the default license system and kick things off immediately.
   *
   * @param fileLicenseSystem    The file license system.
   * @param networkLicenseSystem The network license system.
   */
  @Inject
  public DefaultLicenseProvider(FileLicenseSystem fileLicenseSystem, NetworkLicenseSystem networkLicenseSystem) {
    License license = fileLicenseSystem.load();
    // Any exception from load, download or store propagates out of the constructor, and no reload
    // task is scheduled.
    if (license == null || license.invalidTypes(Collections.emptyMap()).size() > 0) {
      license = networkLicenseSystem.download();
      fileLicenseSystem.store(license);
    }

    this.license = license;
    // The file reload first runs after 1 minute and then every minute. The network reload first
    // runs after 5 seconds and then every 3600 seconds. Both run methods catch Throwable, which
    // matters because a periodic task that throws is never run again.
    executor.scheduleAtFixedRate(new FileReloader(fileLicenseSystem), 1, 1, TimeUnit.MINUTES);
    executor.scheduleAtFixedRate(new NetworkReloader(fileLicenseSystem, networkLicenseSystem), 5, 60 * 60, TimeUnit.SECONDS);
  }

  @Override
  public void close() {
    // After shutdown the pending periodic runs are cancelled. awaitTermination then waits up to
    // one minute for a run already in progress, and an interrupt only ends that wait early.
    executor.shutdown();
    try {
      executor.awaitTermination(1, TimeUnit.MINUTES);
    } catch (InterruptedException e) {
    }
  }

  @Override
  public License getLicense() {
    // This may be null, because FileReloader assigns load's result directly and load returns null
    // when the file is not a regular file.
    return license;
  }

  private class FileReloader implements Runnable {
    private final FileLicenseSystem fileLicenseSystem;
    private final Logger logger = LoggerFactory.getLogger(FileReloader.class);

    @Inject
    public FileReloader(FileLicenseSystem fileLicenseSystem) {
      this.fileLicenseSystem = fileLicenseSystem;
    }

    @Override
    public void run() {
      try {
        // Replaces the shared license with whatever the file holds now, so a network result that
        // was stored is picked up here too.
        license = fileLicenseSystem.load();
      } catch (Throwable t) {
        logger.error("Error reloading license file. Disabling license. See stack trace for error", t);
        license = license.disable();
      }
    }
  }

  private class NetworkReloader implements Runnable {
    private final FileLicenseSystem fileLicenseSystem;
    private final Logger logger = LoggerFactory.getLogger(NetworkReloader.class);
    private final NetworkLicenseSystem networkLicenseSystem;
    /**
     * Set after the first failure and never reset, so only the first failed download of this task
     * is logged, even if later downloads succeed and fail again.
     */
    private boolean wroteError;

    @Inject
    public NetworkReloader(FileLicenseSystem fileLicenseSystem, NetworkLicenseSystem networkLicenseSystem) {
      this.fileLicenseSystem = fileLicenseSystem;
      this.networkLicenseSystem = networkLicenseSystem;
    }

    /**
     * Run the task. Download the license. Store it to the file system. Then update the global license variable.
     */
    @Override
    public void run() {
      try {
        License license = networkLicenseSystem.download();
        // Storing comes before publishing, so the next FileReloader run reads the same license. If
        // download or store throws, the published license stays unchanged.
        fileLicenseSystem.store(license);
        DefaultLicenseProvider.this.license = license;
      } catch (Throwable t) {
        if (!wroteError) {
          logger.error("Unable to contact http://license.vendor.example for license details. Error message is [" + t.getMessage() + "]");
          logger.debug("Exception is", t);
          wroteError = true;
        }
      }
    }
  }
}
