/*
 * Connects a page's JavaScript calls to one on-screen secure input keyboard. show builds a new
 * SafeInputText from a JSON options object, configures it and displays it; hide dismisses it. The
 * keyboard is held in a static field, so every LightJSAPI instance acts on the same one. Results
 * go back through a static plugin callback that is set separately, and while no callback is set
 * all events are dropped. While the keyboard is shown, each text change reports the text, its
 * strength and its ciphertext, and hiding reports a finished text.
 */
package com.wellebex.safekeyboardgmu.JSAPI;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.safekeyboardgmu.keyboard.SafeInputText;
import com.wellebex.safekeyboardgmu.utils.Constant;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LightJSAPI {
    /**
     * Set by setPluginCallback before show or hide so that their events reach JavaScript; while it
     * is null, every send is skipped.
     */
    private static IPluginCallback mPluginCallback = null;

    /**
     * The single keyboard. It stays assigned after hide, so the next show finds it hidden and
     * replaces it.
     */
    private static SafeInputText sit;

    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void show(JSONObject params){
        // Does nothing while a keyboard is already visible. A hidden leftover keyboard is emptied,
        // hidden and dropped before a new one is built.
        if(sit == null || !sit.isShow()){
            // The keyboard is bound to whichever activity is current at the moment show is called.
            Context cxt = HybridApplication.getInstance().getPageManager().getCurrentActivity();
            if(sit != null){
                sit.setText("");
                sit.hide();
                sit = null;
            }
            sit = new SafeInputText(cxt);

            sit.setKeyboardHiddenListener(new SafeInputText.KeyboardHiddenListener() {
                @Override
                public void onKeyboardHidden(String str) {
                    try {
                        if(mPluginCallback != null){
                            JSONObject object = new JSONObject();
                            // Forwards the string that the keyboard passes on hiding.
                            object.put("finishedText",str);
                            mPluginCallback.sendSuccessInfoJavascript(object);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Empty defaults match none of the option branches below, so null params or missing
            // keys leave the keyboard's own settings untouched.
            String textShow = "", orderType = "", keyboardType = "", encryptionMode = "",
                    titleText = "", secretKey = "", buttonState = "";
            int maxLength = -1;

            if(params != null){
                textShow = params.optString("textShow","");
                orderType = params.optString("disorder", "");
                buttonState = params.optString("pressEffect", "");
                keyboardType = params.optString("keyboardType", "");
                maxLength = params.optInt("maxLength",-1);
                encryptionMode = params.optString("encryptMode", "");
                titleText = params.optString("titleText","");
                secretKey = params.optString("secretKey", "");
            }

            // -1 means no limit is passed on, while 0 and above are applied.
            if(maxLength >= 0)
                sit.setMaxLength(maxLength);

            // Options are matched without regard to case: "Plain" shows the text, and
            // "delayasterisk" sets only the delay flag. Any other value changes nothing.
            if(textShow.toLowerCase().equals("plain")){
                sit.setTextShowed(true);
            }else if(textShow.toLowerCase().equals("delayasterisk")){
                sit.setDelayShow(true);
            }else if(textShow.toLowerCase().equals("instantasterisk")){
                sit.setTextShowed(false);
                sit.setDelayShow(false);
            }

            // "number" sets chaos only, "numberandalpha" sets both flags, and "none" clears both.
            if(orderType.toLowerCase().equals("number")){
                sit.setChaos(true);
                sit.setAlphaChaos(false);
            }else if(orderType.toLowerCase().equals("numberandalpha")){
                sit.setChaos(true);
                sit.setAlphaChaos(true);
            }else if(orderType.toLowerCase().equals("none")){
                sit.setChaos(false);
                sit.setAlphaChaos(false);
            }

            // An empty title keeps the keyboard's own title.
            if(!TextUtils.isEmpty(titleText))
                sit.setTitleText(titleText);

            if(buttonState.toLowerCase().equals("none")){
                sit.setButtonState(false);
            }else if(buttonState.toLowerCase().equals("default")){
                sit.setButtonState(true);
            }

            keyboardType = keyboardType.toLowerCase();
            // The value is a pipe-separated set. For example, "Number|Alpha" becomes
            // ["number","alpha"], which takes the second branch: a full keyboard with the symbol
            // keyboard off. Only these four exact combinations are matched. Others, such as
            // "alpha" alone, fall through to the idcard test.
            List<String> list = Arrays.asList(keyboardType.split("\\|"));
            if(list.contains("number") && !list.contains("symbol") && !list.contains("alpha")){
                sit.isNumberKeyBoard(true, "");
            }else if(list.contains("number") && !list.contains("symbol") && list.contains("alpha")){
                sit.isNumberKeyBoard(false, "");
                sit.showSymbolKeyboard(false);
            }else if(!list.contains("number") && list.contains("symbol") && list.contains("alpha")){
                sit.isNumberKeyBoard(false, "");
                sit.showNumberKeyboard(false);
            }else if(list.contains("number") && list.contains("symbol") && list.contains("alpha")){
                sit.isNumberKeyBoard(false, "");
                sit.showSymbolKeyboard(true);
                sit.showNumberKeyboard(true);
            }else if(keyboardType.contains("idcard")){
                sit.isNumberKeyBoard(true, "idcard");
            }

            // The meaning of secretKey depends on the mode. AES takes a key, RSA a public key, SM2
            // two parts joined by '&', and SM4 a key; SM3 and MD5 take none. An empty or unknown
            // mode skips encryption setup.
            switch (encryptionMode.toUpperCase()) {
                case "AES" :
                    sit.setEncryptMode(Constant.AES_ENCYPTION);
                    sit.setAESkey(secretKey);
                    break;
                case "RSA" :
                    sit.setEncryptMode(Constant.RSA_ENCYPTION);
                    sit.setRSApbk(secretKey);
                    break;
                case "SM2" :
                    sit.setEncryptMode(Constant.SM2_ENCYPTION);
                    // For example, "a&b" gives key[0]="a" and key[1]="b".
                    String[] key = secretKey.split("\\&");
                    sit.setSM2ec(key[0],key[1]);
                    break;
                case "SM3" :
                    sit.setEncryptMode(Constant.SM3_ENCYPTION);
                    break;
                case "SM4" :
                    sit.setEncryptMode(Constant.SM4_ENCYPTION);
                    sit.setSM4key(secretKey);
                    break;
                case "MD5" :
                    sit.setEncryptMode(Constant.MD5_ENCYPTION);
                    break;
            }
            sit.show();

            // Reports to JavaScript after each change in the text.
            sit.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    try {
                        JSONObject object = new JSONObject();
                        // Reads the keyboard's current text rather than the CharSequence that was
                        // passed in.
                        object.put("text",sit.getText().toString());
                        object.put("strength",sit.getPasswordStrength());
                        // Reads textShow again from params. In plain mode cipherText is sent
                        // empty; otherwise a null ciphertext is sent as an empty string.
                        if(params != null && params.optString("textShow","").toLowerCase().equals("plain")){
                            object.put("cipherText","");
                        }else{
                            String cipherTexts;
                            if(sit.getCiphertextByte() != null){
                                cipherTexts = sit.getCiphertextByte();
                            }else{
                                cipherTexts = "";
                            }
                            object.put("cipherText",cipherTexts);
                        }
                        if(mPluginCallback != null){
                            mPluginCallback.sendSuccessInfoJavascript(object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Does nothing if show was never called. Otherwise it hides the keyboard and sends the fixed
     * value "inputFinished" under finishedText.
     */
    public void hide(JSONObject param){
        if(sit != null){
            sit.hide();
            try {
                if(mPluginCallback != null){
                    JSONObject object = new JSONObject();
                    object.put("finishedText","inputFinished");
                    mPluginCallback.sendSuccessInfoJavascript(object);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
