/*
 * Builds a Guice injector from the three arguments (license id, license directory, server URL),
 * gets the license provider from it, prints that provider's license as JSON and then closes the
 * provider.
 */
import com.google.inject.Guice;
import com.google.inject.ProvisionException;
import com.zalvono.license.LicenseProvider;
import com.zalvono.license.guice.LicenseModule;
import com.zalvono.license.json.JSONLicenseGenerator;

import java.io.Closeable;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.UUID;

/**
 * Example caller: prints the current license as JSON. Arguments: license id, license directory, license server URL.
 *
 */
public class LicenseExample {
  public static void main(String[] args) throws IOException {
    LicenseProvider provider;
    try {
      provider = Guice.createInjector(new LicenseModule(UUID.fromString(args[0]), Paths.get(args[1]), args[2]))
          .getInstance(LicenseProvider.class);
    } catch (ProvisionException e) {
      // Guice wraps the LicenseException in a ProvisionException, so the message comes from the
      // cause.
      System.err.println(e.getCause().getMessage());
      System.exit(1);
      // This return is never reached after exit, but the compiler needs it to treat provider as
      // assigned below.
      return;
    }

    System.out.println(JSONLicenseGenerator.generate(provider.getLicense()));
    ((Closeable) provider).close();
  }
}
