/*
 * Drives phone sign-in through Callbreak's static methods: startPhoneVerification sends a code
 * whose six digits the test reads from the FirebaseAuthStub log, and onVerifyOtp checks a code,
 * with each outcome logged as a native line. The tests cover success, a code given before any was
 * sent, a wrong code, a malformed number, and a resend after which only the newest code passes.
 * ShadowLog is cleared before each step so that each log scan sees only that step.
 */
package com.prilefen.bead16.damru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {
    private static final String PHONE = "+919812345678";

    @Before
    public void launch() {
        AppRunner.launch();
    }

    /** Sends a code through the app and returns it as the sign-in stand-in's SMS line gives it. */
    private static String sendCode() throws Exception {
        ShadowLog.clear();
        Callbreak.startPhoneVerification(PHONE);
        assertEquals("nativeOnOTPSent()", AppRunner.awaitEngine("nativeOnOTPSent("));
        String code = null;
        // Keeps the last matching line, so after a resend the newest code is returned.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAuthStub")) {
            // PHONE starts with +, which is a regex quantifier, so it is escaped with a backslash.
            Matcher m = Pattern.compile("SMS to \\" + PHONE + ": verification code (\\d{6})").matcher(item.msg);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull(code);
        return code;
    }

    private static String verify(String code) throws Exception {
        ShadowLog.clear();
        Callbreak.onVerifyOtp(code);
        // The prefix has no "(", so it matches both the success and the failure line.
        return AppRunner.awaitEngine("nativePhoneNoVerification");
    }

    @Test
    public void codeSentAndVerifiedReachesNative() throws Exception {
        String line = verify(sendCode());
        // \w+ accepts any token suffix after "stub-id-token.", so only the token's shape is
        // checked.
        assertTrue(line, line.matches("nativePhoneNoVerificationSuccess\\(\\" + PHONE + ", stub-id-token\\.\\w+, true\\)"));
    }

    @Test
    public void failuresReachNativeWithTheirTexts() throws Exception {
        String wrong = "nativePhoneNoVerificationFaliure(INVALID_OTP)";
        // A fresh app process has sent no code yet (the field is static, so earlier tests leave theirs).
        Field id = Callbreak.class.getDeclaredField("verificationId");
        id.setAccessible(true);
        id.set(null, "");
        assertEquals(wrong, verify("123456"));
        // The rejection here happens without anything logged under FirebaseAuthStub.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAuthStub").isEmpty());

        String code = sendCode();
        // Picks a six-digit code that is sure to differ from the one sent.
        assertEquals(wrong, verify(code.equals("000000") ? "111111" : "000000"));

        ShadowLog.clear();
        // A five-digit number with no + is rejected with a format error, and no OTP-sent line
        // appears.
        Callbreak.startPhoneVerification("98123");
        assertEquals("nativePhoneNoVerificationFaliure(The format of the phone number provided is incorrect.)",
                AppRunner.awaitEngine("nativePhoneNoVerification"));
        assertFalse(AppRunner.engine().contains("nativeOnOTPSent()"));

        String first = sendCode();
        String second = sendCode();
        // After a resend the first code is rejected unless both codes happen to be equal, and the
        // second one passes.
        if (!first.equals(second)) {
            assertEquals(wrong, verify(first));
        }
        assertTrue(verify(second).startsWith("nativePhoneNoVerificationSuccess(" + PHONE));
    }
}
