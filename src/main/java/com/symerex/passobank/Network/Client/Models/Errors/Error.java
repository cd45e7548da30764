package com.symerex.passobank.Network.Client.Models.Errors;

import com.google.gson.annotations.SerializedName;
import com.symerex.passobank.Network.Client.Enums.ErrorAction;

/** A server error as the interceptor reads it (top level or under Error). */
public class Error {
    @SerializedName(value = "Action", alternate = {"action"})
    private ErrorAction action;
    @SerializedName(value = "ErrorCode", alternate = {"errorCode"})
    private String errorCode;
    @SerializedName(value = "ErrorMessage", alternate = {"errorMessage"})
    private String errorMessage;

    public Error(ErrorAction action, String errorCode, String errorMessage) {
        this.action = action;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public ErrorAction getAction() { return action; }

    public ErrorAction getErrorAction() { return action; }

    public String getErrorCode() { return errorCode; }

    public String getErrorMessage() { return errorMessage; }

    /** An error with the given code and message and no action. */
    public static Error createErrorFromString(String code, String message) {
        return new Error(ErrorAction.UnExpected, code, message);
    }
}
