/*
 * Checks TokenDecoder.parseToken on the token shared with SolvaRenTest, which must yield user id
 * 42 and subject "~~~", and checks that input not shaped like a token gives null rather than an
 * exception.
 */
package tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import events.EventConverter;
import token.TokenDecoder;

@RunWith(RobolectricTestRunner.class)
public class TokenDecoderTest {
    @Test
    public void decodesTheBase64UrlPayload() {
        TokenDecoder decoder = new TokenDecoder(new EventConverter());
        assertEquals(42L, decoder.parseToken(SolvaRenTest.TOKEN).getUserId());
        assertEquals("~~~", decoder.parseToken(SolvaRenTest.TOKEN).getSubject());
        assertNull(decoder.parseToken("not-a-token"));
    }
}
