/*
 * Downloads a license with a GET to the configured URL, passing the license id and the current
 * time in milliseconds as query parameters. Only a 200 response is read. Its body is parsed and
 * signature-checked by JSONLicenseParser. The license must then carry exactly the timestamp that
 * was sent, so a response signed for any other request time is rejected.
 */
package com.zalvono.license.network;

import com.google.inject.Inject;
import com.zalvono.license.LicenseException;
import com.zalvono.license.domain.License;
import com.zalvono.license.guice.LicenseId;
import com.zalvono.license.guice.LicenseServerURL;
import com.zalvono.license.json.JSONLicenseParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

/**
 * Default network license system. This uses a URL to fetch the license content and create the license.
 *
 */
public class DefaultNetworkLicenseSystem implements NetworkLicenseSystem {
  private final UUID id;
  private final String urlSpec;

  @Inject
  public DefaultNetworkLicenseSystem(@LicenseId UUID id, @LicenseServerURL String urlSpec) throws MalformedURLException {
    this.id = id;
    this.urlSpec = urlSpec;
  }

  @Override
  public License download() throws LicenseException {
    long timestamp = System.currentTimeMillis();

    HttpURLConnection huc = null;
    try {
      // For a timestamp of 1234, the request URL is urlSpec followed by
      // "?id=<uuid>&timestamp=1234".
      URL url = new URL(urlSpec + "?id=" + id.toString() + "&timestamp=" + timestamp);
      huc = (HttpURLConnection) url.openConnection();
      // Connecting may take up to 10 seconds, but any single read waiting more than 1 second fails
      // with an IOException.
      huc.setConnectTimeout(10000);
      huc.setReadTimeout(1000);
      huc.connect();

      String json = null;
      // Any other status leaves json null, which becomes the error below.
      if (huc.getResponseCode() == 200) {
        StringBuilder build = new StringBuilder();
        byte buf[] = new byte[1024];
        try (InputStream is = huc.getInputStream()) {
          int length;
          while ((length = is.read(buf)) != -1) {
            build.append(new String(buf, 0, length));
          }
        }

        json = build.toString();
      }

      if (json == null) {
        throw new LicenseException("http://license.vendor.example returned an error response. Please contact Vendor support for assistance");
      }

      License license = JSONLicenseParser.parse(json);
      // The Long from the license is unboxed and compared numerically with the timestamp sent in
      // the query.
      if (license.timestamp == null || license.timestamp != timestamp) {
        throw new LicenseException("Your license appears to be invalid. Please content Vendor support for assistance");
      }

      return license;
    } catch (IOException e) {
      throw new LicenseException("Unable to download license from http://license.vendor.example", e);
    } finally {
      // The connection is released on every path, success or failure.
      if (huc != null) {
        huc.disconnect();
      }
    }
  }
}
