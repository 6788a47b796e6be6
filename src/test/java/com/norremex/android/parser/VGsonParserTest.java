/*
 * Tests VGsonParser: checkResult accepts only a parsed envelope whose code is "0" and rejects
 * other codes, null and a null code, while parse fills nested resultData objects and returns null
 * for text that is not JSON.
 */
package com.norremex.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VGsonParserTest {

    @Test
    public void onlyCodeZeroIsSuccess() {
        assertTrue(VGsonParser.checkResult(VGsonParser.parse("{\"code\":\"0\"}", BaseResponse.class)));
        // Any code other than "0", such as 4085, counts as failure.
        assertFalse(VGsonParser.checkResult(VGsonParser.parse("{\"code\":\"4085\"}", BaseResponse.class)));
        assertFalse(VGsonParser.checkResult(null));
        // a missing code resets the envelope; without requestInfo that fails, and so does the check
        assertFalse(VGsonParser.checkResult(VGsonParser.parse("{\"code\":null}", BaseResponse.class)));
    }

    @Test
    public void parseReadsNestedResultDataAndGivesNullForBadJson() {
        LoginResponse login = VGsonParser.parse(
                "{\"code\":\"0\",\"resultData\":{\"userInfo\":{\"uno\":\"1001\",\"userToken\":{\"accessToken\":\"t\"}}}}",
                LoginResponse.class);
        // Fields two levels below resultData are filled too.
        assertEquals("1001", login.resultData.userInfo.uno);
        assertEquals("t", login.resultData.userInfo.userToken.accessToken);
        // Malformed JSON gives null instead of throwing.
        assertNull(VGsonParser.parse("{not json", BaseResponse.class));
    }
}
