/*
 * A SecureRandom whose nextBytes replays the first 20 bytes of the given seed in order and then
 * only zeros.
 */
package rca;

import java.security.SecureRandom;

/**
 * SecureRandom which gives first 20 bytes of given seed, then zeros.
 */
public class OurSecureRandom extends SecureRandom {
    byte[] rnd = new byte[20];
    int pos = 0;
    
    public OurSecureRandom(byte[] seed) {
        for (int i=0; i<rnd.length; i++) {
            if (i < seed.length) rnd[i] = seed[i];
            else rnd[i] = 0;
        }
    }
    
    public void nextBytes(byte[] result) {
        for (int i=0; i<result.length; i++) {
            if (i+pos < rnd.length) result[i] = rnd[i+pos];
            else result[i] = 0;
        }
        // The position is shared across calls; reading 8 bytes and then 16 yields seed bytes 0–7,
        // then bytes 8–19, then four zeros.
        pos += result.length;
    }
}
