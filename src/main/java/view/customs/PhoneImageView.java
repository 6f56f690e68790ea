/*
 * Shows a country flag for the phone number typed into an attached EditText. addEditText sets up
 * the field with a 15-character limit and a key listener for digits and '+'. It installs one
 * shared TextWatcher, plus handlers for focus loss and the Done action, and all of them rewrite
 * the text, prepending DEFAULT_CODE to numbers that begin with zero. Each handler then calls
 * setFlagPhone, which has the inner CountryCode match the number's leading digits against the
 * static codes list. The view shows the drawable named "f" plus the matched code, or no image when
 * nothing matches. checkEdit repeats the focus-loss steps on demand, but only after addEditText
 * has stored the field.
 */
package view.customs;

import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Phone image view input flag of country.
 */
public class PhoneImageView extends ImageView {

    /**
     * The Edit.
     */
    private EditText edit;

    /**
     * The Country code.
     */
    private CountryCode countryCode = new CountryCode();
    /**
     * Prepended to local numbers: the watcher turns "0771" into "+440771", and the focus, Done and
     * checkEdit paths turn "+0771" into the same text.
     */
    private String DEFAULT_CODE = "44";


    /**
     * One array is shared by every field passed to addEditText. The limit counts the '+' as well,
     * so at most 14 digits fit after it.
     */
    InputFilter[] filters = new InputFilter[1];

    {
        filters[0] = new InputFilter.LengthFilter(15);
    }

