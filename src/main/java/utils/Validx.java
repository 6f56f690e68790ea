/*
 * Validates EditText input against fixed regular expressions for a callback-driven form.
 * validate() creates a ValidationProcess and hands it to the ValidxInterface's
 * onValidationProcess, where the caller chains verify methods and ends with commit() or result().
 * Each verify step can clear the status, and only the first failing message is recorded, with
 * focus moved to that field. commit() then shows that message and reports success or error back
 * through the same interface. Every match goes through the regex first and then the optional
 * overtype hook, which can reject text the regex accepted.
 */
package utils;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

public class Validx {
    public interface ValidxInterface {
        public void onValidationSuccess(Object tag);

        public void onValidationProcess(ValidationProcess process, Object tag);
    }

    public interface ValidxFullInterface extends ValidxInterface {
        public void onValidationError(Object tag);
    }

    public interface ValidxMessage {
        public void showMessage();
    }

    public interface OvertypeInterface {
        public boolean onMatch(String text, Type type);
    }

    /**
     * Validator, to make sure all patterns for validation are put in here.
     */
    private class Validator {
        private static final String EMAIL_PATTERN = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        /**
         * A letter followed by 1 to 30 letters, underscores, dots, hyphens, whitespace or plus
         * signs, so 2 to 31 characters in all.
         */
        private static final String PLAN_PATTERN = "^[A-Za-z]{1}[a-zA-Z_\\.\\-\\s\\+]{1,30}$";
        /**
         * Two runs of 2 to 15 letters with exactly one whitespace character between them: "Ann
         * Lee" matches, while "Ann  Lee" and "Ann" do not.
         */
        private static final String FULLNAME_PATTERN = "^[a-zA-Z]{2,15}[\\s][a-zA-Z]{2,15}$";
        /**
         * 2 to 31 letters or whitespace characters, so a string of two spaces also matches.
         */
        private static final String NAME_PATTERN = "^[a-zA-Z\\s]{2,31}$";
        Pattern emailPattern = Pattern.compile(EMAIL_PATTERN);
        Pattern planPattern = Pattern.compile(PLAN_PATTERN);
        Pattern fullnamePattern = Pattern.compile(FULLNAME_PATTERN);
        Pattern namePattern = Pattern.compile(NAME_PATTERN);

        /**
         * Tests the whole text rather than a substring, because Matcher.matches() is used.
         */
        private boolean match(String text, Type type) {
            boolean matches = false;
            switch (type) {
                case EMAIL:
                    matches = validator.emailPattern.matcher(text).matches();
                    break;
                case PLAN:
                    matches = validator.planPattern.matcher(text).matches();
                    break;
                case FULLNAME:
                    matches = validator.fullnamePattern.matcher(text).matches();
                    break;
                case NAME:
                    matches = validator.namePattern.matcher(text).matches();
                    break;
            }
            return matches;
        }
    }

    public class ValidationProcess {
        private Validx validx;
        private Object tag;
        private String message = null;
        private Context context;
        private boolean status;

        /**
         * status starts true and is only ever set to false afterwards, so one failed step fails
         * the whole chain.
         */
        private ValidationProcess(Validx validx, Object tag) {
            this.validx = validx;
            this.tag = tag;
            status = true;
        }

        /**
         * Passes when at least one field is non-blank and every non-blank field matches its type;
         * blank fields are ignored. Blankness is judged on trimmed text, but matching uses the raw
         * text. With EMAIL fields "" and "x", it fails with the second field's message. With every
         * field blank, it fails, focuses the first field and records emptyMessage.
         */
        public ValidationProcess verifyOneOf(String emptyMessage, Vxbody... vxs) {
            try {
                boolean not_empty = false;
                boolean required_success = true;
                for (Vxbody vx : vxs) {
                    this.context = vx.edittext.getContext();
                    if (!vx.edittext.getText().toString().trim().isEmpty()) {
                        not_empty = true;
                        if (!match(vx.edittext.getText().toString(), vx.type)) {
                            required_success &= false;
                            if (message == null) {
                                vx.edittext.clearFocus();
                                vx.edittext.requestFocus();
                                message = vx.message;
                            }
                        } else {
                            required_success &= true;
                        }
                    }
                }
                // With no fields at all, this branch reads vxs[0], which throws. The catch logs
                // it, and status is left false with no message.
                if (!not_empty || !required_success) {
                    this.status = false;
                    if (!not_empty && message == null) {
                        vxs[0].edittext.clearFocus();
                        vxs[0].edittext.requestFocus();
                        message = emptyMessage;
                    }
                }
            } catch (Exception err) {
                Log.e("PC-new", "Validx", err);
            }
            return this;
        }

