/*
 * Robolectric tests of the LightJSAPI keyboard popup. Each test opens it with JSON options,
 * presses keys found by their labels in the popup's view tree, and reads the success results the
 * plug-in sends through a static callback. The tests cover the typed text and strength, a
 * ciphertext per encrypt mode checked by decrypting or hashing with BouncyCastle, masking of the
 * field, shuffled and restricted layouts, and the pressed key colour.
 */
package com.wellebex.safekeyboardgmu.JSAPI;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util.SM2Test;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class LightJSAPITest {
    /**
     * Every success result in arrival order; failures are dropped.
     */
    private final List<JSONObject> sent = new ArrayList<>();
    private final LightJSAPI api = new LightJSAPI();

    @Before
    public void setUp() {
        Robolectric.buildActivity(Activity.class).setup();
        // The callback is static, so it is replaced before each test to send results into this
        // instance's list.
        LightJSAPI.setPluginCallback(new IPluginCallback() {
            public void sendSuccessInfoJavascript(JSONObject result) { sent.add(result); }
            public void sendFailInfoJavascript(JSONObject result, String code, String message) { }
        });
    }

    @After
    public void tearDown() {
        // Hiding after each test keeps a popup from one test out of the next.
        api.hide(null);
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private void show(String params) throws Exception {
        // Hiding first makes each show start a fresh popup; clearing afterwards means last() only
        // sees results from key presses.
        api.hide(null);
        api.show(new JSONObject(params));
        sent.clear();
    }

    /**
     * Depth first, children in order, so the list is in screen order; an EditText counts because
     * it is a TextView.
     */
    private static List<TextView> views(View v, List<TextView> out) {
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        } else if (v instanceof TextView) {
            out.add((TextView) v);
        }
        return out;
    }

    /** Key labels in screen order; the field is "=" + what it shows. */
    private List<String> labels() {
        List<String> out = new ArrayList<>();
        for (TextView t : views(popup().getContentView(), new ArrayList<>())) {
            // The field goes through its transformation method so masked text shows as the user
            // sees it, and the "=" prefix keeps it apart from a key with the same text.
            out.add(t instanceof EditText ? "=" + t.getTransformationMethod().getTransformation(t.getText(), t) : t.getText().toString());
        }
        return out;
    }

    private TextView key(String label) {
        // Both lists are built in the same order, so the index carries over; the first match wins,
        // and an absent label gives -1, which throws.
        return views(popup().getContentView(), new ArrayList<>()).get(labels().indexOf(label));
    }

    private void press(String... labels) {
        for (String label : labels) key(label).performClick();
    }

    /** The key labels that match regex, joined in screen order. */
    private String keys(String regex) {
        StringBuilder out = new StringBuilder();
        // matches() must cover the whole label, so keys("\\d") on the number pad gives
        // "1234567890".
        for (String label : labels()) if (label.matches(regex)) out.append(label);
        return out.toString();
    }

    private static byte[] decrypt(String transformation, Key key, String hex) throws Exception {
        // The provider is passed in so that SM4 and PKCS7Padding are available.
        Cipher cipher = Cipher.getInstance(transformation, new BouncyCastleProvider());
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(Hex.decode(hex));
    }

    private JSONObject last() {
        return sent.get(sent.size() - 1);
    }

    @Test
    public void showTypeDoneAndHide() throws Exception {
        show("{\"keyboardType\":\"number\",\"maxLength\":3,\"titleText\":\"支付密码\",\"textShow\":\"plain\"}");
        assertTrue(popup().isShowing());
        assertEquals(List.of("支付密码", "完成", "="), labels().subList(0, 3));
        // Trace: 1, 2 give "12", delete gives "1", 3 and 4 give "134", and 5 is past maxLength 3;
        // six presses yield five results, and digits alone rate strength 1 with no encryptMode.
        press("1", "2", "⌫", "3", "4", "5");
        assertEquals("{\"text\":\"134\",\"strength\":1,\"cipherText\":\"\"}", last().toString());
        assertEquals(5, sent.size());
        assertTrue(labels().contains("=134"));
        // The finish key hides the popup and sends the typed text as finishedText.
        press("完成");
        assertFalse(popup().isShowing());
        assertEquals("134", last().getString("finishedText"));

        show("{}");
        press("q");
        // Hiding through the API instead of the finish key sends "inputFinished" as finishedText.
        api.hide(null);
        assertFalse(popup().isShowing());
        assertEquals("inputFinished", last().getString("finishedText"));
    }

    @Test
    public void encryptModes() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair rsa = generator.generateKeyPair();
        String[] xy = new String[2];
        AsymmetricCipherKeyPair sm2 = SM2Test.keyPair(xy);
        String key = "1234567890abcdef";
        // AES and SM4 get a 16-byte key, RSA the Base64 of the X.509-encoded public key, SM2 "x&y"
        // in hex, and the SM3 and md5 hash modes no key.
        String[][] modes = {{"AES", key}, {"SM4", key}, {"RSA", Base64.encodeToString(rsa.getPublic().getEncoded(), 0)},
                {"SM2", xy[0] + "&" + xy[1]}, {"SM3", ""}, {"md5", ""}};
        List<String> got = new ArrayList<>();
        for (String[] mode : modes) {
            show(new JSONObject().put("encryptMode", mode[0]).put("secretKey", mode[1]).toString());
            // Lowercase a, shift then B, the symbol page then @ give "aB@"; three character
            // classes rate strength 3.
            press("a", "⇧", "B", "#+=", "@");
            assertEquals(3, last().getInt("strength"));
            got.add(last().getString("cipherText"));
            assertTrue(got.get(got.size() - 1).matches("[0-9a-f]+"));
        }
        byte[] text = "aB@".getBytes();
        assertArrayEquals(text, decrypt("AES/ECB/PKCS7Padding", new SecretKeySpec(key.getBytes(), "AES"), got.get(0)));
        assertArrayEquals(text, decrypt("SM4/ECB/PKCS7Padding", new SecretKeySpec(key.getBytes(), "SM4"), got.get(1)));
        assertArrayEquals(text, decrypt("RSA/ECB/PKCS1Padding", rsa.getPrivate(), got.get(2)));
        // SM2 ciphertext is checked with the C1C3C2 helper from SM2Test.
        assertArrayEquals(text, SM2Test.decrypt(sm2, got.get(3)));
        assertEquals(Hex.toHexString(MessageDigest.getInstance("SM3", new BouncyCastleProvider()).digest(text)), got.get(4));
        assertEquals(Hex.toHexString(MessageDigest.getInstance("MD5").digest(text)), got.get(5));
    }

    @Test
    public void noModeOrUnusableKeyGivesEmptyCipherText() throws Exception {
        // org.json accepts single quotes. The keys are a too-short AES or SM4 key, an RSA string
        // that is not a key, and SM2 coordinates 1 and 2.
        String[] modes = {"{}", "{'encryptMode':'AES','secretKey':'short'}", "{'encryptMode':'SM4','secretKey':'short'}",
                "{'encryptMode':'RSA','secretKey':'bm90IGEga2V5'}", "{'encryptMode':'SM2','secretKey':'1&2'}"};
        for (String mode : modes) {
            show(mode);
            press("a");
            assertEquals(mode, "", last().getString("cipherText"));
        }
        String[] xy = new String[2];
        SM2Test.keyPair(xy);
        show("{'encryptMode':'SM2','secretKey':'" + xy[0] + "&" + xy[1] + "'}");
        // With a valid SM2 key, deleting back to empty text gives strength 0 and an empty
        // cipherText.
        press("a", "⌫");
        assertEquals("{\"text\":\"\",\"strength\":0,\"cipherText\":\"\"}", last().toString());
    }

    @Test
    public void textShowModes() throws Exception {
        show("{'keyboardType':'number'}");
        press("1", "2");
        // By default every character is masked; substring(1) drops the "=" prefix.
        assertEquals("**", keys("=.*").substring(1));
        show("{'keyboardType':'number','textShow':'delayAsterisk'}");
        press("1", "2");
        // delayAsterisk leaves the newest character visible until 1 s of main-looper time passes.
        assertEquals("=*2", keys("=.*"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("=**", keys("=.*"));
    }

    @Test
    public void disorderAndKeyboardTypes() throws Exception {
        show("{'keyboardType':'number'}");
        assertEquals("1234567890", keys("\\d"));
        // The number pad has no keys to switch layouts.
        assertEquals("", keys("ABC|X|123|#\\+="));
        show("{'keyboardType':'number','disorder':'number'}");
        String digits = keys("\\d");
        show("{'keyboardType':'number','disorder':'number'}");
        assertNotEquals(digits, keys("\\d"));
        // Sorting the shuffled digits back to 0-9 shows each digit appears once.
        assertEquals("0123456789", digits.chars().sorted().collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString());

        show("{'disorder':'number'}");
        // Disorder "number" leaves letters in QWERTY order next to the 123 and #+= switches.
        assertEquals("qwertyuiopasdfghjklzxcvbnm123#+=", keys("[a-z]|123|#\\+="));
        // The digit page is shuffled and offers ABC to go back.
        press("123");
        assertNotEquals("1234567890", keys("\\d"));
        assertEquals("ABC", keys("ABC"));
        show("{'disorder':'numberAndAlpha'}");
        String letters = keys("[a-z]");
        assertNotEquals("qwertyuiopasdfghjklzxcvbnm", letters);
        // numberAndAlpha shuffles letters too, still with 26 distinct keys.
        assertEquals(26, letters.chars().distinct().count());

        show("{'keyboardType':'alpha|number'}");
        // With alpha|number only the 123 switch shows; with symbol|Alpha only #+= shows.
        assertEquals("123", keys("123|#\\+="));
        show("{'keyboardType':'symbol|Alpha'}");
        assertEquals("#+=", keys("123|#\\+="));
        show("{'keyboardType':'idcard'}");
        // The idcard layout has an X key that types X.
        press("X", "1");
        assertEquals("X1", last().getString("text"));
    }

    @Test
    public void pressEffect() throws Exception {
        int[] colors = new int[2];
        String[] modes = {"{'pressEffect':'none'}", "{}"};
        for (int i = 0; i < 2; i++) {
            show(modes[i]);
            TextView key = key("q");
            // getCurrent() gives the drawable for the key's present state, so the difference is 0
            // when pressing leaves the colour unchanged.
            int normal = ((ColorDrawable) key.getBackground().getCurrent()).getColor();
            key.setPressed(true);
            colors[i] = ((ColorDrawable) key.getBackground().getCurrent()).getColor() - normal;
        }
        assertEquals(0, colors[0]);
        assertNotEquals(0, colors[1]);
    }
}