    /**
     * Every programmatic edit below detaches this watcher first and reattaches it afterwards.
     * Without that, clear() and append() on s would call afterTextChanged again from inside
     * itself.
     */
    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Local number: "07" becomes "+4407". str then starts with "+", so the next block only
            // removes any later "+".
            if(str.startsWith("0")) {
                str = "+" + DEFAULT_CODE + str;
                // The watcher is detached here so that writing "+44..." does not call it again
                // with the new text.
                edit.removeTextChangedListener(this);
                s.clear();
                s.append(str);
                edit.addTextChangedListener(this);
            }
            // Runs when there is no leading '+' or when a '+' appears later in the text. All '+'
            // signs are removed and one is placed in front, so "44+12" becomes "+4412" and a typed
            // "7" becomes "+7". When only "+" would remain, as after deleting everything, nothing
            // is written and the field stays empty.
            if(!str.startsWith("+") || str.lastIndexOf('+') > 0) {
                str = "+" + str.replaceAll("\\+", "");
                if(str.length() > 1) {
                    edit.removeTextChangedListener(this);
                    s.clear();
                    s.append(str);
                    if(edit.length() >= 2) {
                        // Puts the cursor at offset 2, just after the '+' and the first digit.
                        edit.setSelection(2);
                    }
                    edit.addTextChangedListener(this);
                }
            }
            // By this point str starts with '+', so CountryCode gets digits after that sign. A
            // lone "+" gives no match and clears the flag. Any failure in the lookup is logged and
            // the current image stays.
            try {
                setFlagPhone(str);
            } catch (Exception e) {
                Log.e("PhoneImageView", "PhoneImageView.TextWatcher.Exception", e);
            }
        }
    };


    /**
     * These are the only prefixes CountryCode accepts, each from 1 to 4 digits long. Every entry
     * also names a drawable, "f" plus the entry. Lookups use contains(), which scans the whole
     * list.
     */
    private static ArrayList<String> codes = new ArrayList<String>();

    static {
        codes.add("1");
        codes.add("1242");
        codes.add("1246");
        codes.add("1264");
        codes.add("1268");
        codes.add("1284");
        codes.add("1340");
        codes.add("1345");
        codes.add("1441");
        codes.add("1473");
        codes.add("1649");
        codes.add("1664");
        codes.add("1670");
        codes.add("1758");
        codes.add("1767");
        codes.add("1784");
        codes.add("1787");
        codes.add("1809");
        codes.add("1868");
        codes.add("1869");
        codes.add("1876");
        codes.add("20");
        codes.add("21");
        codes.add("212");
        codes.add("216");
        codes.add("220");
        codes.add("221");
        codes.add("222");
        codes.add("223");
        codes.add("224");
        codes.add("225");
        codes.add("226");
        codes.add("227");
        codes.add("228");
        codes.add("229");
        codes.add("230");
        codes.add("231");
        codes.add("232");
        codes.add("233");
        codes.add("234");
        codes.add("235");
        codes.add("236");
        codes.add("237");
        codes.add("238");
        codes.add("239");
        codes.add("240");
        codes.add("241");
        codes.add("242");
        codes.add("243");
        codes.add("244");
        codes.add("245");
        codes.add("248");
        codes.add("249");
        codes.add("250");
        codes.add("251");
        codes.add("252");
        codes.add("253");
        codes.add("254");
        codes.add("255");
        codes.add("256");
        codes.add("257");
        codes.add("258");
        codes.add("260");
        codes.add("261");
        codes.add("263");
        codes.add("264");
        codes.add("265");
        codes.add("266");
        codes.add("267");
        codes.add("268");
        codes.add("269");
        codes.add("27");
        codes.add("291");
        codes.add("297");
        codes.add("298");
        codes.add("299");
        codes.add("30");
        codes.add("31");
        codes.add("32");
        codes.add("33");
        codes.add("34");
        codes.add("350");
        codes.add("351");
        codes.add("352");
        codes.add("353");
        codes.add("354");
        codes.add("355");
        codes.add("356");
        codes.add("357");
        codes.add("358");
        codes.add("359");
        codes.add("36");
        codes.add("370");
        codes.add("371");
        codes.add("372");
        codes.add("373");
        codes.add("374");
        codes.add("375");
        codes.add("376");
        codes.add("377");
        codes.add("378");
        codes.add("38");
        codes.add("381");
        codes.add("382");
        codes.add("385");
        codes.add("386");
        codes.add("387");
        codes.add("389");
        codes.add("39");
        codes.add("40");
        codes.add("41");
        codes.add("420");
        codes.add("421");
        codes.add("43");
        codes.add("44");
        codes.add("45");
        codes.add("46");
        codes.add("47");
        codes.add("48");
        codes.add("49");
        codes.add("500");
        codes.add("501");
        codes.add("502");
        codes.add("503");
        codes.add("504");
        codes.add("505");
        codes.add("506");
        codes.add("507");
        codes.add("509");
        codes.add("51");
        codes.add("52");
        codes.add("53");
        codes.add("54");
        codes.add("55");
        codes.add("56");
        codes.add("57");
        codes.add("58");
        codes.add("591");
        codes.add("592");
        codes.add("593");
        codes.add("595");
        codes.add("596");
        codes.add("597");
        codes.add("598");
        codes.add("599");
        codes.add("60");
        codes.add("61");
        codes.add("62");
        codes.add("63");
        codes.add("64");
        codes.add("65");
        codes.add("66");
        codes.add("671");
        codes.add("672");
        codes.add("673");
        codes.add("674");
        codes.add("675");
        codes.add("676");
        codes.add("677");
        codes.add("678");
        codes.add("679");
        codes.add("680");
        codes.add("682");
        codes.add("683");
        codes.add("684");
        codes.add("685");
        codes.add("686");
        codes.add("687");
        codes.add("688");
        codes.add("689");
        codes.add("690");
        codes.add("691");
        codes.add("692");
        codes.add("7");
        codes.add("81");
        codes.add("82");
        codes.add("84");
        codes.add("840");
        codes.add("852");
        codes.add("853");
        codes.add("855");
        codes.add("856");
        codes.add("86");
        codes.add("880");
        codes.add("886");
        codes.add("90");
        codes.add("91");
        codes.add("92");
        codes.add("93");
        codes.add("94");
        codes.add("95");
        codes.add("960");
        codes.add("961");
        codes.add("962");
        codes.add("963");
        codes.add("964");
        codes.add("965");
        codes.add("966");
        codes.add("967");
        codes.add("968");
        codes.add("971");
        codes.add("972");
        codes.add("973");
        codes.add("974");
        codes.add("975");
        codes.add("976");
        codes.add("977");
        codes.add("98");
        codes.add("992");
        codes.add("993");
        codes.add("994");
        codes.add("995");
        codes.add("996");
        codes.add("998");
    }


    /**
     * Instantiates a new Phone image view.
     *
     * @param context the context
     */
    public PhoneImageView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Phone image view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PhoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new Phone image view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public PhoneImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set flag of country
     */
    public void setFlagPhone(String phone) {
        // The first character is dropped without checking it, so callers pass text that begins
        // with '+'. On an empty string, substring throws; the callers' catch blocks log it and the
        // image stays as it was. The single countryCode instance is reused, and its code is
        // overwritten on each call.
        setFlagImage(countryCode.phone(phone).getCode());
    }

    /**
     * Returns false when addEditText has not stored a field yet, or when a step throws. Otherwise
     * it returns true whether or not the flag lookup succeeds. It runs the focus-loss steps
     * without moving the cursor.
     */
    public boolean checkEdit() {
        try {
            if (edit != null) {
                String str = edit.getText().toString();
                // The watcher only expands text that starts with "0", so a zero typed after the
                // automatic '+' is handled here: "+0771" becomes "+440771".
                if(str.startsWith("+0")) {
                    str = str.replaceFirst("\\+0", "+" + DEFAULT_CODE + "0");
                    edit.removeTextChangedListener(watcher);
                    edit.getText().clear();
                    edit.getText().append(str);
                    if(edit.getText().toString().length() <= 1) {
                        edit.getText().clear();
                    }
                    edit.addTextChangedListener(watcher);
                }
                // Tests the pre-edit str, so an empty field or a bare "+" is cleared and the flag
                // lookup then runs on that same short text.
                if(str.length() <= 1) {
                    edit.removeTextChangedListener(watcher);
                    edit.getText().clear();
                    edit.addTextChangedListener(watcher);
                }
                try {
                    setFlagPhone(str);
                } catch (Exception e) {
                    Log.e("PhoneImageView", "PhoneImageView.checkEdit.Exception", e);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("PhoneImageView", "PhoneImageView.formatEdit.Exception", e);
            return false;
        }
    }

    /**
     * Add edit text.
     *
     * @param edit the edit text
     */
    public void addEditText(EditText edit) {
        // The length filter replaces any filters the field already had, because setFilters takes
        // the whole array.
        edit.setFilters(filters);
        edit.setInputType(InputType.TYPE_CLASS_PHONE);
        // Limits typed characters to digits and '+'. Other characters can still arrive through
        // paste, and the watcher then strips extra '+' signs.
        edit.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
        edit.addTextChangedListener(watcher);

        // Runs the normalisation only when focus is lost, expanding "+0..." and clearing a bare
        // "+" that typing alone can leave behind.
        edit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String str = edit.getText().toString();
                    if(str.startsWith("+0")) {
                        str = str.replaceFirst("\\+0", "+" + DEFAULT_CODE + "0");
                        edit.removeTextChangedListener(watcher);
                        edit.getText().clear();
                        edit.getText().append(str);
                        if(edit.length() >= 2) {
                            edit.setSelection(2);
                        }
                        edit.addTextChangedListener(watcher);
                    }
                    if(str.length() <= 1) {
                        edit.removeTextChangedListener(watcher);
                        edit.getText().clear();
                        edit.addTextChangedListener(watcher);
                    }
                    try {
                        setFlagPhone(str);
                    } catch (Exception e) {
                        Log.e("PhoneImageView", "PhoneImageView.onFocusChange.Exception", e);
                    }
                }
            }
        });

        // Handles only the Done action; every other action passes through untouched.
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String str = edit.getText().toString();
                    if (str.startsWith("+0")) {
                        str = str.replaceFirst("\\+0", "+" + DEFAULT_CODE + "0");
                        edit.removeTextChangedListener(watcher);
                        edit.getText().clear();
                        edit.getText().append(str);
                        if (edit.length() >= 2) {
                            edit.setSelection(2);
                        }
                        edit.addTextChangedListener(watcher);
                    }
                    if(str.length() <= 1) {
                        edit.removeTextChangedListener(watcher);
                        edit.getText().clear();
                        edit.addTextChangedListener(watcher);
                    }
                    try {
                        setFlagPhone(str);
                    } catch (Exception e) {
                        Log.e("PhoneImageView", "PhoneImageView.IME_ACTION_DONE.Exception", e);
                    }
                }
                // Returning false leaves the framework's default handling of the action in place.
                return false;
            }
        });

        // Stored last: the listeners above use the parameter directly, and checkEdit relies on
        // this field.
        this.edit = edit;
    }

    /**
     * Sets flag image.
     *
     * @param code the code country
     */
    private void setFlagImage(String code) {
        // A null code, meaning no match, shows no image. A failure while loading the resource is
        // logged and also leaves no image.
        try {
            if (code != null) {
                setImageResource(getFlagRes(code));
            } else {
                setImageDrawable(null);
            }
        } catch (Exception e) {
            Log.e("PhoneImageView", "PhoneImageView.setFlagPhone.Exception", e);
            setImageDrawable(null);
        }
    }

    /**
     * Get Id resource - flag <b>code</b>.
     * @param code the code
     * @return the flag res
     */
    private int getFlagRes(String code) {
        Resources resources = getContext().getResources();
        try {
            // Looks up a drawable by name in the app's own package: code "44" gives "f44".
            // getIdentifier returns 0 when no such drawable exists.
            return resources.getIdentifier("f" + code, "drawable", getContext().getPackageName());
        } catch (Exception e) {
            Log.e("PhoneImageView", "PhoneImageView.getFlagRes.Exception", e);
            return 0;
        }
    }

    /**
     * Logic for string phone.
     */
    private class CountryCode {
        /**
         * Result of the most recent phone() call; null when the digits match no entry in codes.
         */
        private String code;

        /**
         * Picks the code by length of the digits after the first character. With more than 10
         * digits, everything before the last 10 must exactly match an entry: "+447700900123" has
         * 12 digits, so the prefix is "44" and it matches. With 4 to 10 digits, the longest entry
         * at the start of the first four digits wins: "44771" is tried as "4477", then "447", then
         * "44", giving "44". With 1 to 3 digits, all of them are tried the same way: "35" matches
         * neither "35" nor "3", so the result is null.
         */
        private CountryCode phone(String phone) {
            String digits = phone.substring(1);
            if (digits.length() > 10) {
                String codePrefix = digits.substring(0, digits.length() - 10);
                if (codes.contains(codePrefix)) {
                    this.code = codePrefix;
                } else {
                    this.code = null;
                }
            } else if (digits.length() > 3) {
                this.code = parseCode(digits.substring(0, 4));
            } else {
                this.code = parseCode(digits.substring(0, digits.length()));
            }
            return this;
        }

        private String parseCode(String code) {
            if (code.length() > 0) {
                // Tries the longest prefix first, so "1242..." resolves to "1242" rather than "1".
                // An empty input skips the loop and returns null.
                for (int i = code.length(); i > 0; i--) {
                    String c = code.substring(0, i);
                    if (codes.contains(c)) {
                        return c;
                    }
                }
            }
            return null;
        }

        public String getCode() {
            return code;
        }
    }
}
