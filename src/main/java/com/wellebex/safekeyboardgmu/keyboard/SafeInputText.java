/*
 * Runs a masked password field inside a PopupWindow that also holds a title bar, a Done key and a
 * grid of its own keys. show() fixes the key order, which may be shuffled, and the start page.
 * buildKeys() rebuilds the grid each time the page or the case changes. Every key goes through one
 * listener to onKey, which edits the text. MaskTransformation shows '*' for each character, except
 * where the setters allow showing it. getCiphertextByte turns the plain text into hex using the
 * mode and key set through the setters.
 */
package com.wellebex.safekeyboardgmu.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.safekeyboardgmu.R;
import com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util.SM2;
import com.wellebex.safekeyboardgmu.encrypt.sm.SM2Util.SM3Digest;
import com.wellebex.safekeyboardgmu.utils.Constant;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;

/**
 * An input field that brings its own keyboard: a window at the bottom of the activity holding the
 * title, the field itself and the keys. The system keyboard never shows for it.
 */
public class SafeInputText extends EditText {
    /**
     * The Done key calls this after it dismisses the window, passing the plain text, which is
     * neither masked nor encrypted.
     */
    public interface KeyboardHiddenListener {
        void onKeyboardHidden(String str);
    }

    /**
     * onKey compares a clicked key's text with these labels, so they act as command identities.
     * None of them equals a single digit, letter or symbol key.
     */
    private static final String DELETE = "⌫", SHIFT = "⇧", LETTERS = "ABC", DIGITS = "123", SYMBOLS = "#+=";
    /**
     * Splits into 32 one-character keys. With LETTERS and DELETE the symbol page has 34 keys, laid
     * out in rows of 10, 10, 10 and 4.
     */
    private static final String SYMBOL_KEYS = "!@#$%^&*()-_=+[]{}|\\;:'\",.<>/?`~";
    // how long, in ms, the last character stays readable in delay mode
    private static final long SHOW_DELAY = 1000;

    /**
     * Holds this view itself, so the field is visible only while the popup is showing.
     */
    private final PopupWindow mPopup;
    private final TextView mTitle;
    private final LinearLayout mKeys;
    /**
     * A single span object, so at most one character is readable at a time; setting it again moves
     * it to the new position.
     */
    private final LastShown mLastShown = new LastShown();
    private KeyboardHiddenListener mListener;

    /**
     * mTextShowed is read on every draw and mDelayShow on every keypress, while mChaos and
     * mAlphaChaos are read only by show().
     */
    private boolean mTextShowed = false, mDelayShow = false, mChaos = false, mAlphaChaos = false;
    private boolean mButtonState = true, mNumberOnly = false, mIdCard = false;
    private boolean mSymbolPage = true, mNumberPage = true;

    /**
     * 0 matches no Constant mode, so getCiphertextByte returns null until a mode is set.
     */
    private int mEncryptMode = 0;
    private String mAESkey, mRSApbk, mSM2x, mSM2y, mSM4key;

    // key orders fixed at each show; mPage is the label of the key that opens the page in view
    private List<String> mDigits, mLetters;
    private String mPage;
    private boolean mUpper;

