package com.zalvono.license;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * The public key that license signatures are verified against. This key stands in for the vendor's key, which this
 * project does not have: it is the public half of a 1024-bit DSA key pair whose private half was never kept, so no
 * license made here passes the signature check.
 *
 */
public class LicensePublicKey {
  public static final PublicKey KEY;

  static {
    String encoded =
      "MIIBtzCCASwGByqGSM44BAEwggEfAoGBAP1/U4EddRIpUt9KnC7s5Of2EbdSPO9EAMMeP4C2USZpRV1A" +
      "IlH7WT2NWPq/xfW6MPbLm1Vs14E7gB00b/JmYLdrmVClpJ+f6AR7ECLCT7up1/63xhv4O1fnxqimFQ8E" +
      "+4P208UewwI1VBNaFpEy9nXzrith1yrv8iIDGZ3RSAHHAhUAl2BQjxUjC8yykrmCouuEC/BYHPUCgYEA" +
      "9+GghdabPd7LvKtcNrhXuXmUr7v6OuqC+VdMCz0HgmdRWVeOutRZT+ZxBxCBgLRJFnEj6EwoFhO3zwky" +
      "jMim4TwWeotUfI0o4KOuHiuzpnWRbqN/C/ohNWLx+2J6ASQ7zKTxvqhRkImog9/hWuWfBpKLZl6Ae1Ul" +
      "ZAFMO/7PSSoDgYQAAoGAHzAjXAMYRRv9So7PrJGX1FmU+nB13uYcAXnylkFGV8N5dG309/TJ9U5FAwWl" +
      "ctgyVZU/YW2YLfa/WdAIxbg/tWER8ykLUJ/iEZctAw0rAQiqwzrWsyV/5RcediiIGytekr6wlDsfkJHs" +
      "pOleK/3xOWmiuMULBRyh7dlO4LOUH9k=";
    try {
      KEY = KeyFactory.getInstance("DSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(encoded)));
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }
}
