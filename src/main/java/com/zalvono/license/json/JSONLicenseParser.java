/*
 * Turns JSON text into a License and accepts it only after its signature checks out. readValue
 * throws LicenseException for any absent key, so every top-level field is required, and each
 * scheme needs its own value. verifySignature rebuilds the license without its signature,
 * regenerates the JSON, takes its MD5 digest and checks the Base64 signature over that digest with
 * LicensePublicKey.KEY. Failures from reading or verifying surface as LicenseException.
 */
package com.zalvono.license.json;

import com.zalvono.license.LicenseException;
import com.zalvono.license.LicensePublicKey;
import com.zalvono.license.domain.CountLicenseScheme;
import com.zalvono.license.domain.ExpirationLicenseScheme;
import com.zalvono.license.domain.License;
import com.zalvono.license.domain.LicenseScheme;
import com.zalvono.license.domain.LicenseSchemeType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.json.simple.JSONValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses a JSON license into a {@link License} object and verifies its signature.
 *
 */
public class JSONLicenseParser {
  private static final Logger logger = LoggerFactory.getLogger(JSONLicenseParser.class);

  @SuppressWarnings("unchecked")
  public static License parse(String json) throws LicenseException {
    Map<String, Object> licenseObject = (Map<String, Object>) JSONValue.parse(json);
    UUID idFromFile = readUUID(licenseObject, "id");
    String signatureFromFile = readValue(licenseObject, "signature");
    String companyName = readValue(licenseObject, "companyName");
    Long timestamp = readValue(licenseObject, "timestamp");
    Map<String, Map<String, Object>> schemes = readValue(licenseObject, "schemes");
    if (schemes == null) {
      throw new LicenseException("Your license is missing a valid scheme definition");
    }

    SortedMap<LicenseSchemeType, LicenseScheme> licenseSchemes = new TreeMap<>();

    for (String typeName : schemes.keySet()) {
      // valueOf throws IllegalArgumentException for an unknown type name, not LicenseException.
      // Known types other than Expiration and Count are skipped.
      LicenseSchemeType type = LicenseSchemeType.valueOf(typeName);
      Map<String, Object> schemeData = schemes.get(typeName);

      if (type == LicenseSchemeType.Expiration) {
        // The expiration must be ISO text such as "2030-01-31", which LocalDate.parse reads.
        LocalDate expiration = LocalDate.parse(readValue(schemeData, "expiration"));
        licenseSchemes.put(type, new ExpirationLicenseScheme(expiration));
      } else if (type == LicenseSchemeType.Count) {
        // json-simple reads integral numbers as Long, which is unboxed here.
        long count = readValue(schemeData, "count");
        licenseSchemes.put(type, new CountLicenseScheme(count));
      }
    }

    List<String> features = readValue(licenseObject, "features");
    if (features == null) {
      features = new ArrayList<>();
    }

    // The TreeSet sorts the features and drops duplicates, so the regenerated JSON lists them in
    // sorted order.
    License license = new License(idFromFile, timestamp, signatureFromFile, companyName, licenseSchemes, new TreeSet<>(features));
    verifySignature(license);

    return license;
  }

  private static UUID readUUID(Map<String, Object> object, String key) {
    String value = (String) object.get(key);
    if (value == null) {
      throw new LicenseException("Invalid license");
    }

    try {
      return UUID.fromString(value);
    } catch (IllegalArgumentException e) {
      throw new LicenseException("Invalid license");
    }
  }

  @SuppressWarnings("unchecked")
  private static <T> T readValue(Map<String, Object> object, String key) {
    T value = (T) object.get(key);
    if (value == null) {
      throw new LicenseException("Invalid license");
    }

    return value;
  }

  private static void verifySignature(License license) {
    String signatureFromFile = license.signature;
    // Nulling the signature makes the generator omit that key, which reproduces the unsigned
    // document that was signed.
    license = new License(license.id, license.timestamp, null, license.companyName, license.schemes, license.features);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DigestOutputStream dos = null;
    try {
      // The JSON bytes pass through the digest stream. The signature is then checked over the
      // 16-byte MD5 digest rather than the JSON itself, and SHA1withDSA hashes that digest again
      // with SHA-1.
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      dos = new DigestOutputStream(baos, md5);
      dos.write(JSONLicenseGenerator.generate(license).getBytes("UTF-8"));
      dos.flush();

      Signature signature = Signature.getInstance("SHA1withDSA");
      signature.initVerify(LicensePublicKey.KEY);
      signature.update(md5.digest());
      // A malformed Base64 signature makes decode throw IllegalArgumentException, which is wrapped
      // below as an unreadable license.
      if (!signature.verify(Base64.getDecoder().decode(signatureFromFile))) {
        throw new LicenseException("Your license file appears to be corrupt");
      }
    } catch (Exception e) {
      // Only the corrupt-signature LicenseException keeps its own message. Algorithm, key and
      // encoding errors are all wrapped.
      if (e instanceof LicenseException) {
        throw (LicenseException) e;
      }

      throw new LicenseException("Unable to read your license file", e);
    } finally {
      try {
        baos.close();
      } catch (IOException e) {
        logger.error("Unable to close file streams", e);
      }

      if (dos != null) {
        try {
          dos.close();
        } catch (IOException e) {
          logger.error("Unable to close file streams", e);
        }
      }
    }
  }
}