        public ValidationProcess verifyAllOf(Vxbody... vxs) {
            try {
                boolean not_empty = true;
                boolean has_value = false;
                boolean optional_success = true;
                Vxbody empty = null;
                for (Vxbody vx : vxs) {
                    this.context = vx.edittext.getContext();
                    if (!vx.edittext.getText().toString().trim().isEmpty()) {
                        has_value = true;
                        if (!match(vx.edittext.getText().toString(), vx.type)) {
                            if (message == null) {
                                vx.edittext.clearFocus();
                                vx.edittext.requestFocus();
                                message = vx.message;
                            }
                            optional_success &= false;
                        }
                    } else {
                        not_empty &= false;
                        empty = vx;
                    }
                }
                // all fields empty is accepted; partly filled or invalid is not
                if ((has_value && !not_empty) || !optional_success) {
                    this.status = false;
                    if (message == null && empty != null) {
                        empty.edittext.clearFocus();
                        empty.edittext.requestFocus();
                        message = empty.emptyMessage;
                    }
                }
            } catch (Exception err) {
                Log.e("PC-new", "Validx", err);
            }
            return this;
        }

        /**
         * Optional field: text that fails the pattern fails the chain only when it is non-empty.
         * So "" passes, while " " is still checked and fails for EMAIL.
         */
        public ValidationProcess verifyns(EditText edittext, Type type, String message) {
            this.context = edittext.getContext();
            if (!match(edittext.getText().toString(), type)) {
                if (!edittext.getText().toString().isEmpty()) {
                    this.status = false;
                    if (this.message == null) {
                        edittext.clearFocus();
                        edittext.requestFocus();
                        this.message = message;
                    }
                }
            }
            return this;
        }

        /**
         * Required field: empty text fails too. The first failure records emptyMessage for empty
         * text and invalidMessage otherwise.
         */
        public ValidationProcess verify(EditText edittext, Type type, String invalidMessage, String emptyMessage) {
            this.context = edittext.getContext();
            if (!match(edittext.getText().toString(), type)) {
                this.status = false;
                if (this.message == null) {
                    edittext.clearFocus();
                    edittext.requestFocus();
                    this.message = edittext.getText().toString().isEmpty() ? emptyMessage : invalidMessage;
                }
            }
            return this;
        }

        /**
         * Shows the first recorded message, using the context captured by the verify methods. The
         * error callback reaches only a ValidxFullInterface.
         */
        public void commit() {
            // When a ValidxMessage is set, its showMessage() runs instead of the toast, and the
            // recorded text is not passed to it.
            if (this.message != null) {
                Validx.this.showMessage(this.context, this.message);
            }
            if (this.status) {
                validx.onValidationSuccess(tag);
            } else {
                validx.onValidationError(tag);
            }
        }

        /**
         * Returns the recorded message and status without showing anything or calling back, so the
         * caller can handle them itself.
         */
        public VxResult result() {
            return new VxResult(message, status);
        }
    }

    public static class VxResult {
        private String message;
        private boolean success;

        public VxResult(String message, boolean success) {
            this.message = message;
            this.success = success;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    public static enum Type {
        EMAIL, PLAN, FULLNAME, NAME
    }

    public static class Vxbody {
        private EditText edittext;
        private Type type;
        private String message;
        private String emptyMessage;

        /**
         * Uses "Empty field" as the emptyMessage that verifyAllOf records for a blank field.
         */
        public Vxbody(EditText edittext, Type type, String message) {
            this(edittext, type, message, "Empty field");
        }

        public Vxbody(EditText edittext, Type type, String message, String emptyMessage) {
            this.edittext = edittext;
            this.type = type;
            this.message = message;
            this.emptyMessage = emptyMessage;
        }
    }

    private Validx.ValidxInterface vInterface;
    private ValidxMessage vMessage;
    private OvertypeInterface otInterface;
    private Validator validator = new Validator();

    public Validx() {
    }

    public Validx(Validx.ValidxInterface vInterface) {
        this.vInterface = vInterface;
    }

    /**
     * The hook sees only text the regex already accepted and can reject it by returning false.
     */
    public Validx overtype(OvertypeInterface otInterface) {
        this.otInterface = otInterface;
        return this;
    }

    public boolean match(String text, Type type) {
        if (validator.match(text, type)) {
            return otInterface == null || otInterface.onMatch(text, type);
        } else return false;
    }

    /**
     * Only forwards the new process; with no ValidxInterface set, the process is dropped and no
     * checks run.
     */
    public void validate(Object tag) {
        onValidationProcess(new ValidationProcess(this, tag), tag);
    }

    public void validate() {
        onValidationProcess(new ValidationProcess(this, null), null);
    }

    public Validx message(ValidxMessage vMessage) {
        this.vMessage = vMessage;
        return this;
    }

    protected void showMessage(Context context, String message) {
        if (vMessage != null) {
            vMessage.showMessage();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onValidationSuccess(Object tag) {
        if (vInterface != null) {
            vInterface.onValidationSuccess(tag);
        }
    }

    protected void onValidationError(Object tag) {
        if (vInterface != null && vInterface instanceof ValidxFullInterface) {
            ValidxFullInterface fvInterface = (ValidxFullInterface) vInterface;
            fvInterface.onValidationError(tag);
        }
    }

    protected void onValidationProcess(ValidationProcess process, Object tag) {
        if (vInterface != null) {
            vInterface.onValidationProcess(process, tag);
        }
    }
}
