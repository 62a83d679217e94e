/*
 * Gives Guice the license id, directory and server URL as annotated constants, and maps the
 * provider, file and network interfaces to their default classes. Guice calls configure once, when
 * the injector is built.
 */
package com.zalvono.license.guice;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.zalvono.license.DefaultLicenseProvider;
import com.zalvono.license.LicenseProvider;
import com.zalvono.license.file.DefaultFileLicenseSystem;
import com.zalvono.license.file.FileLicenseSystem;
import com.zalvono.license.network.DefaultNetworkLicenseSystem;
import com.zalvono.license.network.NetworkLicenseSystem;

import java.nio.file.Path;
import java.util.UUID;

/**
 * Binds the license provider and the file and network license systems for one license ID, license directory and
 * license server URL.
 *
 */
public class LicenseModule extends AbstractModule {
  private final UUID id;
  private final Path directory;
  private final String serverURL;

  public LicenseModule(UUID id, Path directory, String serverURL) {
    this.id = id;
    this.directory = directory;
    this.serverURL = serverURL;
  }

  @Override
  protected void configure() {
    // The binding annotations keep these values apart from any other UUID, Path or String binding.
    bind(UUID.class).annotatedWith(LicenseId.class).toInstance(id);
    bind(Path.class).annotatedWith(LicenseDirectory.class).toInstance(directory);
    bind(String.class).annotatedWith(LicenseServerURL.class).toInstance(serverURL);
    bind(FileLicenseSystem.class).to(DefaultFileLicenseSystem.class);
    bind(NetworkLicenseSystem.class).to(DefaultNetworkLicenseSystem.class);
    // Singleton scope gives one provider per injector. The file and network systems are unscoped,
    // so Guice creates a new one for each injection.
    bind(LicenseProvider.class).to(DefaultLicenseProvider.class).in(Singleton.class);
  }
}
