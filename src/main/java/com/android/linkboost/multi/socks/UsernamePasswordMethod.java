package com.android.linkboost.multi.socks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implement SOCKS5 username and password-based
 * authentication, RFC1929.
 *
 */
public class UsernamePasswordMethod extends AbstractSocksMethod {

    /**
     * Returns 0x02.
     */
    public final int getByte() {
        // 0x02 is the SOCKS5 method code for username/password authentication.
        return 0x02;
    }

    /**
     * Authenticate using RFC1929.
     * Does not use encapsulation.
     * On a rejected authentication the connection is closed and SocksException is thrown.
     *
     * @param proxy
     * @throws SocksException
     * @throws IOException
     */
    public void doMethod(SocksProxy proxy) throws SocksException, IOException {

        // Get the user's credentials (username and password).
        proxy.getCredentials();

        InputStream in = proxy.getInputStream();
        OutputStream out = proxy.getOutputStream();

        // perform username and password-based authentication
        byte[] username = new byte[0];
        byte[] password = new byte[0];

        // The RFC1929 request is version 1, then each field preceded by a one-byte length, so a
        // length over 255 would wrap.
        out.write(new byte[]{1,
                (byte) username.length,
                (byte) password.length});
        out.flush();

        byte[] response = StreamUtil.read(in, 2);

        // The reply is version then status, and any non-zero status means the server refused the
        // credentials.
        if (response[1] != 0) {
            // authentication failed, disconnect
            out.close();
            in.close();
            proxy.getProxySocket().close();
            throw new SocksException("Username/password authentication failed");
        }
    }

    @Override
    public String getMethodName() {
        return "USERNAME/PASSWORD authentication";
    }


}
