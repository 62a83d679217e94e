/*
 * Persists one license as JSON in a file named after the configured license id. load parses and
 * signature-checks the text through JSONLicenseParser, then requires the id to match. store
 * serializes the license with JSONLicenseGenerator. Both methods synchronize on the instance, so a
 * load and a store on it cannot interleave.
 */
package com.zalvono.license.file;

import com.google.inject.Inject;
import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.License;
import com.zalvono.license.guice.LicenseDirectory;
import com.zalvono.license.guice.LicenseId;
import com.zalvono.license.json.JSONLicenseGenerator;
import com.zalvono.license.json.JSONLicenseParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Default file based license system.
 *
 */
public class DefaultFileLicenseSystem implements FileLicenseSystem {
  private final UUID id;
  private final Path licenseFile;

  @Inject
  public DefaultFileLicenseSystem(@LicenseId UUID id, @LicenseDirectory Path directory) {
    this.id = id;
    // For an id u, the file is directory/u.license, for example "<uuid>.license".
    this.licenseFile = directory.resolve(id.toString() + ".license");
  }

  @Override
  public synchronized License load() throws LicenseException {
    // A missing path, or one that is a directory, gives null instead of an error.
    if (!Files.isRegularFile(licenseFile)) {
      return null;
    }

    try {
      String fileContents = new String(Files.readAllBytes(licenseFile), "UTF-8");
      License license = JSONLicenseParser.parse(fileContents);

      // This runs after parse has already verified the signature, so a validly signed license for
      // another id still fails here.
      if (!license.id.equals(id)) {
        throw new LicenseException("Your license file does not match the license ID from your configuration file.");
      }

      return license;
    } catch (Throwable t) {
      // LicenseExceptions from the parser or the id check pass through unchanged, while anything
      // else, including runtime errors from parsing, is wrapped with the file path.
      if (t instanceof LicenseException) {
        throw (LicenseException) t;
      }

      throw new LicenseException("Unable to read your license file [" + licenseFile.toAbsolutePath() + "]", t);
    }
  }

  @Override
  public synchronized void store(License license) throws LicenseException {
    String json = JSONLicenseGenerator.generate(license);
    try {
      // Missing parent directories are created first. Files.write then replaces any existing
      // content.
      Files.createDirectories(licenseFile.getParent());
      Files.write(licenseFile, json.getBytes("UTF-8"));
    } catch (IOException e) {
      throw new LicenseException("Unable to write out license file to your file system", e);
    }
  }
}
