/*
 * Tests CryptoUtils: text encrypted then decrypted comes back equal, null stays null and the empty
 * string stays empty in both directions, and sha256Hex gives the digest in lower-case hex.
 */
package com.norremex.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void encryptedTextDecryptsToTheOriginal() {
        String secret = CryptoUtils.encrypt("ada@mail.example");
        assertNotEquals("ada@mail.example", secret);
        assertEquals("ada@mail.example", CryptoUtils.decrypt(secret));
        // The round trip must also keep accented and CJK characters intact.
        assertEquals("Zoë 李", CryptoUtils.decrypt(CryptoUtils.encrypt("Zoë 李")));
    }

    @Test
    public void nullAndEmptyPassThrough() {
        assertNull(CryptoUtils.encrypt(null));
        assertNull(CryptoUtils.decrypt(null));
        assertEquals("", CryptoUtils.encrypt(""));
        assertEquals("", CryptoUtils.decrypt(""));
    }

    @Test
    public void sha256HexIsTheLowerCaseDigest() {
        // 64 lower-case hex digits, two for each byte of the 32-byte digest.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CryptoUtils.sha256Hex("abc"));
    }
}
