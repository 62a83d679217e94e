/*
 * Tests LicenseModule with a real injector, a temporary directory and a local stub server that
 * answers every request with 403. They check that the file system round-trips a license file named
 * after the id, and that failures in the network system and the provider come out as
 * LicenseException messages. The shared signature verifies against no license, so every load of a
 * stored license ends in the corrupt-file error.
 */
package com.zalvono.license;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.ProvisionException;
import com.sun.net.httpserver.HttpServer;
import com.zalvono.license.domain.License;
import com.zalvono.license.file.FileLicenseSystem;
import com.zalvono.license.guice.LicenseModule;
import com.zalvono.license.json.JSONLicenseGenerator;
import com.zalvono.license.network.NetworkLicenseSystem;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.LicenseServer;

import static com.zalvono.license.json.JSONLicenseTest.ID;
import static com.zalvono.license.json.JSONLicenseTest.SIGNATURE;
import static com.zalvono.license.json.JSONLicenseTest.assertFails;
import static com.zalvono.license.json.JSONLicenseTest.license;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

public class LicenseModuleTest {
  /**
   * This is the message expected when the server returns an error response.
   */
  private static final String REFUSED = "http://license.vendor.example returned an error response. Please contact Vendor support for assistance";
  private static final String CORRUPT = "Your license file appears to be corrupt";
  private static HttpServer server;
  private static int port;

  @TempDir
  Path directory;

  @BeforeAll
  public static void startServer() throws IOException {
    // Port 0 lets the operating system choose a free port, which is read back on the next line.
    server = LicenseServer.start(0);
    port = server.getAddress().getPort();
  }

  @AfterAll
  public static void stopServer() {
    server.stop(0);
  }

  /**
   * Each call builds a fresh injector, so the module picks up the current directory field and
   * whichever port is passed.
   */
  private Injector injector(int serverPort) {
    return Guice.createInjector(new LicenseModule(ID, directory, "http://127.0.0.1:" + serverPort + "/license"));
  }

  private Injector injector() {
    return injector(port);
  }

  @Test
  public void fileStoreAndLoad() throws IOException {
    // This is set before injector() so the module gets a directory that does not exist yet. Load
    // must then return null, and store must create the directory.
    directory = directory.resolve("missing");
    FileLicenseSystem fileLicenseSystem = injector().getInstance(FileLicenseSystem.class);
    assertNull(fileLicenseSystem.load());

    License license = license(5L, SIGNATURE);
    fileLicenseSystem.store(license);
    assertEquals(JSONLicenseGenerator.generate(license), Files.readString(directory.resolve(ID + ".license")));
    // Loading the stored file fails the signature check, so it reports corruption instead of
    // returning the license.
    assertFails(CORRUPT, fileLicenseSystem::load);
  }

  @Test
  public void fileLoadOfNonJSON() throws IOException {
    Path file = Files.writeString(directory.resolve(ID + ".license"), "not json");
    assertFails("Unable to read your license file [" + file.toAbsolutePath() + "]", injector().getInstance(FileLicenseSystem.class)::load);
  }

  @Test
  public void networkDownload() throws IOException {
    assertFails(REFUSED, injector().getInstance(NetworkLicenseSystem.class)::download);

    int closedPort;
    // Binding port 0 and then closing the socket gives a port with nothing listening, so the
    // download cannot connect.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    assertFails("Unable to download license from http://license.vendor.example", injector(closedPort).getInstance(NetworkLicenseSystem.class)::download);
  }

  @Test
  public void providerWithoutLicenseFileDownloads() {
    // With no license file, building the provider downloads the license. The refusal comes out
    // through ProvisionException, and no file is written.
    ProvisionException e = assertThrows(ProvisionException.class, () -> injector().getInstance(LicenseProvider.class));
    assertEquals(REFUSED, e.getCause().getMessage());
    assertFalse(Files.exists(directory.resolve(ID + ".license")));
  }

  @Test
  public void providerLoadsLicenseFile() {
    Injector injector = injector();
    // Once a file is stored, the provider takes the load path instead, which fails the signature
    // check.
    injector.getInstance(FileLicenseSystem.class).store(license(5L, SIGNATURE));
    ProvisionException e = assertThrows(ProvisionException.class, () -> injector.getInstance(LicenseProvider.class));
    assertEquals(CORRUPT, e.getCause().getMessage());
  }
}