    /**
     * The key's label is its identity, so each key can share this one listener.
     */
    private final OnClickListener mKeyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onKey(((TextView) v).getText().toString());
        }
    };

    public SafeInputText(Context context) {
        super(context);
        setTransformationMethod(new MaskTransformation());

        LinearLayout bar = new LinearLayout(context);
        mTitle = new TextView(context);
        mTitle.setText(R.string.safekeyboard_title);
        mTitle.setGravity(Gravity.CENTER);
        // The title takes the remaining width, and the Done key is two key heights wide.
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, keyHeight(), 1));
        TextView done = new TextView(context);
        done.setText(R.string.safekeyboard_done);
        done.setGravity(Gravity.CENTER);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (mListener != null) {
                    mListener.onKeyboardHidden(getText().toString());
                }
            }
        });
        bar.addView(done, new LinearLayout.LayoutParams(keyHeight() * 2, keyHeight()));

        mKeys = new LinearLayout(context);
        mKeys.setOrientation(LinearLayout.VERTICAL);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.LTGRAY);
        root.addView(bar);
        root.addView(this);
        root.addView(mKeys);
        // Full width, with height wrapping the bar, the field and the keys.
        mPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setKeyboardHiddenListener(KeyboardHiddenListener listener) {
        mListener = listener;
    }

    public void setMaxLength(int maxLength) {
        // Replaces all filters with this one, so appends past the limit are dropped; onKey detects
        // that by checking the length.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setTextShowed(boolean textShowed) {
        mTextShowed = textShowed;
    }

    public void setDelayShow(boolean delayShow) {
        mDelayShow = delayShow;
    }

    public void setChaos(boolean chaos) {
        mChaos = chaos;
    }

    public void setAlphaChaos(boolean alphaChaos) {
        mAlphaChaos = alphaChaos;
    }

    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    public void setButtonState(boolean buttonState) {
        mButtonState = buttonState;
    }

    public void isNumberKeyBoard(boolean numberOnly, String type) {
        mNumberOnly = numberOnly;
        // Only "idcard" puts an X key in the digits page's spare slot; any other type leaves that
        // slot blank. This matters only when numberOnly is true.
        mIdCard = "idcard".equals(type);
    }

    public void showSymbolKeyboard(boolean show) {
        mSymbolPage = show;
    }

    public void showNumberKeyboard(boolean show) {
        mNumberPage = show;
    }

    public void setEncryptMode(int mode) {
        mEncryptMode = mode;
    }

    public void setAESkey(String key) {
        mAESkey = key;
    }

    public void setRSApbk(String key) {
        mRSApbk = key;
    }

    public void setSM2ec(String x, String y) {
        mSM2x = x;
        mSM2y = y;
    }

    public void setSM4key(String key) {
        mSM4key = key;
    }

    public boolean isShow() {
        return mPopup.isShowing();
    }

    /**
     * The order is fixed once per show, so a shuffled layout stays the same across shift and page
     * switches and changes only on the next show. The context must be an Activity, or the cast
     * below throws.
     */
    public void show() {
        mDigits = order("1234567890", mChaos);
        mLetters = order("qwertyuiopasdfghjklzxcvbnm", mAlphaChaos);
        mPage = mNumberOnly ? DIGITS : LETTERS;
        mUpper = false;
        buildKeys();
        mPopup.showAtLocation(((Activity) getContext()).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void hide() {
        mPopup.dismiss();
    }

    /**
     * One point for each kind of character in the text: digits, lower case, upper case, others.
     */
    public int getPasswordStrength() {
        // These are flags, not counts. "abc1" gives 2, "Ab1!" gives 4 and empty text gives 0. A
        // space counts as other.
        int digit = 0, lower = 0, upper = 0, other = 0;
        for (char c : getText().toString().toCharArray()) {
            if (Character.isDigit(c)) {
                digit = 1;
            } else if (Character.isLowerCase(c)) {
                lower = 1;
            } else if (Character.isUpperCase(c)) {
                upper = 1;
            } else {
                other = 1;
            }
        }
        return digit + lower + upper + other;
    }

    /**
     * The text encrypted or hashed in the mode set, in lowercase hex; null when no mode is set or
     * the key does not serve.
     */
    public String getCiphertextByte() {
        // The plain UTF-8 bytes, not the masked display.
        byte[] text = getText().toString().getBytes(StandardCharsets.UTF_8);
        try {
            // Each case returns directly; a mode that matches nothing falls through to null.
            switch (mEncryptMode) {
                case Constant.AES_ENCYPTION:
                    // AESEngine takes only 16, 24 or 32 key bytes; any other length throws at init
                    // and ends as null.
                    return Hex.toHexString(blockEncrypt(AESEngine.newInstance(), mAESkey, text));
                case Constant.SM4_ENCYPTION:
                    // SM4 takes exactly 16 key bytes.
                    return Hex.toHexString(blockEncrypt(new SM4Engine(), mSM4key, text));
                case Constant.RSA_ENCYPTION:
                    // PKCS#1 v1.5 limits the text to the modulus length minus 11 bytes, for
                    // example 245 for a 2048-bit key. The random padding makes each result differ.
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                            .generatePublic(new X509EncodedKeySpec(Base64.decode(mRSApbk, Base64.DEFAULT))));
                    return Hex.toHexString(cipher.doFinal(text));
                case Constant.SM2_ENCYPTION:
                    // SM2.encrypt takes the hex coordinates and refuses empty text.
                    return SM2.encrypt(mSM2x, mSM2y, text);
                case Constant.SM3_ENCYPTION:
                    SM3Digest sm3 = new SM3Digest();
                    byte[] hash = new byte[sm3.getDigestSize()];
                    sm3.update(text, 0, text.length);
                    sm3.doFinal(hash, 0);
                    // A 32-byte hash, giving 64 hex characters.
                    return Hex.toHexString(hash);
                case Constant.MD5_ENCYPTION:
                    // 16 bytes, giving 32 hex characters.
                    return Hex.toHexString(MessageDigest.getInstance("MD5").digest(text));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ECB with PKCS#7 padding, the key being the UTF-8 bytes of key
    private static byte[] blockEncrypt(BlockCipher engine, String key, byte[] text) throws Exception {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
        cipher.init(true, new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
        // PKCS#7 always pads, so 5 bytes become 16 and 16 bytes become 32.
        byte[] out = new byte[cipher.getOutputSize(text.length)];
        int len = cipher.processBytes(text, 0, text.length, out, 0);
        // processBytes writes the whole blocks it can; doFinal pads and writes the rest, starting
        // at len.
        cipher.doFinal(out, len);
        return out;
    }

    private static List<String> order(String keys, boolean chaos) {
        // Gives one string per character, for example "123" becomes "1", "2", "3", copied into a
        // separate list.
        List<String> list = new ArrayList<>(Arrays.asList(keys.split("")));
        if (chaos) {
            Collections.shuffle(list);
        }
        return list;
    }

    private int keyHeight() {
        // 48 dp in pixels. At density 2.0 that is 96, and the key margin is 96/24 = 4 px.
        return (int) (48 * getResources().getDisplayMetrics().density);
    }

    private void buildKeys() {
        List<String> keys = new ArrayList<>();
        int columns = 10;
        if (mPage.equals(LETTERS)) {
            for (String letter : mLetters) {
                // onKey appends the label as shown, so shift decides which case is typed.
                keys.add(mUpper ? letter.toUpperCase() : letter);
            }
            keys.add(SHIFT);
            keys.add(DELETE);
            if (mNumberPage) {
                keys.add(DIGITS);
            }
            if (mSymbolPage) {
                keys.add(SYMBOLS);
            }
        } else if (mPage.equals(DIGITS)) {
            columns = 3;
            // With chaos off this gives 1 to 9, the spare key, 0 and delete, in rows of three like
            // a phone pad.
            keys.addAll(mDigits.subList(0, 9));
            // In number-only mode there is no LETTERS key, so the digits page cannot be left.
            keys.add(mNumberOnly ? (mIdCard ? "X" : "") : LETTERS);
            keys.add(mDigits.get(9));
            keys.add(DELETE);
        } else {
            keys.addAll(Arrays.asList(SYMBOL_KEYS.split("")));
            keys.add(LETTERS);
            keys.add(DELETE);
        }

        mKeys.removeAllViews();
        int margin = keyHeight() / 24;
        // A full letters page of 30 keys makes three rows. Without the two page keys, 28 keys make
        // rows of 10, 10 and 8.
        for (int i = 0; i < keys.size(); i += columns) {
            LinearLayout row = new LinearLayout(getContext());
            // The weight sum stays at the column count, so keys in a short last row keep the
            // full-row width and leave the rest empty.
            row.setWeightSum(columns);
            for (String label : keys.subList(i, Math.min(i + columns, keys.size()))) {
                TextView key = new TextView(getContext());
                key.setText(label);
                key.setGravity(Gravity.CENTER);
                key.setTextColor(Color.BLACK);
                StateListDrawable background = new StateListDrawable();
                // Without this state, keys stay white when pressed.
                if (mButtonState) {
                    background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.GRAY));
                }
                background.addState(new int[0], new ColorDrawable(Color.WHITE));
                key.setBackground(background);
                // The blank spare key gets no listener and does nothing.
                if (!label.isEmpty()) {
                    key.setOnClickListener(mKeyListener);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, keyHeight(), 1);
                params.setMargins(margin, margin, margin, margin);
                row.addView(key, params);
            }
            mKeys.addView(row);
        }
    }

    private void onKey(String key) {
        switch (key) {
            case DELETE:
                int length = getText().length();
                // Deleting from empty text does nothing.
                if (length > 0) {
                    getText().delete(length - 1, length);
                }
                break;
            case SHIFT:
                // Only the case changes; the letter order stays as show() set it.
                mUpper = !mUpper;
                buildKeys();
                break;
            case LETTERS:
            case DIGITS:
            case SYMBOLS:
                // Switching pages keeps mUpper.
                mPage = key;
                buildKeys();
                break;
            default:
                int start = getText().length();
                getText().append(key);
                // If the length filter drops the character, the text does not grow and no span is
                // set.
                if (mDelayShow && getText().length() > start) {
                    // Restarts the one-second timer. Moving the span masks the previous character
                    // at once.
                    removeCallbacks(mLastShown);
                    // EXCLUSIVE_EXCLUSIVE keeps later appends outside the span.
                    getText().setSpan(mLastShown, start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    postDelayed(mLastShown, SHOW_DELAY);
                }
        }
    }

    /**
     * Marks the character shown in delay mode; as an UpdateLayout span, adding and removing it
     * redraws the text.
     */
    private class LastShown implements UpdateLayout, Runnable {
        @Override
        public void run() {
            // Removing the UpdateLayout span relays out the text, so the character is masked
            // again.
            getText().removeSpan(this);
        }
    }

    /**
     * Shows '*' for each character, except all of them when the text is showed and the one
     * marked by LastShown.
     */
    private class MaskTransformation implements TransformationMethod {
        @Override
        public CharSequence getTransformation(final CharSequence source, View view) {
            return new CharSequence() {
                @Override
                public int length() {
                    return source.length();
                }

                @Override
                public char charAt(int index) {
                    // getSpanStart returns -1 once the span is removed, which never equals an
                    // index.
                    if (mTextShowed || (source instanceof Spanned
                            && ((Spanned) source).getSpanStart(mLastShown) == index)) {
                        return source.charAt(index);
                    }
                    return '*';
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    // Built from the masked toString, so the copied text stays masked.
                    return toString().substring(start, end);
                }

                @Override
                public String toString() {
                    StringBuilder shown = new StringBuilder();
                    for (int i = 0; i < length(); i++) {
                        shown.append(charAt(i));
                    }
                    return shown.toString();
                }
            };
        }

        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction,
                                   Rect previouslyFocusedRect) {
        }
    }
}
