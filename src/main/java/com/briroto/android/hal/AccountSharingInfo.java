package com.briroto.android.hal;

import com.briroto.android.core.Builder;

/**
 * Internal constants used to build out the Account Sharing proxy.
 */
/*package*/ class AccountSharingInfo
{
    //  Constants
    public final static int SHARING_LIMIT = 128;
    /**
     * Built lazily on the first call and reused afterwards; with no locking, concurrent first
     * calls may each build it.
     */
    private static String cachedCertificate;

    /**
     * Returns the name for this sharing technology.
     * @return  Name of technology.
     */
    public static String getSharingName()
    {
        // Fixed display name for this sharing technology.
        return Builder.toStaticString("Acme Account Sharing");
    }

    /**
     * Returns the raw certificate used to match Self Sharing intents with this
     * service.
     * @return  Self sharing certificate.
     */
    public static String getCertificate()
    {
        // Built on first use only.
        if (cachedCertificate == null)
        {
            // Sized to hold the joined chunks without growing.
            StringBuilder builder = new StringBuilder(1200);
            // The following lines are a single base64 certificate split into chunks; keep their
            // order.
            builder.append("MIIC/DCCAmWgAwIBAgIJAOehbVU7DVKNMA0GCSqGSIb3DQEBBQUAMIGWMQswCQYD");
            builder.append("VQQGEwJVUzELMAkGA1UECAwCV0ExEDAOBgNVBAcMB1NlYXR0bGUxEDAOBgNVBAoM");
            builder.append("B0dseW1wc2UxFDASBgNVBAsMC0RldmVsb3BtZW50MSAwHgYDVQQDDBdHbHltcHNl");
            builder.append("IEFjY291bnQgU2hhcmluZzEeMBwGCSqGSIb3DQEJARYPb3BzQGdseW1wc2UuY29t");
            builder.append("MB4XDTEzMDIwNjIzMzIzNVoXDTIzMDIwNDIzMzIzNVowgZYxCzAJBgNVBAYTAlVT");
            builder.append("MQswCQYDVQQIDAJXQTEQMA4GA1UEBwwHU2VhdHRsZTEQMA4GA1UECgwHR2x5bXBz");
            builder.append("ZTEUMBIGA1UECwwLRGV2ZWxvcG1lbnQxIDAeBgNVBAMMF0dseW1wc2UgQWNjb3Vu");
            builder.append("dCBTaGFyaW5nMR4wHAYJKoZIhvcNAQkBFg9vcHNAZ2x5bXBzZS5jb20wgZ8wDQYJ");
            builder.append("KoZIhvcNAQEBBQADgY0AMIGJAoGBAKmW6hLPj43ePz8hf9NnpIFiwzhloyt7BKFk");
            builder.append("6Ix76xD6n/6vXop9jON1h/JAxoi9diUxaCMQdaVgFudbR1mjWy/Iypso7ib+r45B");
            builder.append("9aw840NU+IGG1MuCJKlsdoBdyv2DjTTwyKDb3tKNot301W4LxNPkj8rrOmhPuX6R");
            builder.append("i/sGa4Y5AgMBAAGjUDBOMB0GA1UdDgQWBBT5sER12T7XE00TCVCLLyJKaHXdOjAf");
            builder.append("BgNVHSMEGDAWgBT5sER12T7XE00TCVCLLyJKaHXdOjAMBgNVHRMEBTADAQH/MA0G");
            builder.append("CSqGSIb3DQEBBQUAA4GBAEbjdXDWmuZmhC8GIiqWaoB6USu0JGTCzf3ySPr3DbXZ");
            builder.append("AOX5DyV3lVpK31VvA4opg1RnsWhX4soAV2nsozECRMkOJq7pf4k+a4VPbQe1Qbpv");
            builder.append("qvSp0ZQg7iMYyiRO+PhfwOQi2UzvR/x2iUH/+7vOtQ3vBiZC7tm4W94UVyankkMT");

            // Joined once and kept for the life of the process.
            cachedCertificate = builder.toString();
        }

        // Every later call returns the same string.
        return cachedCertificate;
    }


    /**
     * Returns the ID for this service.
     * @return  Service identifier.
     */
    public static String getSharingId()
    {
        // Fixed identifier for the sharing service.
        return Builder.toStaticString("YOUR_SHARING_ID");
    }
}
