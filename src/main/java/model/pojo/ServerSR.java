/*
 * Base response type whose execute routes the response to one of three callbacks. Success means
 * userAuth equals "success", and error means a non-null error.
 */
package model.pojo;

import android.util.Log;

/** Server Success or Error Response */
public class ServerSR{
    /**
     * The callbacks may throw; execute turns those throws into a call to exception.
     */
    public static interface Tasks<T extends ServerSR>{
        void success(T response) throws Exception;
        void error(T response) throws Exception;
        void other(T response) throws Exception;
        void exception(Exception e);
    }

    private String userAuth;
    /**
     * Success is checked first, so a response with userAuth "success" and a non-null error goes to
     * success. One with neither goes to other. An exception thrown inside exception itself is not
     * caught and leaves execute.
     */
    public void execute(Tasks tasks){
        try{
            if(hasSuccess()){
                tasks.success(this);
            }else if(hasError()){
                tasks.error(this);
            } else {
                tasks.other(this);
            }
        }catch (Exception e){
            Log.e("PC-new", "ServerSR.exception(e)", e);
            tasks.exception(e);
        }

    }

    private String error; // message

    /** message */
    public String getError() {
        return error;
    }

    /** message */
    public void setError(String error) {
        this.error = error;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean hasSuccess() {
        // Checks null before equals, so a missing userAuth gives false instead of throwing.
        return userAuth!=null && userAuth.equals("success");
    }
}
